// Stand-in for the Alipay share SDK (libapshare, com.alipay.share.sdk.openapi), which no registry serves.
package com.alipay.share.sdk.openapi;

/** A web page to share. */
public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;

    public APWebPageObject() {
    }
}
