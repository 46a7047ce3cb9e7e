/*
 * A test on a Class, implemented by ApiFragment's menu and search filters.
 */
package net.elrenix.devutil.apireader

interface ClassFilter {
    fun matches(clazz: Class<*>): Boolean
}
