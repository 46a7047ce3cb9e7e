/*
 * Stateless conversions and view helpers over Android resources and windows. The dp overloads meet
 * in one private function that hands the density to TypedValue and truncates the result, and the
 * two ripple getters share one theme lookup.
 */
package net.elrenix.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * Display helpers: dp conversion, the soft keyboard, tints, ripples and window flags.
 */
object DisplayUtil {
    /** dp to px with the system density, for callers that hold no context. */
    @JvmStatic
    fun dp2px(dp: Number): Int = dp2px(Resources.getSystem(), dp)

    /**
     * Uses the density of the given context's resources rather than the system's.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int = dp2px(context.resources, dp)

    /**
     * applyDimension returns a float and toInt truncates it: 3 dp at density 1.5 is 4.5 px, which
     * gives 4.
     */
    private fun dp2px(res: Resources, dp: Number): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), res.displayMetrics).toInt()

    /**
     * Taken from the resources' display metrics, not from the window's own layout.
     */
    @JvmStatic
    fun getWindowHeight(window: Window): Int = window.context.resources.displayMetrics.heightPixels

    /** Focuses the view and shows the keyboard for it, also when the window is a dialog's. */
    @JvmStatic
    fun showSoftInput(context: Context, window: Window?, view: View) {
        // Focus comes first, because the input method shows for the view that holds focus.
        view.requestFocus()
        // For a dialog, the window's mode asks for the keyboard whenever that window gains focus;
        // a null window skips this step.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun tintList(color: Int): ColorStateList = ColorStateList.valueOf(color)

    @JvmStatic
    fun getRippleDrawable(context: Context): Drawable? =
        resolveDrawable(context, androidx.appcompat.R.attr.selectableItemBackground)

    @JvmStatic
    fun getRippleBorderlessDrawable(context: Context): Drawable? =
        resolveDrawable(context, androidx.appcompat.R.attr.selectableItemBackgroundBorderless)

    @JvmStatic
    fun setTranslucentStatus(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    private fun resolveDrawable(context: Context, attr: Int): Drawable? {
        val value = TypedValue()
        // resolveRefs set to true follows theme references down to the drawable's resource id.
        context.theme.resolveAttribute(attr, value, true)
        return ContextCompat.getDrawable(context, value.resourceId)
    }
}
