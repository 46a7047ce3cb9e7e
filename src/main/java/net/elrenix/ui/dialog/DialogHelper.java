/*
 * Static shortcuts over CommonDialog: one shows a message with an OK button that only dismisses,
 * and the other adds a red delete button to an existing dialog.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import net.elrenix.R;

public class DialogHelper {

    public static void showMessageDialog(Activity activity, String title, String message) {
        CommonDialog dialog = new CommonDialog(activity);
        // A null title skips setTitle and leaves the layout's own title text.
        if (title != null) dialog.setTitle(title);
        dialog.setMessageString(message);
        dialog.setPositiveButton(R.string.button_ok, null);
        dialog.show();
    }

    /**
     * Adds a red "delete" button to the dialog's button bar and returns it; the caller sets its
     * click.
     */
    public static View addDeleteButton(Activity activity, CommonDialog dialog) {
        // Styled as a borderless button through the defStyleAttr argument; addButton pins it to
        // the bar's left edge.
        MaterialButton button = new MaterialButton(activity, null, R.attr.borderlessButtonStyle);
        button.setText(R.string.delete);
        button.setTextColor(ContextCompat.getColor(activity, R.color.lightRed));
        dialog.addButton(button);
        return button;
    }

}
