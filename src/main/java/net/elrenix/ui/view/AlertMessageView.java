/*
 * Builds a hint box in code. It is a vertical layout holding a row of a tinted icon and a message
 * that fills the width the icon leaves, then a right-aligned borderless button that stays hidden
 * until an action is set. The message comes from android:text in the layout or through
 * getMessageView, and setMessageType picks the icon and tint. setNeverShowAgain ties the button to
 * a saved preference that hides the box for good.
 */
package net.elrenix.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import net.elrenix.R;

/**
 * A hint box: an icon, a message (android:text in a layout) and an optional action button.
 * Message types: 0 info, 1 warning, 2 error.
 */
public class AlertMessageView extends LinearLayout {
    private final ImageView iconView;
    private final TextView messageView;
    private final Button actionButton;

    public AlertMessageView(Context context) {
        this(context, null);
    }

    public AlertMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.alert_message_padding);
        setPadding(padding, padding, padding, padding);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        row.addView(iconView);
        // Width 0 with weight 1 gives the message all the width the icon leaves, so long text
        // wraps instead of pushing the icon out.
        row.addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        actionButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        actionButton.setVisibility(GONE);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        ((LayoutParams) actionButton.getLayoutParams()).gravity = Gravity.END;
        if (attrs != null) {
            // The attribute array asks only for android:text, so it is read at index 0; a layout
            // without it leaves the message empty.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            messageView.setText(a.getText(0));
            a.recycle();
        }
        // Every box starts as an info box until setMessageType is called.
        setMessageType(0);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setMessageType(int type) {
        // Only type 0 gets the info icon, and any other value gets the alert icon. The tint is the
        // error colour for 2, the warning colour for 1 and the info colour for everything else.
        iconView.setImageResource(type == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        iconView.setColorFilter(ContextCompat.getColor(getContext(),
                type == 2 ? R.color.alert_error : type == 1 ? R.color.alert_warning : R.color.alert_info));
    }

    public void setAction(int textRes) {
        actionButton.setText(textRes);
        actionButton.setVisibility(VISIBLE);
    }

    public void setActionClick(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /** Hidden for good once its "don't show again" action was pressed (kept under prefKey). */
    public void setNeverShowAgain(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Once the flag is stored, the box hides and no button is added.
        if (prefs.getBoolean(prefKey, false)) {
            setVisibility(GONE);
            return;
        }
        // Takes over the action button, replacing any text and click listener set before. apply
        // saves the flag asynchronously, so the box hides at once while the preference is written.
        setAction(R.string.never_show_again);
        setActionClick(v -> {
            prefs.edit().putBoolean(prefKey, true).apply();
            setVisibility(GONE);
        });
    }
}
