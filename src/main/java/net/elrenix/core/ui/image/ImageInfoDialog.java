/*
 * Builds a dialog that shows one image from a URL in a zoomable view, with buttons to show its
 * details, save it and share it. loadImage fetches the bitmap through Glide and keeps it in a
 * field. The info and share buttons show the progress bar and start a ThreadSupport runnable that
 * writes that bitmap to a file once, caches it, and passes the next UI step to support.call; every
 * path ends by hiding the bar. Saving hands a document-creation intent to the fragment with
 * request code 5. show widens the window to fill the screen.
 */
package net.elrenix.core.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.androlua.LuaUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

import net.elrenix.core.R;
import net.elrenix.core.util.ThreadSupport;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.core.util.IntentFactory;
import net.elrenix.util.BitmapSaver;
import net.elrenix.util.DisplayUtil;

class ImageInfoDialog extends AlertDialog.Builder {
    private Activity activity;
    private Fragment fragment;

    private Bitmap bitmap;
    private ImageViewTouch imageView;
    private String imageUrl;
    private ContentLoadingProgressBar progressBar;
    /**
     * Written on the first info or share click that finds a bitmap, then reused by later clicks;
     * stays null while no bitmap has loaded, so the next click tries again.
     */
    private File imageFile;

    /**
     * requireActivity throws if the fragment is not attached, so build this only from an attached
     * fragment; the views exist once the constructor returns, before loadImage is called.
     */
    public ImageInfoDialog(@NonNull Fragment fragment, int themeResId) {
        super(fragment.requireActivity(), themeResId);
        activity = fragment.requireActivity();
        this.fragment = fragment;
        initView();
    }

    /**
     * Called only from the runnables started by the two click handlers; returns null while no
     * bitmap has loaded.
     */
    private File getOrCreateFile() {
        if (imageFile == null) {
            imageFile = saveBitmapToFile();
        }
        return imageFile;
    }

    private void initView() {
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_image_info, null, false);
        setView(rootView);
        imageView = rootView.findViewById(R.id.image);
        // 设置为适应屏幕模式
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        rootView.findViewById(R.id.info).setOnClickListener(this::onInfoClick);
        rootView.findViewById(R.id.save).setOnClickListener(this::onSaveClick);
        rootView.findViewById(R.id.share).setOnClickListener(this::onShareClick);
        progressBar = rootView.findViewById(R.id.progressbar);
    }

    private void shareFile(File file) {
        Intent intent = IntentFactory.createShareIntent(activity, file);
        fragment.startActivity(intent);
        progressBar.hide();
    }

    private void showInfo(String fileSize, String fileMD5) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Gives e.g. "1080x1920" for a bitmap 1080 pixels wide and 1920 high; URL, size,
        // resolution and MD5 fill the image_info string in that order.
        String resolution = String.format("%dx%d", width, height);
        String message = activity.getString(R.string.image_info, imageUrl, fileSize, resolution, fileMD5);
        new MaterialAlertDialogBuilder(activity).setTitle(R.string.title_image_info)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        progressBar.hide();
    }

    private void computeInfo(ThreadSupport support, Object[] args) {
        File file = getOrCreateFile();
        // Without a file there is nothing to measure, so only the progress bar is hidden and no
        // dialog appears.
        if (file == null) { support.call(progressBar::hide); return; }
        String fileSize = Formatter.formatFileSize(activity, file.length());
        String fileMD5 = LuaUtil.getFileMD5(file);
        support.call(() -> showInfo(fileSize, fileMD5));
    }

    private void shareImage(ThreadSupport support, Object[] args) {
        File file = getOrCreateFile();
        if (file == null) { support.call(progressBar::hide); return; }
        support.call(() -> shareFile(file));
    }

    /**
     * Returns null without touching storage when Glide has not yet delivered a bitmap.
     */
    private File saveBitmapToFile() {
        if (bitmap == null) return null;
        File file = AppFileUtils.createImageFile(activity);
        BitmapSaver.save(bitmap, file);
        return file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ContentLoadingProgressBar getProgressBar() {
        return progressBar;
    }

    public void onInfoClick(View v) {
        ThreadSupport support = new ThreadSupport();
        progressBar.show();
        support.setRunnable((threadSupport, args) -> computeInfo(threadSupport, args));
        support.start();
    }

    public void onSaveClick(View v) {
        String fileName = URLUtil.guessFileName(imageUrl, null, null);
        if (fileName == null) fileName = System.currentTimeMillis() + ".jpg";
        Intent intent = IntentFactory.createDocumentIntent("image/*", fileName);
        // Only asks the user for a destination; nothing is written here, and the writing is left
        // to the fragment's handling of request code 5.
        fragment.startActivityForResult(intent, 5);
    }

    public void onShareClick(View v) {
        ThreadSupport support = new ThreadSupport();
        progressBar.show();
        support.setRunnable((threadSupport, args) -> shareImage(threadSupport, args));
        support.start();
    }

    public AlertDialog.Builder loadImage(String url) {
        // A null URL skips loading, leaving imageUrl and bitmap unset.
        if (url == null) return this;
        imageUrl = url;
        Glide.with(activity).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // The bitmap is also kept for info and share; Glide may pass null here, which
                // clears it, so those actions then only hide the progress bar.
                bitmap = resource;
                imageView.setImageBitmap(resource);
            }
        });
        return this;
    }

    @Override
    public AlertDialog show() {
        // The dialog's window exists only after super.show(), so the layout changes below must
        // follow it.
        AlertDialog dialog = super.show();
        Window window = dialog.getWindow();
        DisplayUtil.setTranslucentStatus(window);
        window.setWindowAnimations(android.R.style.Animation_Dialog); // 使用系统对话框进出动画
        WindowManager.LayoutParams params = window.getAttributes();
        // Both dimensions are MATCH_PARENT so the zoomable image fills the screen instead of the
        // default dialog width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }
}
