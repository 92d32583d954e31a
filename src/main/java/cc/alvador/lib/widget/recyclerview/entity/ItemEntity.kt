/*
 * Marker interface for list items that report a multi-item type.
 */
package cc.alvador.lib.widget.recyclerview.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

interface ItemEntity : MultiItemEntity
