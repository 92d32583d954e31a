/*
 * Configures Glide for the app: manifest-declared modules are not parsed, and GlideUrl loads go
 * through the OkHttp integration, with builder options left at their defaults.
 */
package cc.alvador.lib.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

@GlideModule
class OkHttpGlideModule : AppGlideModule() {


    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Replacing rather than appending means this OkHttp factory takes over
        // GlideUrl-to-InputStream fetching from the loaders already registered.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }
}
