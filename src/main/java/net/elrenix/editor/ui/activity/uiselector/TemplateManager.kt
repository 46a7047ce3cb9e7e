/*
 * Gives one shared access point for the unpacked page templates: the folder they live in, the
 * template folders sorted by name, and whether the stored template version differs from VERSION.
 */
package net.elrenix.editor.ui.activity.uiselector

import com.androlua.LuaApplication
import java.io.File

/** The page templates unpacked from templates.zip (one folder each) and the version of that copy. */
class TemplateManager private constructor() {
    val libraryDir: File
        get() = LuaApplication.getInstance().getExternalFilesDir("templates")!!

    /** The template folders, by name. */
    val templates: List<File>
        get() = libraryDir.listFiles(File::isDirectory)?.sortedBy { it.name }.orEmpty()

    fun needsUpdate(): Boolean =
        (LuaApplication.getInstance().getSharedData(VERSION_KEY, 0) as? Number)?.toInt() != VERSION

    companion object {
        const val VERSION_KEY = "template_library_version"
        const val VERSION = 5
        private val instance = TemplateManager()

        @JvmStatic
        fun getInstance(): TemplateManager = instance
    }
}
