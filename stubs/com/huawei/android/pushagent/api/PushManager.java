// Stand-in for Huawei push (HMS 2.x, com.huawei.android.pushagent), a push service; no registry serves it.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

/** A push service without a server: requestToken answers with a token (kept across runs) broadcast to the app's receiver through the main looper. */
public class PushManager {

    private static final String PREFS = "hwpush";
    private static final String KEY_TOKEN = "token";

    public static void requestToken(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String token = prefs.getString(KEY_TOKEN, "");
                if (token.isEmpty()) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_TOKEN, token).commit();
                }
                app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION)
                        .setPackage(app.getPackageName())
                        .putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token));
            }
        });
    }
}
