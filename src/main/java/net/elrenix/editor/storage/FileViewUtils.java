/*
 * Helpers the editor's file screens share: a list divider, a filter on the editor's file
 * extension, image preview, copying a chosen image into a project, and toggling a delete-selection
 * mode. Images from the icon picker's directory are treated as SVG. They go through the SVG
 * request in preview and are scaled to a 24 dp square when copied. Any other file is loaded as a
 * bitmap, or copied with LuaUtil.copyFile.
 */
package net.elrenix.editor.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FilenameFilter;

import net.elrenix.R;
import net.elrenix.app.glidesvg.SvgRequestFactory;
import net.elrenix.picker.IconPickerLauncher;
import net.elrenix.project.ProjectInfo;
import net.elrenix.ui.adapter.CheckListAdapter;
import net.elrenix.core.ui.adapter.ItemDividerDecoration;
import net.elrenix.util.BitmapScaler;
import net.elrenix.util.DisplayUtil;
import net.elrenix.util.ToastUtils;

public class FileViewUtils {
    public static void addDivider(RecyclerView recyclerView) {
        Drawable drawable = ContextCompat
                .getDrawable(recyclerView.getContext(),
                        R.drawable.ic_base_divder);
        // The divider is tinted only when the drawable resolves; a null drawable is still handed
        // to the decoration.
        if (drawable != null)
            drawable.setTint(ContextCompat.getColor(recyclerView.getContext(), R.color.divider_color));

        ItemDividerDecoration decoration = new ItemDividerDecoration(recyclerView.getContext(), RecyclerView.VERTICAL, drawable, 0);
        recyclerView.addItemDecoration(decoration);
    }

    public static FilenameFilter createSuffixFilter() {
        // Matches on the ending of the name alone, so any entry whose name ends with the extension
        // passes.
        return (dir, name) -> name.endsWith(EditorConstants.EXTENSION);
    }

    /**
     * Load preview.
     *
     * @param preview preview ImageView
     * @param title   title TextView
     * @param file    icon
     */
    public static void loadPreview(ImageView preview, TextView title, File file) {
        // A missing file leaves both the preview and the title as they were.
        if (!file.exists()) return;
        if (IconPickerLauncher.isInIconsDir(file)) {
            SvgRequestFactory.svgRequest(preview.getContext())
                    .load(file)
                    .into(preview);
        } else {
            Glide
                    .with(preview.getContext())
                    .asBitmap()
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(
                                @Nullable GlideException e, Object model, Target<Bitmap> target,
                                boolean isFirstResource) {
                            if (e != null) {
                                ToastUtils.showShortToast(
                                        preview.getContext(), "glide load failed:" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(preview);
        }
        title.setText(file.getName());
    }

    /**
     * Copy file into the project's private_app folder.
     * @param context context
     * @param image image
     * @param projectInfo project
     * @param fileName target file name
     */
    public static void copyToPrivateApp(Context context, File image, ProjectInfo projectInfo, String fileName) {
        if (image == null) return;

        // The target is the private_app image entry's path plus the given name. Any file already
        // there is deleted first, so the new copy replaces it.
        File target = new File(projectInfo.getImageFile("private_app").getAbsolutePath() + File.separatorChar + fileName);
        if (target.exists()) target.delete();

        if (IconPickerLauncher.isInIconsDir(image)) {
            // 24 dp converted to pixels, for example 72 when one dp is three pixels, used for both
            // width and height.
            int res = DisplayUtil.dp2px(context, 24.0F);
            BitmapScaler.scale(
                    image,
                    target,
                    res, res
            );
        } else {
            LuaUtil.copyFile(image, target);
        }
    }

    /**
     * Copy file to current project.
     *
     * @param image       image
     * @param projectInfo project
     */
    public static void copyToProject(Context context, File image, ProjectInfo projectInfo) {
        if (image == null) return;

        File target = projectInfo.getImageFile(image.getName());
        // Unlike copyToPrivateApp, an existing file of the same name is kept and nothing is
        // copied.
        if (target.exists()) return;

        if (IconPickerLauncher.isInIconsDir(image)) {
            int res = DisplayUtil.dp2px(context, 24.0F);
            BitmapScaler.scale(
                    image,
                    target,
                    res, res
            );
        } else {
            LuaUtil.copyFile(image, target);
        }
    }

    /**
     * Change delete icon.
     *
     * @param adapter adapter
     * @param imageView delete icon
     */
    public static void setDeleteIcon(CheckListAdapter adapter, ImageView imageView) {
        // Each call flips the adapter between select mode and normal mode and sets the matching
        // icon: leaving select mode shows the sweep icon, and entering it shows the plain delete
        // icon.
        if (adapter.isSelectMode()) {
            imageView.setImageResource(R.drawable.ic_baseline_delete_sweep_24);
            adapter.exitSelectMode();
        } else {
            imageView.setImageResource(R.drawable.ic_delete_24dp);
            adapter.enterSelectMode();
        }
    }
}
