/*
 * Each page is shifted vertically and faded by its offset from the centre.
 */
package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Pages move in alternately from above and below while they slide in. */
public class AlternatePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // The shift is half the page height times position, a quarter height at 0.5 or -0.5; alpha
        // falls linearly to 0 at ±1, so it is 0.5 at ±0.5.
        view.setTranslationY(position * view.getHeight() * 0.5f * (position < 0 ? 1 : -1));
        view.setAlpha(1f - Math.min(1f, Math.abs(position)));
    }
}
