package net.elrenix.ui.dialog;

import android.app.Activity;

import net.elrenix.R;

public class DialogHelper {

    public static void showMessageDialog(Activity activity, String title, String message) {
        CommonDialog dialog = new CommonDialog(activity);
        if (title != null) dialog.setTitle(title);
        dialog.setMessageString(message);
        // A null listener is fine here, because the button then only dismisses the dialog.
        dialog.setPositiveButton(R.string.button_ok, null);
        dialog.show();
    }

}
