// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), a push service; no registry serves it.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * A push service without a server. registerPush answers, through the main looper, with a
 * "register" command broadcast to the app's PushMessageReceiver: result 0 and a regId kept across
 * runs, or result 1 and no argument when the app id or key is empty.
 */
public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, final String appID, final String appToken) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MiPushCommandMessage result = new MiPushCommandMessage();
                result.setCommand(COMMAND_REGISTER);
                if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appToken)) {
                    result.setResultCode(1);
                    result.setReason("empty app id or app key");
                    result.setCommandArguments(new ArrayList<String>());
                } else {
                    SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    String regId = prefs.getString(KEY_REG_ID, "");
                    if (regId.isEmpty()) {
                        regId = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(KEY_REG_ID, regId).commit();
                    }
                    result.setResultCode(0);
                    result.setCommandArguments(new ArrayList<>(Collections.singletonList(regId)));
                }
                app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                        .setPackage(app.getPackageName())
                        .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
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
