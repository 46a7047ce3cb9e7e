/*
 * Swings each page about its top centre by -15 degrees per unit of position, e.g. position 1 gives
 * -15, with translation reset.
 */
package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0f);
        view.setTranslationX(0f);
        view.setRotation(-15f * position);


    }
}
