// Stand-in for BaseRecyclerViewAdapterHelper 3: drag-to-reorder (long press) and swipe-to-remove
// for a BaseQuickAdapter, done by an ItemTouchHelper on the adapter's RecyclerView.
package com.chad.library.adapter.base.module;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.Collections;
import java.util.List;

public class BaseDraggableModule {
    private final BaseQuickAdapter<?, ?> adapter;
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new Callback());
    private RecyclerView attached;
    private boolean dragEnabled;
    private boolean swipeEnabled;
    private OnItemDragListener onItemDragListener;
    private OnItemSwipeListener onItemSwipeListener;

    public BaseDraggableModule(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (attached == recyclerView) return;
        attached = recyclerView;
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        onItemDragListener = listener;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        onItemSwipeListener = listener;
    }

    private int positionOf(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
    }

    private class Callback extends ItemTouchHelper.Callback {
        private int actionState = ItemTouchHelper.ACTION_STATE_IDLE;

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        /**
         * Drag runs along the list's orientation, or every way in a grid, and swipe goes both ways
         * across it, with no swipe in a grid; the library's default callback allows drag in all
         * four directions and swipe only toward END whatever the layout manager.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == BaseQuickAdapter.HEADER_VIEW) return 0;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int all = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            if (manager instanceof GridLayoutManager) return makeMovementFlags(all, 0);
            boolean vertical = !(manager instanceof LinearLayoutManager)
                    || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
            int along = vertical ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(along, all & ~along);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (target.getItemViewType() == BaseQuickAdapter.HEADER_VIEW) return false;
            int from = positionOf(source);
            int to = positionOf(target);
            List<?> data = adapter.getData();
            if (from < 0 || to < 0 || from >= data.size() || to >= data.size()) return false;
            // step by step, so the dragged row moves and the others keep their order
            for (int i = from; i != to; i += from < to ? 1 : -1) {
                Collections.swap(data, i, from < to ? i + 1 : i - 1);
            }
            adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            if (onItemDragListener != null) onItemDragListener.onItemDragMoving(source, from, target, to);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
            super.onSelectedChanged(holder, state);
            if (holder == null) return;
            actionState = state;
            if (state == ItemTouchHelper.ACTION_STATE_DRAG && onItemDragListener != null) {
                onItemDragListener.onItemDragStart(holder, positionOf(holder));
            } else if (state == ItemTouchHelper.ACTION_STATE_SWIPE && onItemSwipeListener != null) {
                onItemSwipeListener.onItemSwipeStart(holder, positionOf(holder));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && onItemDragListener != null) {
                onItemDragListener.onItemDragEnd(holder, positionOf(holder));
            } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && onItemSwipeListener != null) {
                onItemSwipeListener.clearView(holder, positionOf(holder));
            }
            actionState = ItemTouchHelper.ACTION_STATE_IDLE;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            int pos = positionOf(holder);
            if (pos < 0 || pos >= adapter.getData().size()) return;
            if (onItemSwipeListener != null) onItemSwipeListener.onItemSwiped(holder, pos);
            adapter.getData().remove(pos);
            adapter.notifyItemRemoved(holder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                                float dX, float dY, int state, boolean isCurrentlyActive) {
            super.onChildDraw(canvas, recyclerView, holder, dX, dY, state, isCurrentlyActive);
            if (state == ItemTouchHelper.ACTION_STATE_SWIPE && onItemSwipeListener != null) {
                onItemSwipeListener.onItemSwipeMoving(canvas, holder, dX, dY, isCurrentlyActive);
            }
        }
    }
}
