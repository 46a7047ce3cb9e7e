/*
 * Shows a list of settings sections, each bound as its own vertical RecyclerView driven by a fresh
 * ThemeItemAdapter, with a header taken from titles at the section's position. Clicks inside a
 * section are forwarded to the ItemActionListener together with that section's position. Value
 * formatting and display names come from lookupFormatter and getNameMap, which throw in the base
 * class, so a subclass must override both before any section is bound. setTitles and
 * setItemListener must also be called before binding and clicks.
 */
package net.elrenix.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

import net.elrenix.R;
import net.elrenix.editor.bean.ConfigItem;
import net.elrenix.editor.ui.fragment.model.NumberSpec;

public class SectionAdapter extends BaseQuickAdapter<List<ConfigItem>, BaseViewHolder> {

    private ItemActionListener itemListener;
    public String[] titles;

    public SectionAdapter(List<List<ConfigItem>> data) {
        super(R.layout.recycler_view, data);
    }

    /**
     * Creating a HeaderView.
     *
     * @param text text
     * @return HeaderView
     */
    private View createHeaderView(String text) {
        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.list_header_text, null, false);
        ((TextView) header).setText(text);
        return header;
    }

    /**
     * Item's view click event.
     *
     * @param helper         ViewHolder
     * @param adapter        adapter
     * @param view           itemView
     * @param childPosition position in the nested list
     */
    private void dispatchItemClick(
            BaseViewHolder helper, BaseQuickAdapter adapter, View view, int childPosition) {
        // The cast holds because this is only wired to the nested ThemeItemAdapter; the section
        // position comes from the outer holder, not the nested one.
        itemListener.onItemClick((ThemeItemAdapter) adapter, view,
                childPosition, helper.getAdapterPosition());
    }

    @Override
    protected void convert(BaseViewHolder helper, List<ConfigItem> item) {
        // Nested item adapter.
        ThemeItemAdapter itemAdapter = new ThemeItemAdapter(item) {
            HashMap<String, String> nameMap;
            @Override
            public NumberSpec getFormatter(String key) {
                return lookupFormatter(key);
            }

            {
                // Runs after the ThemeItemAdapter constructor, once per bound section, so
                // getNameMap is called on every convert.
                nameMap = getNameMap();
            }

            @Override
            public void bindName(BaseViewHolder helper, String key) {
                // With no map no name is set at all; with a map, a key it lacks passes null on to
                // bindName.
                if (nameMap != null) {
                    super.bindName(helper, nameMap.get(key));
                }
            }
        };
        RecyclerView recyclerView = helper.findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(itemAdapter);
        // titles needs an entry for every section position, or this index goes out of range.
        itemAdapter.addHeaderView(createHeaderView(titles[helper.getAdapterPosition()]));
        itemAdapter.setOnItemClickListener((adapter, view, position) ->
                dispatchItemClick(helper, adapter, view, position));
    }

    /**
     * Set Section's title.
     *
     * @param titles titles
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Formatter for the value of the given key; to be overridden.
     */
    public NumberSpec lookupFormatter(String key) {
        throw null;
    }

    /**
     * 指定Key的Name.
     *
     * @return HashMap. Fill if not null.
     */
    public HashMap<String, String> getNameMap() {
        throw null;
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }
}
