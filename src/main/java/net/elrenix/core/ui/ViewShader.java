/*
 * Keeps the theme's primary and accent colours and gives a drawer row one of two looks each time
 * it is bound. Every call sets background, text colour and icon tint, so a recycled row never
 * keeps the previous item's look.
 */
package net.elrenix.core.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Colours a checked drawer item from the theme: primary text and icon on a faint accent background. */
public class ViewShader {
    private final int colorPrimary;
    private final int colorAccent;

    public ViewShader(int colorPrimary, int colorAccent) {
        this.colorPrimary = colorPrimary;
        this.colorAccent = colorAccent;
    }

    public void shade(View itemView, TextView title, ImageView icon, boolean checked, int textColor, int iconTint) {
        // Alpha 0x1f out of 255 is about 12 percent over the accent's own RGB; an unchecked row
        // loses any background.
        itemView.setBackground(checked ? new ColorDrawable(Color.argb(0x1f, Color.red(colorAccent), Color.green(colorAccent), Color.blue(colorAccent))) : null);
        title.setTextColor(checked ? colorPrimary : textColor);
        icon.setImageTintList(ColorStateList.valueOf(checked ? colorPrimary : iconTint));
    }
}
