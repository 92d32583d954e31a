/*
 * Fluent wrapper over an AndPermission runtime request. permissions() must come first, because it
 * creates the PermissionRequest that onGranted, onDenied and start use; calling them earlier
 * throws UninitializedPropertyAccessException. A later permissions() call replaces the request,
 * dropping callbacks registered on the earlier one.
 */
package cc.alvador.lib.util

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Options
import com.yanzhenjie.permission.runtime.PermissionRequest
import com.yanzhenjie.permission.runtime.Runtime

class PermissionRequester (options: Options) {
    private val runtime: Runtime = options.runtime()
    private lateinit var permissionRequest: PermissionRequest

    companion object {
        fun with(activity: Activity): PermissionRequester {
            // The cast selects the Context overload of AndPermission.with.
            return PermissionRequester(AndPermission.with(activity as Context))
        }

        fun with(fragment: Fragment): PermissionRequester {
            return PermissionRequester(AndPermission.with(fragment))
        }
    }

    fun permissions(vararg permissions: String): PermissionRequester {
        permissionRequest = runtime.permission(permissions)
        return this
    }

    fun onGranted(permissions: (List<String>) -> Unit): PermissionRequester {
        // Forwards the list of permissions that the library reports to the caller's callback.
        permissionRequest.onGranted { permissions(it) }
        return this
    }

    fun onDenied(permissions: (List<String>) -> Unit): PermissionRequester {
        permissionRequest.onDenied { permissions(it) }
        return this
    }

    fun start() {
        permissionRequest.start()
    }

}
