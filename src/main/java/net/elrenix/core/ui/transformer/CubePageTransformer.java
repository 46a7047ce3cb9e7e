/*
 * Pages left of centre pivot on their right edge, the others on their left, turning 90 degrees per
 * unit of position.
 */
package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }
}
