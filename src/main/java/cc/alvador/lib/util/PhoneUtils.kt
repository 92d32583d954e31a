/*
 * Starts phone calls. dial opens the dialer with the number filled in; call asks for CALL_PHONE
 * and places the call directly when it is granted.
 */
package cc.alvador.lib.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri

object PhoneUtils {

    fun dial(activity: Activity, phone: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    fun call(activity: Activity, phone: String) {
        PermissionRequester.with(activity)
                .permissions(Manifest.permission.CALL_PHONE)
                .onGranted {
                    Intent().run {
                        action = Intent.ACTION_CALL
                        data = Uri.parse("tel:$phone")
                        activity.startActivity(this)
                    }
                }
                .onDenied {
                    // ACTION_DIAL needs no permission, so when CALL_PHONE is denied the user can
                    // still place the call by hand.
                    dial(activity, phone)
                }
                .start()
    }
}
