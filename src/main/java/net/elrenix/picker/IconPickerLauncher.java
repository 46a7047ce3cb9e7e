/*
 * Opens the icon library screen for a result and carries the chosen icon file back as an absolute
 * path in an Intent extra. The caller builds a launcher from an Activity or Fragment, sets a
 * request code and calls start. The library side answers with buildResultIntent, and the caller
 * reads that answer with getIconFile.
 */
package net.elrenix.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Objects;

import net.elrenix.devutil.library.IconRepository;
import net.elrenix.devutil.library.IconsLibraryActivity;

/**
 * 打开图标库选择图标，并解析返回的图标文件
 */
public class IconPickerLauncher {

    private Activity activity;
    private Fragment fragment;
    private int requestCode = -1;

    private IconPickerLauncher(Activity activity) {
        this.activity = activity;
    }

    private IconPickerLauncher(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This is a substring test: it is true whenever the icon directory's absolute path appears
     * anywhere in the file's absolute path, not only at its start.
     */
    public static boolean isInIconsDir(File file) {
        return file.getAbsolutePath().contains(IconRepository.getInstance().getIconDir().getAbsolutePath());
    }

    public static Intent buildResultIntent(File iconFile) {
        Intent intent = new Intent();
        intent.putExtra("icon_file_key", iconFile.getAbsolutePath());
        return intent;
    }

    /**
     * Throws NullPointerException when the Intent lacks the extra that buildResultIntent writes
     * under the same key.
     */
    public static File getIconFile(Intent data) {
        return new File(Objects.requireNonNull(data.getStringExtra("icon_file_key")));
    }

    public static IconPickerLauncher fromActivity(Activity activity) {
        return new IconPickerLauncher(activity);
    }

    public static IconPickerLauncher fromFragment(Fragment fragment) {
        return new IconPickerLauncher(fragment);
    }

    public IconPickerLauncher setRequestCode(int code) {
        this.requestCode = code;
        return this;
    }

    /**
     * Does nothing until setRequestCode stores a value other than -1. A Fragment, when given, is
     * used in place of the Activity, so the Fragment receives the result.
     */
    public void start() {
        if (requestCode != -1) {
            if (fragment != null) {
                Intent intent = IconsLibraryActivity.createIntent(fragment.getContext(), true);
                fragment.startActivityForResult(intent, requestCode);
            } else {
                Intent intent = IconsLibraryActivity.createIntent(activity, true);
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
