// Stand-in for Meizu push (com.meizu.cloud.pushsdk), a push service; no registry serves it.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

/** A notification message: title, content and the app's own content string. */
public class MzPushMessage implements Serializable {
    private String title;
    private String content;
    private String selfDefineContentString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    public void setSelfDefineContentString(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }
}
