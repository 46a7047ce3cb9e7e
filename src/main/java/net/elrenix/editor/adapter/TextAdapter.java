/*
 * Binds each string of the list into the view with id text, in whatever row layout the caller
 * passes to the constructor.
 */
package net.elrenix.editor.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import net.elrenix.R;
import net.elrenix.ui.adapter.viewholder.MyBaseViewHolder;

public class TextAdapter extends BaseQuickAdapter<String, MyBaseViewHolder> {

    public TextAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(MyBaseViewHolder helper, String item) {
        helper.setText(R.id.text, item);
    }
}
