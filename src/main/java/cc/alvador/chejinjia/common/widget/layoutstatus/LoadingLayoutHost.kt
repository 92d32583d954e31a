/*
 * Lets a host show a loading layout, falling back to a shared string resource when no text is
 * passed.
 */
package cc.alvador.chejinjia.common.widget.layoutstatus

import cc.alvador.chejinjia.common.R
import cc.alvador.lib.util.ResourceUtils

interface LoadingLayoutHost {

    fun showLoadingLayout(loadingStr: String = ResourceUtils.getString(R.string.common_layout_status_loading))

}
