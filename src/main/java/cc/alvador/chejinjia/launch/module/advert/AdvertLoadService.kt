package cc.alvador.chejinjia.launch.module.advert

import android.app.IntentService
import android.content.Intent

/**
 * 广告图
 */
class AdvertLoadService : IntentService("AdvertLoadService") {

    /**
     * Runs on the IntentService worker thread, so loading here does not block the main thread.
     */
    override fun onHandleIntent(intent: Intent) {

        loadAdvert()
    }

    private fun loadAdvert() {
    }
}
