// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), a push service; no registry serves it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** The SDK's log switch. */
public class Logger {
    /** The stand-in writes no push log files, so there is nothing to switch off. */
    public static void disablePushFileLog(Context context) {
    }
}
