// Stand-in for the Alipay share SDK (libapshare, com.alipay.share.sdk.openapi), which no registry serves.
package com.alipay.share.sdk.openapi;

/** Alipay's answer to a request; errCode 0 is success. */
public class BaseResp {
    public int errCode;
    public String errStr;
}
