/*
 * Swings each page about its bottom centre; the angle is 18.75 degrees per unit of position, since
 * -15 times -1.25 is 18.75.
 */
package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateUpPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(-15.0f * position * -1.25f);
    }
}
