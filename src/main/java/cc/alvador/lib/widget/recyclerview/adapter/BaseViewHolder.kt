/*
 * Library view holder given this package's own type name.
 */
package cc.alvador.lib.widget.recyclerview.adapter

import android.view.View

class BaseViewHolder(view: View) : com.chad.library.adapter.base.BaseViewHolder(view)
