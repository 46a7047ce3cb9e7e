/*
 * Accepts only directories, so module and project folder scans skip plain files.
 */
package net.elrenix.editor.ui.fragment.module

import java.io.File
import java.io.FileFilter

internal object ProjectDirectoryFilter : FileFilter {
    override fun accept(pathname: File): Boolean {
        return pathname.isDirectory
    }
}
