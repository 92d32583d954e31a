/*
 * Ignores its input and returns the cached UserInfo, throwing when none is stored.
 */
package cc.alvador.chejinjia.user

import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.storage.UserPrefs
import io.reactivex.functions.Function

object UserInfoMapper : Function<String, UserInfo> {
    override fun apply(it: String): UserInfo {
        return UserPrefs.getUserInfo()!!
    }
}
