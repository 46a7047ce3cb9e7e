/*
 * Colour helpers on packed ARGB ints. adjustColor rounds the scaled alpha, so alpha 200 with
 * factor 0.5 gives 100, and the result must stay within 0 to 255 for ColorUtils to accept it.
 */
package net.elrenix.util

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object ColorUtil {
    /** The colour with its alpha scaled by factor (0.5f gives half the opacity). */
    @JvmStatic
    fun adjustColor(color: Int, factor: Float): Int =
        ColorUtils.setAlphaComponent(color, (Color.alpha(color) * factor).roundToInt())

    /** "#AARRGGBB". */
    @JvmStatic
    fun toHex(color: Int): String = String.format("#%08X", color)

    /**
     * Text that parseColor rejects, through either of the two exceptions it raises, reads as
     * invalid.
     */
    @JvmStatic
    fun isValidColor(text: String): Boolean = try {
        Color.parseColor(text)
        true
    } catch (e: IllegalArgumentException) {
        false
    } catch (e: StringIndexOutOfBoundsException) {
        false
    }
}
