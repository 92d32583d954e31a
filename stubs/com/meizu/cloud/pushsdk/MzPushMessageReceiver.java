// Stand-in for Meizu push (com.meizu.cloud.pushsdk), a push service; no registry serves it.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * The app's Meizu push receiver (declared in the manifest for the actions below). Broadcasts reach
 * it as: {@link #ACTION_REGISTER_FEEDBACK} with {@link #EXTRA_REGISTER_STATUS} (a RegisterStatus,
 * to onRegisterStatus and, on success, onRegister), and {@link #ACTION_MESSAGE} with
 * {@link #EXTRA_MESSAGE} (a String, to onMessage) or {@link #EXTRA_CLICKED_MESSAGE} (an
 * MzPushMessage, to onNotificationClicked). PushManager.register sends the first; a test delivers
 * messages the same way.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String EXTRA_REGISTER_STATUS = "register_status";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CLICKED_MESSAGE = "clicked_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTER_FEEDBACK.equals(intent.getAction())) {
            Object status = intent.getSerializableExtra(EXTRA_REGISTER_STATUS);
            if (status instanceof RegisterStatus) {
                RegisterStatus registerStatus = (RegisterStatus) status;
                if (RegisterStatus.SUCCESS_CODE.equals(registerStatus.getCode())) {
                    onRegister(context, registerStatus.getPushId());
                }
                onRegisterStatus(context, registerStatus);
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            Object clicked = intent.getSerializableExtra(EXTRA_CLICKED_MESSAGE);
            if (clicked instanceof MzPushMessage) {
                onNotificationClicked(context, (MzPushMessage) clicked);
            } else if (intent.hasExtra(EXTRA_MESSAGE)) {
                onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
            }
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public void onMessage(Context context, String message) {
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }
}
