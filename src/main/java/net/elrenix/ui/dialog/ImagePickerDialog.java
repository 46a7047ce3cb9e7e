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
    private Activity activity3;
    private Fragment fragment;
    private int requestCode;
    /**
     * How many images MediaPicker lets the user pick; always 1.
     */
    private int pickType = 1;
    /**
     * The request code of the icon library (set through setMaxCount); requestCode is the gallery's.
     */
    private int iconRequestCode;

    public ImagePickerDialog(@NonNull Activity activity) {
        super(activity);
        activity3 = activity;
        setupButtons();
    }

    public ImagePickerDialog(Fragment fragment) {
        // Only the fragment is stored, so every launch path checks fragment first. activity3 stays
        // null in this constructor.
        super(fragment.requireActivity());
        this.fragment = fragment;
        setupButtons();
    }

    private void setupButtons() {
        // The picker layout is added into the content area before the lookups, so both ids must
        // exist in it or requireNonNull throws.
        setCustomLayout(R.layout.dialog_image_pick);
        View library = findViewById(R.id.icon_library);
        View gallery = findViewById(R.id.gallery);
        Objects.requireNonNull(library)
                .setOnClickListener(this::onLibraryClick);
        Objects.requireNonNull(gallery)
                .setOnClickListener(this::onGalleryClick);
    }

    private void onLibraryClick(View view) {
        IconPickerLauncher launcher;
        if (fragment == null) {
            launcher = IconPickerLauncher.fromActivity(activity3);
        } else {
            launcher = IconPickerLauncher.fromFragment(fragment);
        }
        launcher.setRequestCode(getMaxCount());
        launcher.start();
        // Dismissing after starting the picker keeps the dialog from staying under the result
        // screen.
        dismiss();
    }

    private void onGalleryClick(View view) {
        if (fragment == null) {
            MediaPicker.pickFromActivity(activity3, requestCode, getPickType());
        } else {
            MediaPicker.pickFromFragment(fragment, requestCode, getPickType());
        }
        dismiss();
    }

    public int getMaxCount() {
        return iconRequestCode;
    }

    public int getPickType() {
        return pickType;
    }

    public ImagePickerDialog setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImagePickerDialog setMaxCount(int iconRequestCode) {
        this.iconRequestCode = iconRequestCode;
        return this;
    }

    public ImagePickerDialog setIconRequestCode(int code) {
        return setMaxCount(code);
    }

    public ImagePickerDialog setImageRequestCode(int code) {
        return setRequestCode(code);
    }

    /** The gallery's request code, as setRequestCode. */
    public ImagePickerDialog setPickType(int code) {
        return setRequestCode(code);
    }
}
