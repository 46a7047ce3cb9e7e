/*
 * Offers two image sources, an icon library and the device gallery, from the dialog_image_pick
 * custom layout. A tap launches the matching picker from the fragment when one was given and
 * otherwise from the activity, passes the request code stored for that source, and dismisses the
 * dialog. Request codes are read at tap time and default to 0, so set them before the user can
 * tap.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import net.elrenix.R;
import net.elrenix.picker.IconPickerLauncher;
import net.elrenix.util.MediaPicker;

public class ImagePickerDialog extends CommonDialog {
    private Fragment fragment;
    private int imageRequestCode;
    /**
     * How many images MediaPicker lets the user pick; always 1.
     */
    private int pickCount = 1;
    /**
     * The request code of the icon library; imageRequestCode is the gallery's.
     */
    private int iconRequestCode;

    public ImagePickerDialog(@NonNull Activity activity) {
        super(activity);
        setupButtons();
    }

    public ImagePickerDialog(Fragment fragment) {
        // The fragment is stored, so every launch path checks fragment first.
        super(fragment.requireActivity());
        this.fragment = fragment;
        setupButtons();
    }

    /**
     * The custom layout must be added first so the two lookups find their views; requireNonNull
     * throws if the layout lacks either one.
     */
    private void setupButtons() {
        setCustomLayout(R.layout.dialog_image_pick);
        View library = findViewById(R.id.icon_library);
        View gallery = findViewById(R.id.gallery);
        Objects.requireNonNull(library)
                .setOnClickListener(this::onLibraryClick);
        Objects.requireNonNull(gallery)
                .setOnClickListener(this::onGalleryClick);
    }

    /**
     * The request code is read here at tap time, so setIconRequestCode may be called any time
     * before the tap.
     */
    private void onLibraryClick(View view) {
        IconPickerLauncher launcher;
        if (fragment == null) {
            launcher = IconPickerLauncher.fromActivity(activity);
        } else {
            launcher = IconPickerLauncher.fromFragment(fragment);
        }
        launcher.setRequestCode(getIconRequestCode());
        launcher.start();
        dismiss();
    }

    private void onGalleryClick(View view) {
        if (fragment == null) {
            MediaPicker.pickFromActivity(activity, imageRequestCode, getPickCount());
        } else {
            MediaPicker.pickFromFragment(fragment, imageRequestCode, getPickCount());
        }
        dismiss();
    }

    public int getIconRequestCode() {
        return iconRequestCode;
    }

    public int getPickCount() {
        return pickCount;
    }

    /** The gallery's request code. */
    public ImagePickerDialog setImageRequestCode(int imageRequestCode) {
        this.imageRequestCode = imageRequestCode;
        return this;
    }

    /**
     * Read only when the library option is tapped.
     */
    public ImagePickerDialog setIconRequestCode(int iconRequestCode) {
        this.iconRequestCode = iconRequestCode;
        return this;
    }
}
