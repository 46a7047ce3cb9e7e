/*
 * Keeps only ASCII letters, so "a1-B é" becomes "aB".
 */
package net.elrenix.util

object TextUtils {
    /** Only the ASCII letters of the text, in order. */
    @JvmStatic
    fun matchEnglish(text: String): String = text.filter { it in 'a'..'z' || it in 'A'..'Z' }
}
