/*
 * Base for routed services that gives ARouter's IProvider an empty init, so implementers need not
 * write one.
 */
package cc.alvador.lib.route

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IServiceProvider : IProvider {
    override fun init(context: Context) {}
}
