/*
 * Switches on BaseQuickAdapter's draggable module for a list. Drag is always on and swipe only
 * when a listener is given, and the module attaches its touch handling to the RecyclerView last,
 * after its settings.
 */
package net.elrenix.util;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;

/**
 * Lets the rows of a list be reordered by a long-press drag and, when a swipe listener is given,
 * removed by a swipe.
 */
public class DragSortHelper {

    public static void attach(RecyclerView recyclerView, OnItemDragListener dragListener, @Nullable OnItemSwipeListener swipeListener) {
        // The adapter must already be set and must be a BaseQuickAdapter, or this cast fails.
        BaseDraggableModule module = ((BaseQuickAdapter<?, ?>) recyclerView.getAdapter()).getDraggableModule();
        module.setDragEnabled(true);
        module.setOnItemDragListener(dragListener);
        module.setSwipeEnabled(swipeListener != null);
        module.setOnItemSwipeListener(swipeListener);
        module.attachToRecyclerView(recyclerView);
    }
}
