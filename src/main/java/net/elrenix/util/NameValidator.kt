/*
 * Only the first character counts: "Main" passes, while "main" and empty text fail.
 */
package net.elrenix.util

object NameValidator {
    /** A type name begins with an upper-case letter. */
    @JvmStatic
    fun isValid(name: String): Boolean = name.isNotEmpty() && Character.isUpperCase(name[0])
}
