/*
 * Shows EditorItems as rows of name and summary, using a layout with an icon for type 1 and one
 * without for type 4.
 */
package net.elrenix.editor.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import net.elrenix.R;
import net.elrenix.editor.bean.EditorItem;

public class ImageTextAdapter extends BaseMultiItemQuickAdapter<EditorItem, BaseViewHolder> {

    public ImageTextAdapter(List<EditorItem> data) {
        super(data);
        addItemType(1, R.layout.list_item_hic_text_value);
        addItemType(4, R.layout.list_item_text_value);
    }


    @Override
    protected void convert(BaseViewHolder helper, EditorItem item) {
        // Only type 1 loads an icon. Caching is off in both memory and disk, so each bind reads
        // the source again rather than a stored copy. The null check covers a layout with no icon
        // view.
        if (item.getItemType() == 1) {
            ImageView imageView = helper.findView(R.id.icon);
            if (imageView != null) {
                Glide.with(getContext())
                        .load(item.getIconSource())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }
        }
        helper.setText(R.id.name, item.getName(getContext()))
                .setText(R.id.value, item.getSummary());

    }
}
