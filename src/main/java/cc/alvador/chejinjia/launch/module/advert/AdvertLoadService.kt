/*
 * Fetches the advert description from the advert endpoint in the background. If the description
 * names an image, it downloads that image at its original size and stores it through PrefsStore
 * under advert_bitmap.
 */
package cc.alvador.chejinjia.launch.module.advert

import android.app.IntentService
import android.content.Intent
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ObjectCallback
import cc.alvador.chejinjia.launch.prefs.PrefsStore
import cc.alvador.lib.util.BitmapUtils
import com.bumptech.glide.request.target.Target
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * 广告图
 */
class AdvertLoadService : IntentService("AdvertLoadService") {

    override fun onHandleIntent(intent: Intent?) {

        // The incoming intent carries nothing this service reads, so every start triggers the same
        // fetch.
        loadAdvert()
    }

    /**
     * Asks the server for its advert and caches the image it offers under advert_bitmap.
     */
    private fun loadAdvert() {
        NetworkManager.get("advert").execute(object : ObjectCallback() {
            override fun onResult(code: Int, message: String, data: String) {
                val url = JSONObject(data).optString("img")
                // optString gives an empty string when img is absent, so in that case nothing is
                // stored and any previously cached bitmap is left in place.
                if (url == "") return
                // The image download runs in a doAsync block; a null result from loadBitmap also
                // leaves the cache unchanged.
                doAsync {
                    val bitmap = BitmapUtils.loadBitmap(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    if (bitmap != null) PrefsStore.setAdvertBitmap(bitmap)
                }
            }
        })
    }
}
