/*
 * Single- or multi-choice list of strings shown in a CommonDialog's recycler view. Each setItems*
 * call builds a fresh CheckListAdapter, picks its row layout from checkMode at that moment, marks
 * the given items as checked, pushes the mode, applies the checks and then installs the adapter;
 * bindItem fills the rows. Set the mode before the items, since a later setCheckMode reaches the
 * adapter but not its row layout.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import net.elrenix.R;
import net.elrenix.data.CollectionUtils;
import net.elrenix.ui.adapter.CheckListAdapter;
import net.elrenix.ui.adapter.viewholder.GeneralCheckViewHolder;

public class CheckListDialog extends CommonDialog {
    /**
     * Row padding in pixels, read from small_padding in the constructor and applied to every row
     * in bindItem.
     */
    protected int itemPadding = 0;
    private CheckListAdapter<String, GeneralCheckViewHolder> adapter;
    private int checkMode = 1;

    public CheckListDialog(@NonNull Activity activity) {
        super(activity);
        loadItemPadding();
    }

    /**
     * Checked items are set before the mode, and applyChecks runs last; a null checkedItems list
     * leaves nothing checked.
     */
    private void setupAdapter(List<String> items, List<String> checkedItems) {
        CheckListAdapter<String, GeneralCheckViewHolder> adapter;
        adapter = createAdapter(getItemLayout(), items);
        this.adapter = adapter;
        if (checkedItems != null)
            adapter.setCheckedItems(checkedItems);
        this.adapter.setCheckMode(this.checkMode);
        this.adapter.applyChecks();
    }

    private int getItemLayout() {
        // Modes 1 or below use radio rows; -1 and larger modes use checkbox rows.
        if (checkMode != -1 && checkMode <= 1) {
            return R.layout.list_item_text_radio;
        } else {
            return R.layout.list_item_text_check;
        }
    }

    public void bindItem(GeneralCheckViewHolder helper, String item) {
        helper.setText(R.id.name, item);
        helper.setItemPadding(itemPadding);
    }

    /**
     * Also stores the adapter in the field; its convert delegates to bindItem, so overriding
     * bindItem changes every row.
     */
    public CheckListAdapter<String, GeneralCheckViewHolder> createAdapter(int layout, List<String> items) {
        adapter = new CheckListAdapter<String, GeneralCheckViewHolder>(layout, items) {
            @Override
            protected void convert(GeneralCheckViewHolder viewHolder, String s) {
                CheckListDialog.this.bindItem(viewHolder, s);
            }
        };
        return adapter;
    }

    public CheckListAdapter getAdapter() {
        return adapter;
    }

    public void loadItemPadding() {
        itemPadding = super.activity.getResources().getDimensionPixelOffset(R.dimen.small_padding);
    }

    public void setItems(List<String> items) {
        setItemsWithSelected(items, null);
    }

    /**
     * items.get throws IndexOutOfBoundsException for an index outside the list.
     */
    public void setItemsWithSelectedIndex(List<String> items, int selectedIndex) {
        setItemsWithSelected(items, items.get(selectedIndex));
    }

    /**
     * An item not in the list checks nothing: for items [a, b] and "c", indexOf gives -1 and null
     * is passed on.
     */
    public void setItemsWithSelected(List<String> items, String selectedItem) {
        setItemsAndChecked(items,
                items.indexOf(selectedItem) == -1 ? null : CollectionUtils.singletonList(selectedItem));
    }

    public void setItemsAndChecked(List<String> items, List<String> checkedItems) {
        setupAdapter(items, checkedItems);
        setRecyclerAdapter(adapter);
    }


    /**
     * Needs an adapter from an earlier setItems* call; before that, adapter is null.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setCheckMode(int mode) {
        if (adapter != null) {
            adapter.setCheckMode(mode);
        }
        checkMode = mode;
    }
}
