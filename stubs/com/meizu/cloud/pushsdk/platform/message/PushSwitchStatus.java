// Stand-in for Meizu push (com.meizu.cloud.pushsdk), a push service; no registry serves it.
package com.meizu.cloud.pushsdk.platform.message;

/** The answer to switching push on or off. */
public class PushSwitchStatus extends BasicPushStatus {
}
