/*
 * Int paths are set directly as resources. Any other value goes through Glide with no animation
 * and full disk caching.
 */
package cc.alvador.lib.ext

import android.widget.ImageView
import cc.alvador.lib.glide.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy

fun ImageView.loadImage(path: Any) {
    if (path is Int) {
        setImageResource(path)
        return
    }
    // The view's current drawable serves as the placeholder, so the previous image stays shown
    // until the new one loads.
    GlideApp.with(context).load(path)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(drawable)
        .into(this)
}

/**
 * The later placeholder(placeholderResId) call replaces the drawable placeholder, so the resource
 * is what shows while loading.
 */
fun ImageView.loadImage(path: String, placeholderResId: Int) {
    GlideApp.with(context).load(path)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(drawable)
        .placeholder(placeholderResId)
        .into(this)
}
