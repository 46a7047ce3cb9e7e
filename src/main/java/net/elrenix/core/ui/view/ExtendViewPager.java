/*
 * When input is off, both intercept and touch return false, so the pager neither starts a drag nor
 * takes over touches, and child views still get them.
 */
package net.elrenix.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off (viewPager.userInputEnabled of view.json). */
public class ExtendViewPager extends ViewPager {
    /**
     * Starts enabled, so swiping works until it is turned off.
     */
    private boolean userInputEnabled = true;

    public ExtendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return userInputEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return userInputEnabled && super.onTouchEvent(ev);
    }
}
