// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), a push service; no registry serves it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's MiPush receiver (declared in the manifest for both actions below). Broadcasts reach
 * it as:
 * {@link #ACTION_RECEIVE_MESSAGE} with {@link #EXTRA_COMMAND} (a MiPushCommandMessage; "register"
 * goes to onReceiveRegisterResult) or with {@link #EXTRA_MESSAGE} (a MiPushMessage; a notified one
 * goes to onNotificationMessageClicked, another to onReceivePassThroughMessage), and
 * {@link #ACTION_MESSAGE_ARRIVED} with {@link #EXTRA_MESSAGE} (to onNotificationMessageArrived).
 * MiPushClient.registerPush sends the first kind; a test delivers messages the same way.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_COMMAND = "mipush_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction()) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (command instanceof MiPushCommandMessage
                    && MiPushClient.COMMAND_REGISTER.equals(((MiPushCommandMessage) command).getCommand())) {
                onReceiveRegisterResult(context, (MiPushCommandMessage) command);
            } else if (message instanceof MiPushMessage) {
                MiPushMessage m = (MiPushMessage) message;
                if (m.isNotified()) {
                    onNotificationMessageClicked(context, m);
                } else {
                    onReceivePassThroughMessage(context, m);
                }
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
