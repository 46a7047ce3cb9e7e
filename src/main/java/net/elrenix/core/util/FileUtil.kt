/*
 * Reads and writes a whole file as text, using Kotlin's UTF-8 default.
 */
package net.elrenix.core.util

import java.io.File

object FileUtil {
    @JvmStatic
    fun read(file: File): String = file.readText()

    @JvmStatic
    fun write(file: File, text: String) {
        file.writeText(text)
    }
}
