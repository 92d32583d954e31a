/*
 * Supplies a device identifier made of the device model and a random UUID, held in one lazily
 * created instance. It is loaded from UserPrefs at creation, and a new one is generated and stored
 * only when nothing was saved or when refreshUuid is called.
 */
package cc.alvador.chejinjia.common.session

import android.text.TextUtils
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.lib.util.DeviceInfo
import cc.alvador.lib.util.LogUtils
import java.util.UUID

class UuidHolder private constructor() {
    private var uuid: String = ""

    init {
        // A null stored value is treated the same as an empty one.
        uuid = UserPrefs.getUUID() ?: ""
        if (TextUtils.isEmpty(uuid)) {
            LogUtils.debug("load uuid is empty")
            uuid = generateUuid()
        }
    }

    private fun generateUuid(): String {
        val newUuid = "${DeviceInfo.getModel()}-${UUID.randomUUID()}"
        // Stored at once, so later instances load this value instead of generating a new one.
        UserPrefs.setUUID(newUuid)
        return newUuid
    }

    fun refreshUuid() {
        uuid = generateUuid()
    }

    fun getUuid() = uuid

    companion object {
        private val manager by lazy { UuidHolder() }

        fun getInstance() = manager
    }
}
