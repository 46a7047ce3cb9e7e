/*
 * Looks up a class by binary name without running its static initializers; only a missing class
 * becomes null.
 */
package net.elrenix.util

object ClassResolver {
    /** The class of that binary name from the app's class loader, not initialized; null when absent. */
    @JvmStatic
    fun resolve(name: String): Class<*>? = try {
        Class.forName(name, false, ClassResolver::class.java.classLoader)
    } catch (e: ClassNotFoundException) {
        null
    }
}
