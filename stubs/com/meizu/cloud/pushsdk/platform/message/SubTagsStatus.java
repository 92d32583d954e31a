// Stand-in for Meizu push (com.meizu.cloud.pushsdk), a push service; no registry serves it.
package com.meizu.cloud.pushsdk.platform.message;

/** The answer to subscribing tags. */
public class SubTagsStatus extends BasicPushStatus {
}
