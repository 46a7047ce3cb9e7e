/*
 * Gallery picks go through Matisse with images only and a cap on the selection, and the result
 * comes back to the caller's onActivityResult under its request code. crop runs synchronously on
 * the calling thread, then calls the fragment's onActivityResult itself with REQUEST_CROP and an
 * empty intent.
 */
package net.elrenix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks images from the gallery (the result is read with Matisse.obtainPathResult) and crops a
 * picked image to an aspect ratio.
 */
public class MediaPicker {
    /** The request code a finished crop is reported with. */
    public static final int REQUEST_CROP = 69;

    public static void pickFromActivity(Activity activity, int requestCode, int count) {
        Matisse.from(activity).choose(MimeType.ofImage()).maxSelectable(count).forResult(requestCode);
    }

    public static void pickFromFragment(Fragment fragment, int requestCode, int count) {
        Matisse.from(fragment).choose(MimeType.ofImage()).maxSelectable(count).forResult(requestCode);
    }

    /**
     * Writes the centre of src, cut to aspectX:aspectY, to dest as PNG and reports REQUEST_CROP
     * to the fragment; nothing is reported when the image cannot be read or written.
     */
    @SuppressWarnings("deprecation")
    public static void crop(Fragment fragment, File src, File dest, int aspectX, int aspectY) {
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
        if (bitmap == null) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // This is the largest box of the right aspect inside the image, with integer division:
        // 4000x3000 at 1:1 gives 3000x3000 at x 500, y 0, and 1000x1000 at 16:9 gives 1000x562 at
        // y 219.
        int cw = Math.min(w, h * aspectX / aspectY), ch = Math.min(h, w * aspectY / aspectX);
        // Math.max keeps each side at least 1 px when the division rounds it down to 0.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
        // The parent directory must exist before FileOutputStream can create dest.
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        fragment.onActivityResult(REQUEST_CROP, Activity.RESULT_OK, new Intent());
    }
}
