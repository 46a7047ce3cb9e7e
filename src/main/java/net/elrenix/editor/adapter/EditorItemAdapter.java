/*
 * Binds EditorItem rows into one of seven layouts chosen by the item's integer type. The
 * constructor maps each type to a layout, and convert fills only the views that type's layout
 * holds, with hasSwitch, hasDescription and hasIcon deciding which ones. A type left out of those
 * checks simply leaves that view untouched.
 */
package net.elrenix.editor.adapter;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

import net.elrenix.R;
import net.elrenix.editor.bean.EditorItem;
import net.elrenix.ui.adapter.viewholder.MyBaseViewHolder;

public class EditorItemAdapter extends BaseMultiItemQuickAdapter<EditorItem, MyBaseViewHolder> {
    public EditorItemAdapter(List<EditorItem> data) {
        super(data);
        // Each type here must agree with the checks in convert, which look up list_switch, value,
        // icon_value, description and icon only for the types that use them, so adding a type
        // means updating those checks too.
        addItemType(4, R.layout.list_item_text_value);
        addItemType(3, R.layout.list_item_hic_icon_value);
        addItemType(7, R.layout.list_item_hic_boolean_description);
        addItemType(1, R.layout.list_item_hic_text_value);
        addItemType(5, R.layout.list_item_hic_boolean_value);
        addItemType(6, R.layout.list_item_vertical_text_vale);
        addItemType(8, R.layout.list_item_hic_value_description);
    }

    /**
     * 绑定数据
     *
     * @param helper viewHolder
     * @param item   data
     */
    @Override
    protected void convert(MyBaseViewHolder helper, EditorItem item) {
        helper.setText(R.id.name, item.getName(getContext()));
        int itemViewType = helper.getItemViewType();
        // Types 5 and 7 carry a switch, and its checked state is set on every bind so a recycled
        // row never keeps the previous item's state.
        if (hasSwitch(itemViewType)) {
            CompoundButton button = helper.findView(R.id.list_switch);
            button.setChecked(item.isChecked());
        }

        // Types 8, 4, 1 and 6 show the summary as text; type 3 shows an image resource in its
        // place, and types 5 and 7 leave it unset.
        if (itemViewType == 8
                || itemViewType == 4
                || itemViewType == 1
                || itemViewType == 6) {
            helper.setText(R.id.value, item.getSummary());
        }

        if (itemViewType == 3) {
            helper.setImageResource(R.id.icon_value, item.getIconValue());
        }

        if (hasDescription(itemViewType)) {
            helper.setText(R.id.description, item.getDescription());
        }

        if (hasIcon(itemViewType)) {
            helper.setImageResource(R.id.icon, item.getIconRes());
        }
    }

    /**
     * 是否需要渲染图标
     * @param viewType itemViewType
     * @return if need to load icon
     */
    private boolean hasIcon(int viewType) {
        return viewType == 1 || viewType == 3
                || viewType == 5 || viewType == 7
                || viewType == 8;
    }

    /**
     * 是否需要渲染summary
     * @param viewType itemViewType
     * @return if need to load summary
     */
    private boolean hasDescription(int viewType) {
        return viewType == 7
                || viewType == 8;
    }

    /**
     * 是否需要渲染开关
     * @param viewType itemViewType
     * @return if need to load switch
     */
    private boolean hasSwitch(int viewType) {
        return viewType == 5 || viewType == 7;
    }
}
