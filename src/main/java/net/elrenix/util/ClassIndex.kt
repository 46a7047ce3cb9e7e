/*
 * Hands every caller one shared instance, whose only job is to return ClassNameList.classNames.
 */
package net.elrenix.util

/** The index of class names the API reader and the editor search: the names of ClassNameList. */
class ClassIndex private constructor() {
    fun getClassNames(): Array<String> = ClassNameList.classNames

    companion object {
        private val INSTANCE = ClassIndex()

        @JvmStatic
        fun getInstance(): ClassIndex = INSTANCE
    }
}
