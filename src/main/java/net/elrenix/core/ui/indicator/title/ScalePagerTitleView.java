/*
 * Title view for a pager indicator that, on top of its parent's colour change, scales the text
 * between minScale and full size as its page becomes or stops being selected.
 */
package net.elrenix.core.ui.indicator.title;

import android.content.Context;

/**
 * 文字缩放的标题视图
 */
public class ScalePagerTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView {

    private float minScale = 0.9f;

    public ScalePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Grows linearly from minScale to 1; with minScale 0.9 and enterPercent 0.5 the scale is
        // 0.95.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * The new value applies from the next onEnter or onLeave call; the current scale is not
     * changed.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
