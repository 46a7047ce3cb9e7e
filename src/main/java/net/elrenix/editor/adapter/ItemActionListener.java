package net.elrenix.editor.adapter;

import android.view.View;

/**
 * parentPosition is the adapter position of the section row, and position is the index inside that
 * section's nested list.
 */
public interface ItemActionListener {
    /**
     * Invoke while item clicked.
     * @param adapter adapter
     * @param view view
     * @param position position
     * @param parentPosition position of the section
     */
    public void onItemClick(ThemeItemAdapter adapter, View view, int position, int parentPosition);
}
