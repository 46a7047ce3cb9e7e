/*
 * Integer picker built from a custom SeekBar plus minus and plus buttons in the
 * dialog_number_select layout, with the current value shown in a text view placed in the button
 * bar. Any progress change, whether from dragging or from setValue, refreshes that text through
 * textFormat, and setMinValue also refreshes it explicitly. The NumberCallback overloads read the
 * value when the positive button is clicked.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.elrenix.R;
import net.elrenix.ui.view.SeekBar;

public class NumberSelectDialog extends CommonDialog {
    private SeekBar seekBar;
    private View lessButton;
    private View addButton;
    private AppCompatTextView valueText;
    private int textFormat = R.string.number_text;

    public NumberSelectDialog(@NonNull Activity activity) {
        super(activity);
        setTitleRes(R.string.number_select);
        setCustomLayout(R.layout.dialog_number_select);
        setupValueText(activity);
        seekBar = findViewById(R.id.seek_bar);
        lessButton = findViewById(R.id.less);
        addButton = findViewById(R.id.add);
        // Typed with the platform's OnSeekBarChangeListener; only onProgressChanged is used, and
        // it refreshes the text whether or not the user moved the bar.
        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                updateText();
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            }
        });
        lessButton.setOnClickListener(this::onStepClick);
        addButton.setOnClickListener(this::onStepClick);
        // First fill of the text, since the listener only fires on later changes; it must come
        // after seekBar is assigned because getValue reads it.
        updateText();
    }

    /**
     * addButton gives the text view ConstraintLayout params pinned to the bar's left, top and
     * bottom, so the cast holds. Adding rightToLeft of positive_btn with width 0 stretches it from
     * the left edge to the positive button, and a single line with end ellipsis keeps long text
     * inside that space.
     */
    private void setupValueText(Activity activity) {
        valueText = new AppCompatTextView(activity);
        valueText.setTextAppearance(activity, R.style.TitleStyle);
        addButton(valueText);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                valueText.getLayoutParams();
        layoutParams.rightToLeft = R.id.positive_btn;
        layoutParams.width = 0;
        layoutParams.rightMargin =
                getContext().getResources().getDimensionPixelOffset(R.dimen.small_padding);
        valueText.setLayoutParams(layoutParams);
        valueText.setSingleLine();
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        valueText.setGravity(Gravity.START);
    }

    private void onNumberConfirmed(NumberCallback listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNumberSelected(this, getValue());
        }
    }

    public int getValue() {
        return seekBar.getValue();
    }

    /**
     * The minus button subtracts 1 and any other view adds 1, so value 5 becomes 4 or 6; any
     * clamping is left to SeekBar.setValue.
     */
    public void onStepClick(View view) {
        seekBar.setValue(seekBar.getValue() + (view.equals(lessButton) ? -1 : 1));
    }

    public void setMaxValue(int max) {
        seekBar.setMaxValue(max);
    }

    public void setMinValue(int min) {
        seekBar.setMinValue(min);
        updateText();
    }

    /**
     * Negative ids are ignored; the new format shows only at the next updateText.
     */
    public void setTextFormat(int format) {
        if (format < 0) {
            return;
        }
        textFormat = format;
    }

    /**
     * Returns CommonDialog, so further chained calls use CommonDialog's methods.
     */
    public CommonDialog setPositiveButton(int textResId, NumberCallback listener) {
        super.setPositiveButton(textResId, (dialog, which) ->
                onNumberConfirmed(listener, dialog, which));
        return this;
    }

    public CommonDialog setConfirmButton(int textResId, NumberCallback listener) {
        return setPositiveButton(textResId, listener);
    }

    public void setValue(int value) {
        seekBar.setValue(value);
    }

    public void updateText() {
        // textFormat is a string resource with one format argument; a format of "%d px" would turn
        // value 12 into "12 px".
        valueText.setText(getContext().getString(textFormat, getValue()));
    }

    public interface NumberCallback {
        void onNumberSelected(NumberSelectDialog dialog, int value);
    }
}
