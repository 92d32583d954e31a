/*
 * Binds notices into item_notice rows. The title and formatted update time are set at once, while
 * the HTML body is parsed on the io scheduler and written into tvContent on the main thread. The
 * pending conversion is kept in the row view's tag so a recycled row can cancel it before starting
 * the next.
 */
package cc.alvador.chejinjia.home.notice

import android.os.Build
import android.text.Html
import android.text.Spanned
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.reception.NoticePage
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class NoticeAdapter : MyBaseAdapter<NoticePage.Notice>(R.layout.item_notice) {
    override fun convert(holder: BaseViewHolder, data: NoticePage.Notice) {
        bindNotice(holder, data)
    }

    /**
     * 绑定小秘书消息
     */
    protected fun bindNotice(helper: BaseViewHolder, item: NoticePage.Notice) {
        helper.setText(R.id.tvTitle, item.title)
                .setText(R.id.tvTime, DateFormatter.formatDate(item.updated_at))

        // The HTML body is converted by HtmlConverter, and ContentTextSetter puts the result into
        // tvContent. The conversion started for the holder's previous notice is dropped first.
        (helper.itemView.tag as? Disposable)?.dispose()
        // Without the dispose above, a slow parse for an earlier notice could arrive after this
        // one and overwrite tvContent.
        helper.itemView.tag = Observable.just(item.body)
                .map(HtmlConverter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentTextSetter(helper))

        // 设置是否显示小红点
        helper.setGone(R.id.redCircle, item.is_read == null || item.is_read == 0)
    }

    /**
     * On N and later the legacy mode flag is passed, and older releases use the single-argument
     * fromHtml. The input is cast to String.
     */
    private object HtmlConverter : Function<Any, Spanned> {
        override fun apply(t: Any): Spanned {
            val html = t as String
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        }
    }

    /**
     * This runs on the main thread via observeOn and writes into the holder captured at bind time.
     */
    private class ContentTextSetter(private val holder: BaseViewHolder) : Consumer<Any> {
        override fun accept(t: Any) {
            val content = t as Spanned
            var count = 0
            // Counts trailing newlines from the end and drops them, e.g. "Hi\n\n" gives count 2
            // and shows "Hi". Empty text skips the loop, and an all-newline body becomes empty.
            for (i in content.length - 1 downTo 0) {
                if (content[i] == '\n') {
                    count++
                } else {
                    break
                }
            }
            val contentText = if (count > 0) {
                content.subSequence(0, content.length - count)
            } else {
                content
            }
            holder.setText(R.id.tvContent, contentText)
        }

    }
}
