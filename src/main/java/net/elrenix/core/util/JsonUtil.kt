/*
 * Tells whether a text is neither null nor empty; blank text counts as not empty.
 */
package net.elrenix.core.util

object JsonUtil {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
