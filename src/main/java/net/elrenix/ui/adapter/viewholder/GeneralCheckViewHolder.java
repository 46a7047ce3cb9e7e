/*
 * Wraps a row view for BaseQuickAdapter and can give it equal top and bottom padding in pixels
 * while keeping its side padding.
 */
package net.elrenix.ui.adapter.viewholder;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The view holder of check-list rows (their check view is R.id.check_view).
 */
public class GeneralCheckViewHolder extends BaseViewHolder {
    public GeneralCheckViewHolder(View view) {
        super(view);
    }

    /** Sets the row's top and bottom padding. */
    public void setItemPadding(int px) {
        itemView.setPadding(itemView.getPaddingLeft(), px, itemView.getPaddingRight(), px);
    }
}
