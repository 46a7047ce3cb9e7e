/*
 * Binds ConfigItems, whose values are strings, into four row kinds: a color swatch, a formatted
 * number or plain text, a boolean switch, and a horizontal strip of color circles parsed from a
 * JSON array. convert sets the name through bindName and then reads the value according to the
 * item type. bindName and getFormatter are hooks a subclass can override to rename keys and format
 * numbers. By default the key is shown as is and no formatter applies.
 */
package net.elrenix.editor.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import net.elrenix.R;
import net.elrenix.editor.bean.ConfigItem;
import net.elrenix.editor.ui.fragment.model.NumberSpec;
import net.elrenix.util.ColorUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeItemAdapter extends BaseMultiItemQuickAdapter<ConfigItem, BaseViewHolder> {

    public ThemeItemAdapter(List<ConfigItem> data) {
        super(data);

        registerItemTypes();
    }

    /**
     * Update CircleImageView color
     *
     * @param recyclerView RecyclerView
     * @param originConfig origin config
     */
    private void setupNestedList(RecyclerView recyclerView, String originConfig) {
        // A value that is not a JSON array is only logged, and the strip gets no new adapter.
        // Otherwise each bind builds a new CircleColorAdapter.
        try {
            JSONArray array = new JSONArray(originConfig);
            CircleColorAdapter adapter = new CircleColorAdapter(array);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Register various types.
     */
    private void registerItemTypes() {
        addItemType(3, R.layout.list_item_theme_color);
        addItemType(2, R.layout.list_item_text_value);
        addItemType(1, R.layout.list_item_theme_item_boolean);
        addItemType(4, R.layout.list_item_theme_color_array);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfigItem item) {
        bindName(helper, item.getKey());
        int itemType = item.getItemType();
        switch (itemType) {
            case 3:
                // load color; a value that is not a color shows empty, as in CircleColorAdapter
                helper.setImageDrawable(R.id.value, ColorUtil.isValidColor(item.getValue()) ? new ColorDrawable(Color.parseColor(item.getValue())) : null);
                break;
            case 1:
                CompoundButton button = helper.findView(R.id.list_switch);
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // value, null included, unchecks the switch.
                button.setChecked(Boolean.parseBoolean(item.getValue()));
                break;
            case 2:
                // use NumberSpec.getFormat()
                NumberSpec formatter = getFormatter(item.getKey());
                String value = item.getValue();
                // With a formatter the value must be a decimal integer, or parseInt throws; for
                // example a format of "%d%%" turns "80" into "80%". Without a formatter the raw
                // string is shown.
                if (formatter != null) {
                    value = String.format(formatter.getFormat(), Integer.parseInt(value));
                }
                helper.setText(R.id.value, value);
                break;
            case 4:
                // nested recyclerView
                RecyclerView recyclerView = helper.findView(R.id.recycler_view);
                setupNestedList(recyclerView, item.getValue());
            default:
                break;

        }
    }

    /**
     * Update name
     * @param helper viewHolder for itemView
     * @param key key
     */
    public void bindName(BaseViewHolder helper, String key) {
        helper.setText(R.id.name, key);
    }

    /**
     * 获取NumberSpec
     *
     * @param key key
     * @return NumberSpec / null
     */
    public NumberSpec getFormatter(String key) {
        return null;
    }

}
