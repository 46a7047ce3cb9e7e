/*
 * Wraps a row view. setItemMarginTop needs MarginLayoutParams and changes them in place, so the
 * new margin shows at the next layout.
 */
package net.elrenix.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * A view holder that can also space its row from the one above.
 */
public class MyBaseViewHolder extends BaseViewHolder {
    public MyBaseViewHolder(View view) {
        super(view);
    }

    public void setItemMarginTop(int px) {
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = px;
    }
}
