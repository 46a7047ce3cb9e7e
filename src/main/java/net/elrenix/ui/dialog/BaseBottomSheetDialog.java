/*
 * Bottom-sheet dialog base that records its content view whenever either setContentView overload
 * runs, so show() can clear the background of that view's parent container and applyPeekHeight()
 * can set the sheet's peek height to the full window height. show() needs a content view set
 * first, because it dereferences contentView's parent.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;

import net.elrenix.R;
import net.elrenix.util.DisplayUtil;

public class BaseBottomSheetDialog extends BottomSheetDialog {
    Activity activity;
    private View contentView;

    public BaseBottomSheetDialog(@NonNull Activity activity) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
    }

    public void applyPeekHeight() {
        // requireNonNull throws if the window or the design_bottom_sheet view is absent.
        int height = DisplayUtil.getWindowHeight(Objects.requireNonNull(getWindow()));
        BottomSheetBehavior.from(Objects.requireNonNull(getDelegate().findViewById(R.id.design_bottom_sheet)))
                .setPeekHeight(height);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflated with a null root, so the layout's own root layout params are not resolved
        // against a parent.
        View contentView = activity.getLayoutInflater().inflate(layoutResId, null);
        super.setContentView(this.contentView = contentView);
    }

    @Override
    public void show() {
        super.show();
        // make its background completely transparent
        ((ViewGroup) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }
}
