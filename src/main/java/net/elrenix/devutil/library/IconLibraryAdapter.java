/*
 * Binds icon files to grid rows. Each row loads its file by URI through an SVG-capable Glide
 * request and shows the file name as text.
 */
package net.elrenix.devutil.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.util.List;

import net.elrenix.R;
import net.elrenix.app.glidesvg.SvgRequestFactory;

public class IconLibraryAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    private final RequestBuilder<Drawable> requestBuilder;

    public IconLibraryAdapter(Context context, List<File> data) {
        super(R.layout.list_item_icon, data);
        // Built once from the context and reused for every row, rather than rebuilt on each bind.
        requestBuilder = SvgRequestFactory.svgRequest(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, File file) {
        AppCompatImageView imageView = helper.findView(R.id.icon);
        Uri uri = Uri.fromFile(file);
        requestBuilder.load(uri).into(imageView);
        helper.setText(R.id.name, file.getName());
    }
}
