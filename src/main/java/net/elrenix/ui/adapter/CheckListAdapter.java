/*
 * Keeps the checked items in its own list, and on each row click decides whether to change the
 * checks, report the click, or both. onBindViewHolder draws every check from that list, and each
 * change rebinds all rows. Items are compared with equals, so equal items share one checked state.
 */
package net.elrenix.ui.adapter;

import android.view.View;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.R;

/**
 * A list whose rows can be checked (R.id.check_view shows the state). Outside check mode the check
 * views are hidden and clicks go to the item click listener. In check mode a click checks or
 * unchecks its row; the check mode gives how many rows may be checked: 1 one (a click also
 * reports the choice to the listener), -1 any number, n &gt; 1 at most n.
 */
public abstract class CheckListAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private List<T> checkedItems = new ArrayList<>();
    private int checkMode = -1;
    private boolean selectMode;
    private OnItemClickListener itemClickListener;

    public CheckListAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        // The row handler is registered with the base class once. The override below only stores
        // the caller's listener, so callers can't replace the check handling.
        super.setOnItemClickListener(this::onRowClick);
    }

    public CheckListAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    private void onRowClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (selectMode) {
            T item = getData().get(position);
            // In mode 2 with A and B checked, clicking A unchecks it and clicking C changes
            // nothing. In mode 1 a checked row can't be unchecked, and a new click replaces the
            // check. Any mode below 1, 0 included, has no limit.
            if (checkedItems.contains(item)) {
                if (checkMode != 1) checkedItems.remove(item);
            } else if (checkMode == 1) {
                checkedItems.clear();
                checkedItems.add(item);
            } else if (checkMode < 1 || checkedItems.size() < checkMode) {
                checkedItems.add(item);
            }
            notifyDataSetChanged();
            if (checkMode != 1) return;
        }
        if (itemClickListener != null) itemClickListener.onItemClick(adapter, view, position);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        CompoundButton check = holder.findView(R.id.check_view);
        // Rows without a check view and header rows are skipped. A data row's index into getData
        // is its position minus the header count.
        if (check == null || position < getHeaderLayoutCount()) return;
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        check.setChecked(checkedItems.contains(getData().get(position - getHeaderLayoutCount())));
    }

    public void setCheckMode(int mode) {
        checkMode = mode;
    }

    /** The checked items (the live list). */
    public List<T> getCheckedItems() {
        return checkedItems;
    }

    public void setCheckedItems(List<T> items) {
        // The list is copied, so later changes to the caller's list leave the checks alone. Lists
        // handed out by getCheckedItems before this call stop tracking the checks.
        checkedItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /** Enters check mode with the checks set so far, keeping no more than the mode allows. */
    public void applyChecks() {
        // Keeps the earliest checks first: mode 2 with A, B and C checked keeps A and B.
        int max = checkMode < 1 ? checkedItems.size() : Math.min(checkMode, checkedItems.size());
        checkedItems = new ArrayList<>(checkedItems.subList(0, max));
        enterSelectMode();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void enterSelectMode() {
        selectMode = true;
        notifyDataSetChanged();
    }

    /** Leaves check mode and clears the checks. */
    public void exitSelectMode() {
        selectMode = false;
        // The list is cleared in place, so a list from getCheckedItems empties too.
        checkedItems.clear();
        notifyDataSetChanged();
    }
}
