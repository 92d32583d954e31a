// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), a push service; no registry serves it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A pushed message: its content, and whether it was shown as a notification. */
public class MiPushMessage implements Serializable {
    private String content;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
