/*
 * Pages left of centre keep full size and slide an extra width per unit of position, so they leave
 * twice as fast; pages to the right shrink about their centre and are pulled back a quarter width
 * per unit.
 */
package net.elrenix.core.ui.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutLeftPageTransformer implements ViewPager.PageTransformer {

    /**
     * 该方法会在滚动事件中被连续调用，所以用新值覆盖旧值就可以了
     *
     * @param position - position = -1 时，view完全位于屏幕左侧，position = 1 时view完全位于屏幕右侧
     *                 - position = 0时，这时view刚好完全展现出来
     */
    @Override
    public void transformPage(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();
        // For position 0.4 the scale is 0.6; abs keeps it positive past 1, e.g. 1.5 gives 0.5.
        final float scale = position < 0 ? 1 : Math.abs(1.0f - position);

        view.setScaleX(Math.min(scale, 1f));
        view.setScaleY(Math.min(scale, 1f));
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        view.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
    }

}
