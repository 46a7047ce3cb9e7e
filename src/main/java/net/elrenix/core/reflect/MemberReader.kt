/*
 * Lists public member names by reflection, inherited ones included, for completion; method names
 * are deduplicated so an overloaded method appears once.
 */
package net.elrenix.core.reflect

/** The names of a class's public members, as completion offers them. */
object MemberReader {
    @JvmStatic
    fun getMethodNames(clazz: Class<*>): List<String> = clazz.methods.map { it.name }.distinct()

    /** A constructor is called by the class's simple name. */
    @JvmStatic
    fun getConstructorNames(clazz: Class<*>): List<String> = clazz.constructors.map { clazz.simpleName }.distinct()

    @JvmStatic
    fun getFieldNames(clazz: Class<*>): List<String> = clazz.fields.map { it.name }
}
