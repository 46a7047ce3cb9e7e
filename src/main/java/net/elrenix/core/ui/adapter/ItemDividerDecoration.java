/*
 * Reserves space below every row except the adapter's last, then paints the divider into that gap
 * in onDraw, which runs before the rows are drawn. Both steps ask isLast, so the reserved gap and
 * the painted line always agree.
 */
package net.elrenix.core.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider under each row of a vertical list but the last, inset from both sides. A divider
 * without its own height (a ColorDrawable) is one pixel high.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int inset;
    private final int height;

    public ItemDividerDecoration(Context context, int orientation, Drawable divider, int inset) {
        this.divider = divider;
        this.inset = inset;
        height = Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLast(view, parent)) outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            // Adding translationY keeps the divider under its row while the row animates.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            // Horizontal bounds follow the list's padding plus the inset on each side; the height
            // equals the offset reserved in getItemOffsets.
            divider.setBounds(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight() - inset, top + height);
            divider.draw(c);
        }
    }

    private boolean isLast(View view, RecyclerView parent) {
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }
}
