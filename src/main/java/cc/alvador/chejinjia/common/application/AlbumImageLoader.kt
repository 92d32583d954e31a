/*
 * Connects the Album picker to Glide so that picker thumbnails load through GlideApp.
 */
package cc.alvador.chejinjia.common.application

import android.widget.ImageView
import cc.alvador.lib.glide.GlideApp
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class AlbumImageLoader : AlbumLoader {

    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        val path = albumFile.path

        // An AlbumFile is reduced to its path and loaded through the string overload.
        load(imageView, path)
    }

    override fun load(imageView: ImageView, url: String) {
        GlideApp.with(imageView.context)
            .load(url)
            .into(imageView)
    }
}
