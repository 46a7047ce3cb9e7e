/*
 * The type fixed at construction is what getItemType returns, so a multi-type list can pick the
 * row layout. Title, icon and check can change later.
 */
package net.elrenix.ui.adapter.bean

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the Mine page: type 1 icon and text, type 2 a switch row.
 */
class ListItemBean(
    private val type: Int,
    var title: CharSequence,
    var icon: Drawable?,
    var isChecked: Boolean = false
) : MultiItemEntity {
    override fun getItemType() = type
}
