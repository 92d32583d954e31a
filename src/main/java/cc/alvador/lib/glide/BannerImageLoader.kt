/*
 * Adapts the banner library's ImageLoader to the project's ImageView.loadImage extension;
 * displayImage forwards to loadImage, which ignores the context.
 */
package cc.alvador.lib.glide

import android.content.Context
import android.widget.ImageView
import cc.alvador.lib.ext.loadImage
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any, imageView: ImageView) {
        loadImage(context, path, imageView)
    }

    fun loadImage(context: Context?, path: Any, imageView: ImageView) {
        imageView.loadImage(path)
    }
}
