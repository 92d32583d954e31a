// Stand-in for the Alipay share SDK (libapshare, com.alipay.share.sdk.openapi), which no registry serves.
package com.alipay.share.sdk.openapi;

/** A request sent to Alipay. */
public abstract class BaseReq {
}
