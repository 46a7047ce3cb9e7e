// Stand-in for MagicIndicator (hackware1993): moves a MagicIndicator to a page when no pager drives
// it (e.g. tabs over swapped fragments), sliding there when asked to.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class FragmentContainerHelper {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Only this one indicator is driven, while MagicIndicator's own helper can attach more than
     * one indicator.
     */
    private final MagicIndicator magicIndicator;
    private int lastSelectedIndex = -1;
    private ValueAnimator animator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (lastSelectedIndex == selectedIndex) return;
        if (animator != null) animator.cancel();
        int from = lastSelectedIndex;
        lastSelectedIndex = selectedIndex;
        if (!smooth || from < 0) {
            magicIndicator.onPageSelected(selectedIndex);
            magicIndicator.onPageScrolled(selectedIndex, 0f, 0);
            return;
        }
        magicIndicator.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
        magicIndicator.onPageSelected(selectedIndex);
        animator = ValueAnimator.ofFloat(from, selectedIndex);
        // The slide time is fixed at 150 ms here, while MagicIndicator's helper lets callers set
        // both the duration and the interpolator.
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            int position = (int) value;
            magicIndicator.onPageScrolled(position, value - position, 0);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                magicIndicator.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        });
        animator.start();
    }
}
