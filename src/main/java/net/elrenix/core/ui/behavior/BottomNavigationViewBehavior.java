package net.elrenix.core.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 结合 AppBarLayout，实现底部导航栏的自动显现和消失
 */
public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Pixels added to the translation only while the app bar is offset; zero disables it.
     */
    private int extraOffset = 0;

    public BottomNavigationViewBehavior() {
    }

    public BottomNavigationViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setExtraOffset(int offset) {
        extraOffset = offset;
    }

    /**
     * 仅依赖于 AppBarLayout
     *
     * @param parent     坐标布局
     * @param child      BottomNavigationView
     * @param dependency {@link com.google.android.material.appbar.AppBarLayout}
     * @return dependency 是否为 AppBarLayout
     */
    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * 跟随 AppBarLayout 的偏移平移此视图
     *
     * @param parent              CoordinatorLayout
     * @param view                BottomNavigationView
     * @param dependency          AppBarLayout
     * @return 始终返回 false
     */
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View view, View dependency) {
        // 获取dependency（即AppBarLayout）的LayoutParams
        CoordinatorLayout.LayoutParams appBarLp = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        // 获取到appBarLayout非固定区域滚动了的距离
        int offset = ((AppBarLayout.Behavior) appBarLp.getBehavior()).getTopAndBottomOffset();
        // The child moves in proportion to how far the app bar has scrolled: with a 56 px bar, a
        // 112 px app bar and an offset of -56, it moves down by 28 px. The multiplication happens
        // before the integer division, so fractions are truncated only once. An empty app bar (a
        // page without toolbar or tabs) cannot scroll, so the child stays in place.
        int originOffset = dependency.getMeasuredHeight() == 0 ? 0 : (int) -(view.getMeasuredHeight() * offset / dependency.getMeasuredHeight());
        // The extra offset is added only while the app bar is scrolled, so a resting bar (offset
        // 0) always leaves the child at translation 0.
        float finalOffset = offset == 0 || extraOffset == 0 ? originOffset : originOffset + extraOffset;
        // 通过setTranslationY方法改变此view的y轴偏移位置。
        ViewCompat.setTranslationY(view, finalOffset);
        // Returning false tells CoordinatorLayout that the child's size and position were not
        // changed; only its translation moved.
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Pins the child to the bottom of the parent by giving it a top margin equal to the
        // leftover height; this runs before the base layout so that the margin is applied.
        p.topMargin = parent.getMeasuredHeight() - child.getMeasuredHeight();

        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
