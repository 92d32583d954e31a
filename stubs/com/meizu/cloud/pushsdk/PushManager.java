// Stand-in for Meizu push (com.meizu.cloud.pushsdk), a push service; no registry serves it.
package com.meizu.cloud.pushsdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import java.util.UUID;

/**
 * A push service without a server. register answers, through the main looper, with a
 * RegisterStatus broadcast to the app's MzPushMessageReceiver: code "200" and a push id kept
 * across runs, or code "110000" and no push id when the app id or key is empty.
 */
public class PushManager {

    private static final String PREFS = "mzpush";
    private static final String KEY_PUSH_ID = "push_id";

    public static void register(Context context, final String appId, final String appKey) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RegisterStatus status = new RegisterStatus();
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    status.setCode("110000");
                    status.setMessage("empty app id or app key");
                } else {
                    SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    String pushId = prefs.getString(KEY_PUSH_ID, "");
                    if (pushId.isEmpty()) {
                        pushId = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(KEY_PUSH_ID, pushId).commit();
                    }
                    status.setCode(BasicPushStatus.SUCCESS_CODE);
                    status.setMessage("success");
                    status.setPushId(pushId);
                }
                app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK)
                        .setPackage(app.getPackageName())
                        .putExtra(MzPushMessageReceiver.EXTRA_REGISTER_STATUS, status));
            }
        });
    }

    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
