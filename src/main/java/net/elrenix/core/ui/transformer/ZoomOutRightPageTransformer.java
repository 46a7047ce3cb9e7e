/*
 * Shrinks pages on the left about their centre as they move off, while pages on the right stay
 * full size and get an extra shift of width times position.
 */
package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutRightPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();
        // Mirror of ZoomOutLeftPageTransformer: right pages keep full size and left pages shrink,
        // e.g. 0.5 at position -0.5.
        final float scale = position > 0 ? 1 : Math.abs(1.0f + position);

        view.setScaleX(Math.min(scale, 1f));
        view.setScaleY(Math.min(scale, 1f));
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        // A left page is pushed right by a quarter width per page, for example 0.125·width at
        // position -0.5.
        view.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
    }
}
