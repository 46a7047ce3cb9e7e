/*
 * Text-entry dialog. The constructor builds a TextInputLayout holding a plain-text
 * TextInputEditText, inserts it with setView and sets a default title, and on show it focuses the
 * field and raises the soft keyboard. The positive-button overloads wrap an InputCallback so that
 * it receives the field's text at click time, after which CommonDialog dismisses the dialog.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.elrenix.R;
import net.elrenix.util.DisplayUtil;

public class InputDialog extends CommonDialog {
    private TextInputEditText editText;
    private TextInputLayout inputLayout;

    public InputDialog(@NonNull Activity activity) {
        super(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayout = new TextInputLayout(activity);
        inputLayout.setLayoutParams(params);
        // Side padding comes from dialog_padding and bottom padding from small_padding; the top is
        // zero.
        int padding =
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        inputLayout.setPadding(padding, 0, padding,
                activity.getResources().getDimensionPixelOffset(R.dimen.small_padding));
        setView(inputLayout);
        editText = new TextInputEditText(activity);
        // TYPE_CLASS_TEXT alone means plain text with no multi-line flag or other variation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputLayout.addView(editText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A dialog holds one show listener, so a caller's own setOnShowListener replaces this
        // keyboard focus.
        setOnShowListener(di -> focusInput(activity, di));
        setTitleRes(R.string.title_text_enter);
    }

    private void focusInput(Activity activity, DialogInterface di) {
        DisplayUtil.showSoftInput(activity, getWindow(), editText);
    }

    /**
     * A null callback does nothing; dismissal still follows in CommonDialog's positive click.
     */
    private void onInputConfirmed(InputCallback callback, DialogInterface di, int which) {
        if (callback != null) {
            callback.onInput(this, getInputText());
        }
    }

    public TextInputEditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public InputDialog setHintText(String text) {
        inputLayout.setHint(text);
        return this;
    }

    public InputDialog setPositiveButton(int text, InputCallback listener) {
        return setPositiveButton(activity.getString(text), listener);
    }

    public InputDialog setPositiveButton(String text, InputCallback listener) {
        super.setPositiveButton(text, (di, i) -> onInputConfirmed(listener, di, i));
        return this;
    }

    public InputDialog setConfirmButton(int text, InputCallback listener) {
        return setPositiveButton(text, listener);
    }

    /**
     * Null leaves the field unchanged; otherwise the cursor moves to the end, so "abc" puts it at
     * 3.
     */
    public InputDialog setInputText(String text) {
        if (text == null) return this;
        editText.setText(text);
        editText.setSelection(text.length());
        return this;
    }

    /**
     * Receives the dialog and the text as it was when the positive button was clicked.
     */
    public interface InputCallback {
        void onInput(Dialog dialog, String text);
    }
}
