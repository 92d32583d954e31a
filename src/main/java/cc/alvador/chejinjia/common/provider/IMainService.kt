/*
 * Main-module contract. toMainPage returns no route builder, and getMainTab returns a String.
 */
package cc.alvador.chejinjia.common.provider

import android.content.Context
import cc.alvador.lib.route.IServiceProvider

interface IMainService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    fun toMainPage()

    fun getMainTab(): String
}
