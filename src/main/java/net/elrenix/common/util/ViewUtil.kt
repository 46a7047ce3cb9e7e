/*
 * Small view helpers for visibility, one-side padding, snapshots and finding a text field's
 * layout.
 */
package net.elrenix.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

object ViewUtil {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes no space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setPaddingTop(view: View, top: Int) {
        // Left and right are absolute sides, not start and end.
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun setPaddingBottom(view: View, bottom: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
    }

    /** Draws the view, at its current size, into a new ARGB_8888 bitmap. */
    @JvmStatic
    fun captureBitmap(view: View): Bitmap {
        // Before layout the size is 0, and createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** The TextInputLayout around the edit text; its direct parent is an inner frame. */
    @JvmStatic
    fun getTextInputLayout(editText: TextInputEditText): TextInputLayout {
        var parent = editText.parent
        // The edit text must sit inside a TextInputLayout; otherwise the walk runs past the root
        // and fails.
        while (parent !is TextInputLayout) parent = parent.parent
        return parent
    }
}
