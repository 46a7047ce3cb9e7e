package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            //Use the default slide transition when moving to the left page

            view.setAlpha(1);
            // Resets the translation and scale this view may have received while it was in (0,1].
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]

            view.setAlpha(1 - position);
            // Shifting left by pageWidth·position cancels the pager's slide, so the page fades and
            // shrinks in place.
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between 0.75 and 1)
            float scaleFactor = 0.75f
                    + (1 - 0.75f) * (1 - Math.abs(position));
            // Scale runs from 1 at position 0 to 0.75 at 1. Position 0.5 gives 0.875.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
