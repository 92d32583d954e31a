package cc.alvador.chejinjia.launch.prefs

import android.graphics.Bitmap
import cc.alvador.chejinjia.common.storage.CacheProvider

/**
 * 存储接口
 */
object PrefsStore {
    /**
     * 设置上次打开引导页的版本号
     */
    fun setGuideVersion(version: String): Unit = CacheProvider.globalCache.putString("guide_version", version)

    /**
     * 获取上次引导页的版本号
     */
    fun getGuideVersion(): String? = CacheProvider.globalCache.getString("guide_version")

    /**
     * 获取本地广告
     */
    fun getAdvertBitmap(): Bitmap? = CacheProvider.globalCache.getBitmap("advert_bitmap")

    /**
     * 保存本地广告
     */
    fun setAdvertBitmap(bitmap: Bitmap): Unit = CacheProvider.globalCache.putBitmap("advert_bitmap", bitmap)

    /**
     * 设置最后一次登录的用户的手机号码
     */
    fun setLastUserPhone(phone: String): Unit = CacheProvider.globalCache.putString("last_user_phone", phone)

    /**
     * 获取上次登录的用户的手机号码
     */
    fun getLastUserPhone(): String? = CacheProvider.globalCache.getString("last_user_phone")
}
