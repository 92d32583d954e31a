// Stand-in for Meizu push (com.meizu.cloud.pushsdk), a push service; no registry serves it.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/** The answer of the push platform to a request: code "200" is success. */
public class BasicPushStatus implements Serializable {
    public static final String SUCCESS_CODE = "200";

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
