// Stand-in for the Alipay share SDK (libapshare, com.alipay.share.sdk.openapi), which no registry serves.
package com.alipay.share.sdk.openapi;

public final class SendMessageToZFB {
    private SendMessageToZFB() {
    }

    /** A share request carrying one message. */
    public static class Req extends BaseReq {
        public APMediaMessage message;
    }
}
