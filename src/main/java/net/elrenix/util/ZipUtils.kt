/*
 * Streams the zip entries of an asset to files under destDir, one entry at a time.
 */
package net.elrenix.util

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import net.elrenix.core.util.AssetUtils

object ZipUtils {
    /** Unzips the asset into destDir, keeping the entries' paths. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetZip(assetName: String, destDir: String) {
        ZipInputStream(AssetUtils.open(assetName)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(destDir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    // Entries can arrive without their directory entries, so each file's parent is
                    // made here; "a/b.txt" lands at destDir/a/b.txt.
                    out.parentFile?.mkdirs()
                    // copyTo reads only to the end of the current entry.
                    out.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
