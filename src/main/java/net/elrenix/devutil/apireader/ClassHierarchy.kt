@file:JvmName("ClassHierarchy")

package net.elrenix.devutil.apireader

/**
 * Get class hierarchy of class.
 *
 * Example:
 * ```
 * Button -> TextView -> View -> Object
 * ```
 *
 * @param targetClass target class
 * @return hierarchy classes
 */
fun hierarchyOf(targetClass: Class<*>): List<Class<*>> {
    val list = mutableListOf<Class<*>>()
    var target: Class<*>? = targetClass
    // Walks superclasses until null; interfaces and Object have no superclass, so for them the
    // list holds only the class itself.
    while (target != null) {
        list.add(target)
        target = target.superclass
    }
    return list
}
