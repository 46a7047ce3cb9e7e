/*
 * Hides a floating action button by sliding it below its own bottom edge when nested content
 * scrolls down, and slides it back when content scrolls up. CoordinatorLayout first asks
 * onStartNestedScroll whether to follow a scroll, and only vertical scrolls are accepted. Each
 * following onNestedScroll is passed to handleNestedScroll, which picks hide or show from the sign
 * of dyConsumed. The hiding and showing flags are set by the animation listeners while an
 * animation runs, so repeated scroll events in one direction do not restart the same animation.
 */
package net.elrenix.core.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabBehavior extends FloatingActionButton.Behavior {

    /**
     * One interpolator is shared by both directions and by every instance; it holds no
     * per-animation state.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True from the start of a hide animation until it ends or is cancelled; handleNestedScroll
     * reads it to avoid starting a second hide. showing plays the same role for show.
     */
    private boolean hiding = false;
    private boolean showing = false;

    /**
     * A behavior named in a layout's app:layout_behavior attribute is created through this
     * (Context, AttributeSet) constructor.
     */
    public FabBehavior(Context context, AttributeSet attrs) {
    }

    /**
     * Animates the button back to translationY 0, its laid-out position, and keeps showing true
     * while the animation runs.
     */
    private void show(final FloatingActionButton button) {
        ViewCompat.animate(button)
                .translationY(0)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        showing = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        showing = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        showing = false;
                    }
                })
                .start();
    }

    private void hide(FloatingActionButton button) {
        // Moves the button down by its height plus its bottom margin, so its top ends at the edge
        // it sits against; for example, a 56 px button with a 16 px margin moves 72 px.
        ViewCompat.animate(button)
                .translationY(button.getHeight() + getMarginBottom(button))
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        hiding = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        hiding = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        hiding = false;
                    }
                })
                .start();
    }

    /**
     * Returns the bottom margin, or 0 when the layout params carry no margins.
     */
    private int getMarginBottom(View view) {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    public void handleNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                 @NonNull View target, int dxConsumed, int dyConsumed,
                                 int dxUnconsumed, int dyUnconsumed, int type,
                                 @NonNull int[] consumed) {
        // The super call runs first, so the standard FloatingActionButton handling still happens
        // before the visibility check.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // Only the consumed vertical distance decides: a positive value hides, a negative one
        // shows, and 0 changes nothing.
        if (dyConsumed > 0 && !hiding) {
            // User scrolled down -> hide the FAB
            hide(child);
        } else if (dyConsumed < 0 && !showing) {
            // User scrolled up -> show the FAB
            show(child);
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                               @NonNull View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // This behavior is only attached to a FloatingActionButton.
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild, @NonNull View target,
                                       int nestedScrollAxes, int type) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    public boolean acceptNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                      @NonNull View directTargetChild, @NonNull View target,
                                      int nestedScrollAxes, int type) {
        // Accepts exactly the vertical axis. A scroll that reports both axes together does not
        // equal SCROLL_AXIS_VERTICAL and is refused. A refused scroll sends no onNestedScroll
        // calls to this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
