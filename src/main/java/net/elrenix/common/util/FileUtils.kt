/*
 * Plain java.io helpers for building, creating, listing and deleting files; failures surface only
 * as whatever the underlying calls throw, and boolean results are ignored.
 */
package net.elrenix.common.util

import java.io.File
import java.io.FileFilter

/**
 * Small file helpers shared by the app. Directory walks return regular files only.
 */
object FileUtils {
    @JvmStatic
    fun child(dir: File, name: String): File = File(dir, name)

    @JvmStatic
    fun exists(file: File?): Boolean = file != null && file.exists()

    @JvmStatic
    fun toFile(path: String): File = File(path)

    /** Creates the parent directories and the empty file if it is missing. */
    @JvmStatic
    fun createFile(path: String): File {
        val file = File(path)
        // A bare name has no parent, so no directory is created; an existing file is left as it
        // is.
        file.parentFile?.mkdirs()
        file.createNewFile()
        return file
    }

    @JvmStatic
    fun ensureDir(dir: File): File {
        dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun getFileName(file: File): String = file.name

    /** Walks into the directories the filter accepts and returns the accepted regular files. */
    @JvmStatic
    fun collectFiles(root: File, filter: FileFilter): List<File> {
        val result = ArrayList<File>()
        // listFiles gives null for a missing or unreadable directory, which yields nothing. The
        // filter is applied to directories too, so rejecting one skips its whole subtree.
        root.listFiles(filter)?.forEach {
            if (it.isDirectory) result.addAll(collectFiles(it, filter)) else if (it.isFile) result.add(it)
        }
        return result
    }

    /** Every regular file under dir; empty when dir is missing. */
    @JvmStatic
    fun listFiles(dir: File): List<File> = collectFiles(dir) { true }

    /** Deletes each listed File (or path), directories with their content. */
    @JvmStatic
    fun deleteAll(list: List<*>) {
        for (item in list) {
            // Elements that are neither File nor String are skipped, and a failed delete does not
            // stop the rest.
            when (item) {
                is File -> item.deleteRecursively()
                is String -> File(item).deleteRecursively()
            }
        }
    }
}
