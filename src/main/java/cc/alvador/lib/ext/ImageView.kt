package cc.alvador.lib.ext

import android.widget.ImageView
import cc.alvador.lib.glide.a_2
import com.bumptech.glide.c.b.i

fun ImageView.loadImage(path: Any) {
    // An Int is taken as a resource id and set directly, without the loader.
    if (path is Int) {
        setImageResource(path)
        return
    }
    a_2.a(context).a(path)
        .a()
        .a(i.a)
        .a(drawable)
        .a(this)
}

fun ImageView.loadImage(path: String, placeholderResId: Int) {
    a_2.a(context).a(path)
        .a()
        .a(i.a)
        .a(drawable)
        .a(placeholderResId)
        .a(this)
}
