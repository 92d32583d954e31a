// Stand-in for the Alipay share SDK (libapshare, com.alipay.share.sdk.openapi), which no registry serves.
package com.alipay.share.sdk.openapi;

/** The message shared: title, description, thumbnail URL and the shared object. */
public class APMediaMessage {
    public String title;
    public String description;
    public String thumbUrl;
    public IMediaObject mediaObject;

    public APMediaMessage() {
    }

    public interface IMediaObject {
    }
}
