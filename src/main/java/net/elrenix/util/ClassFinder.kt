/*
 * Searches the class names from ClassIndex by simple name and memoizes each answer per query
 * string. findMethods and findMembers run every matching name through MemberReader, and
 * resolveClassName narrows a typed name to one that has matches. Keyword type names such as int
 * are mapped to wrapper classes before ClassResolver is asked. Cache entries are never removed, so
 * each answer reflects the index when the query was first asked. A single shared instance comes
 * from getInstance.
 */
package net.elrenix.util

import net.elrenix.core.reflect.MemberReader
import net.elrenix.devutil.apireader.ClassFilter
import org.apache.commons.lang3.StringUtils

class ClassFinder {
    /**
     * Each cache is keyed by the query exactly as passed in.
     */
    private val classNameCache: HashMap<String, List<String>> = HashMap<String, List<String>>()
    private val methodCache: HashMap<String, List<String>> = HashMap<String, List<String>>()
    private val memberCache: HashMap<String, List<String>> = HashMap<String, List<String>>()
    /**
     * javaObjectType gives the boxed class, so "int" maps to java.lang.Integer, not the primitive
     * int.
     */
    private val primitiveTypes: HashMap<String, Class<*>> = HashMap<String, Class<*>>()

    init {
        primitiveTypes.put("boolean", Boolean::class.javaObjectType)
        primitiveTypes.put("double", Double::class.javaObjectType)
        primitiveTypes.put("int", Int::class.javaObjectType)
        primitiveTypes.put("long", Long::class.javaObjectType)
        primitiveTypes.put("float", Float::class.javaObjectType)
        primitiveTypes.put("String", String::class.java)
        primitiveTypes.put("byte", Byte::class.javaObjectType)
    }

    val allClassNames: Array<String>
        get() {
            return ClassIndex.getInstance().getClassNames()
        }

    fun findClassNames(name: String): List<String> {
        if (classNameCache.containsKey(name)) {
            return classNameCache.get(name)!!
        }
        val list: MutableList<String> = ArrayList<String>()
        val names: Array<String> = allClassNames
        for (className in names) {
            // Both checks match at the start of a name segment: "View" matches android.view.View,
            // android.view.ViewGroup and any nested class whose own name starts with "View".
            if (className.contains("." + name) || className.contains("$" + name)) {
                list.add(className)
            }
        }
        // Empty results are cached too, so a miss is not scanned again.
        classNameCache.put(name, list)
        return list
    }

    fun findClasses(classFilter: ClassFilter?): List<Class<*>> {
        val list = ArrayList<Class<*>>()
        val names: Array<String> = allClassNames

        // A failure outside the per-class guard, such as one thrown by the filter, ends the scan
        // and returns the classes gathered so far.
        runCatching {
            for (className in names) {
                val clazz = runCatching { ClassResolver.resolve(className) }.getOrNull()
                if (clazz != null) {
                    // With a null filter, no class is added and the list stays empty.
                    if (classFilter != null && classFilter.matches(clazz)) {
                        list.add(clazz)
                    }
                }
            }
        }

        return list
    }

    /**
     * A class that fails to load or to list its methods is skipped rather than ending the scan.
     */
    fun findMethods(className: String): List<String> {
        if (methodCache.containsKey(className)) {
            return methodCache.get(className)!!
        }
        val list = ArrayList<String>()
        try {
            for (name in this.findClassNames(className)) {
                runCatching {
                    val clazz = Class.forName(name)
                    val methods = MemberReader.getMethodNames(clazz)
                    if (methods != null && !methods.isEmpty()) {
                        list.addAll(methods)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Failures inside the loop leave the list partial, and that partial list is cached.
        methodCache.put(className, list)
        return list
    }

    fun findMembers(className: String): List<String> {
        if (memberCache.containsKey(className)) {
            return memberCache.get(className)!!
        }
        val list = ArrayList<String>()
        try {
            for (name in this.findClassNames(className)) {
                // loadClass also maps keyword type names; a class that fails to load is skipped.
                val clazz = runCatching { loadClass(name) }.getOrNull()
                if (clazz != null) {
                    val constructors = MemberReader.getConstructorNames(clazz)
                    if (constructors != null && !constructors.isEmpty()) {
                        for (info in constructors) {
                            // The list holds no duplicates across all matched classes and keeps
                            // first-seen order, with constructors before fields.
                            if (!list.contains(info)) {
                                list.add(info)
                            }
                        }
                    }
                    val fields = MemberReader.getFieldNames(clazz)
                    if (fields != null && !fields.isEmpty()) {
                        for (info in fields) {
                            if (!list.contains(info)) {
                                list.add(info)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        memberCache.put(className, list)
        return list
    }

    fun resolveClassName(className: String): String {
        var name = className
        // When NameValidator rejects the name, its first letter is upper-cased, so "button"
        // becomes "Button" before searching.
        if (!NameValidator.isValid(className)) {
            name = StringUtils.capitalize(className)
        }
        val classNames: List<String> = findClassNames(name)
        if (!classNames.isEmpty()) {
            // The result is the short name that matched, not a full class name.
            return name
        }
        // Try the suffixes that start at each upper-case letter
        try {
            // start is the index of c. For "MyTextView", the suffix at 0 is the whole name again,
            // then at 2 "TextView" is tried. If no suffix matches, the name is returned as it
            // stands after any capitalizing.
            var start = 0
            for (c in name.toCharArray()) {
                if (Character.isUpperCase(c)) {
                    val sub = name.substring(start)
                    if (!findClassNames(sub).isEmpty()) {
                        name = sub
                        break
                    }
                }
                start++
            }
        } catch (e: Exception) {
        }
        return name
    }

    fun loadClass(name: String): Class<*>? {
        return if (primitiveTypes.containsKey(name)) primitiveTypes.get(name) else ClassResolver.resolve(name)
    }

    companion object {
        /**
         * Created lazily on the first getInstance call and reused after that.
         */
        private var instance: ClassFinder? = null

        @JvmStatic
        fun getInstance(): ClassFinder {
            if (instance == null) {
                instance = ClassFinder()
            }
            return instance!!
        }
    }
}
