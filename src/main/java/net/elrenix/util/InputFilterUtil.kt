/*
 * Gives a key listener that accepts only the sixteen hex digits, in either case.
 */
package net.elrenix.util

import android.text.method.DigitsKeyListener
import android.text.method.KeyListener

object InputFilterUtil {
    /** Accepts hex digits only. */
    @JvmStatic
    fun hexFilter(): KeyListener = DigitsKeyListener.getInstance("0123456789abcdefABCDEF")
}
