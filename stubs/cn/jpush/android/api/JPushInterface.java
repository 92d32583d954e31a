// Stand-in for JPush (cn.jpush.android.api.JPushInterface), a push service; no registry serves it.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * A push service without a server. init() registers the app: on the first run it makes a
 * registration ID, keeps it, and broadcasts {@link #ACTION_REGISTRATION_ID} (through the main
 * looper) to the app's receivers. Messages reach the app's receiver as broadcasts of
 * {@link #ACTION_NOTIFICATION_RECEIVED}, {@link #ACTION_NOTIFICATION_OPENED} or
 * {@link #ACTION_MESSAGE_RECEIVED} with {@link #EXTRA_EXTRA}, sent by whoever delivers them
 * (a test).
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush";
    private static final String KEY_ID = "registration_id";

    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!getRegistrationID(app).isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_ID, "");
                if (!id.isEmpty()) {
                    return;
                }
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
                prefs.edit().putString(KEY_ID, id).commit();
                app.sendBroadcast(new Intent(ACTION_REGISTRATION_ID)
                        .setPackage(app.getPackageName())
                        .putExtra(EXTRA_REGISTRATION_ID, id));
            }
        });
    }

    /** The registration ID, or "" until registration has happened. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
