/*
 * Slides the attached view down by its own height when nested content scrolls with positive dy,
 * and back up when dy is negative. Only vertical nested scrolls are accepted. Each direction
 * builds one 200 ms translationY animator on first use and then reuses it. An animator starts only
 * when it is idle and the view sits fully at the opposite end, so repeated scroll events while it
 * runs start nothing new.
 */
package net.elrenix.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class BottomNavigationBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        if (dy > 0) {
            if (hideAnimator == null) {
                // The height is read once, when the animator is built, so a later change in the
                // view's height does not change how far it slides.
                hideAnimator = ObjectAnimator.ofFloat(child, "translationY", 0f, child.getHeight().toFloat())
                hideAnimator?.setDuration(200)
            }
            if (!hideAnimator!!.isRunning() && child.getTranslationY() <= 0) {
                hideAnimator!!.start()
            }
        } else if (dy < 0) {
            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(child, "translationY", child.getHeight().toFloat(), 0f)
                showAnimator?.setDuration(200)
            }
            if (!showAnimator!!.isRunning() && child.getTranslationY() >= child.getHeight()) {
                showAnimator!!.start()
            }
        }
    }
}
