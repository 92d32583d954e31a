// Stand-in for Huawei push (HMS 2.x, com.huawei.android.pushagent), a push service; no registry serves it.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/** The receiver apps extend: onToken, onPushMsg and onEvent, dispatched by PushReceiver. */
public abstract class PushEventReceiver extends PushReceiver {
}
