// Stand-in for Huawei push (HMS 2.x, com.huawei.android.pushagent), a push service; no registry serves it.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The receiver base of Huawei push (declared in the manifest for the actions below). Broadcasts
 * reach it as: {@link #ACTION_REGISTRATION} with {@link #EXTRA_DEVICE_TOKEN} (to onToken),
 * {@link #ACTION_RECEIVE} with {@link #EXTRA_MSG_DATA} (bytes, to onPushMsg), and
 * {@link #ACTION_CLICK} (to onEvent, with the intent's extras as the bundle: "pushMsg",
 * "pushNotifyId"; the event is the Event named by {@link #EXTRA_EVENT}, NOTIFICATION_OPENED by
 * default). api.PushManager.requestToken sends the first; a test delivers messages the same way.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_EVENT = "event_type";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String token = extras.getString(EXTRA_DEVICE_TOKEN, "");
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, token, extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            byte[] data = extras.getByteArray(EXTRA_MSG_DATA);
            onPushMsg(context, data != null ? data : new byte[0], token);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            String event = extras.getString(EXTRA_EVENT);
            onEvent(context, event != null ? Event.valueOf(event) : Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
