// Stand-in for the Alipay share SDK (libapshare, com.alipay.share.sdk.openapi), which no registry serves.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Creates the API. This stand-in shares nothing: Alipay counts as installed only when its package
 * is on the device (never, here), and sendReq answers false without it. handleIntent hands an
 * intent carrying {@link #EXTRA_ERR_CODE} to the handler as a BaseResp.
 */
public final class APAPIFactory {

    /** Package name of the Alipay app. */
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    /** Intent extra (int) read by handleIntent as BaseResp.errCode. */
    public static final String EXTRA_ERR_CODE = "_alipay_resp_errcode";
    /** Intent extra (String) read by handleIntent as BaseResp.errStr. */
    public static final String EXTRA_ERR_STR = "_alipay_resp_errstr";

    private APAPIFactory() {
    }

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Api implements IAPApi {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isZFBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isZFBSupportAPI() {
            return isZFBAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return req != null && isZFBAppInstalled();
        }

        @Override
        public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
