/*
 * Open base for multi-item adapters whose items are ItemEntity, adding nothing to
 * BaseMultiItemAdapter.
 */
package cc.alvador.chejinjia.common.widget.recyclerview

import cc.alvador.lib.widget.recyclerview.entity.ItemEntity
import cc.alvador.lib.widget.recyclerview.adapter.BaseMultiItemAdapter

open class MyBaseMultiItemAdapter<T: ItemEntity> : BaseMultiItemAdapter<T>()
