/*
 * Opens a full-screen dialog for one image URL and ties it to a headless fragment, found or added
 * under a fixed tag, so the activity result of a save picker comes back here. When that result has
 * request code 5, RESULT_OK and data, the bitmap the dialog holds is written as PNG to the picked
 * URI.
 */
package net.elrenix.core.ui.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import java.io.OutputStream;

import net.elrenix.core.R;
import net.elrenix.core.ui.fragment.ResultCallbackFragment;
import net.elrenix.util.ToastUtils;

/** Shows an image full screen (ImageInfoDialog) and saves it where the user picked. */
public class ImageActionHelper {
    private static final String TAG = "image_action_helper";
    private final AppCompatActivity activity;
    private String imageUrl;

    public ImageActionHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public ImageActionHelper setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /** The dialog starts its save through a headless fragment, whose result (request 5) is written here. */
    public void show() {
        ResultCallbackFragment fragment = (ResultCallbackFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // commitNow adds the fragment at once, so it is attached before the dialog uses it; later
        // calls to show find and reuse it.
        if (fragment == null) {
            fragment = new ResultCallbackFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        }
        ImageInfoDialog dialog = new ImageInfoDialog(fragment, R.style.FullScreenImageDialog);
        // The callback is replaced on each show, so only the latest dialog receives results.
        fragment.setResultCallback((requestCode, resultCode, data) -> {
            if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null && dialog.getBitmap() != null)
                saveImage(dialog.getBitmap(), data.getData(), activity, dialog.getProgressBar());
        });
        dialog.loadImage(imageUrl).show();
    }

    public static void saveImage(Bitmap bitmap, Uri uri, Activity activity, @Nullable ContentLoadingProgressBar progressBar) {
        if (progressBar != null) progressBar.show();
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtils.showShortToastRes(activity, R.string.toast_save_success);
        } catch (Exception e) {
            // Any failure, such as a URI that cannot be opened, is shown to the user as the
            // exception text.
            ToastUtils.showShortToast(activity, e.toString());
        }
        // The progress bar is hidden on both paths; the whole save runs on the calling thread.
        if (progressBar != null) progressBar.hide();
    }
}
