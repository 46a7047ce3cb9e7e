/*
 * Gives every caller the same fixed paths under the app's cache, external files and files areas.
 * The temp helpers build on the one-argument getTempDir and create their sub dirs as needed; that
 * root itself is not created there.
 */
package net.elrenix.core.util

import android.content.Context
import android.media.MediaScannerConnection
import com.bumptech.glide.Glide
import java.io.File

/**
 * Where the app keeps its files: the temp root (wiped at every start), temp sub dirs, unique temp
 * paths, named dirs in the external files area and single files in the files dir.
 */
object AppFileUtils {
    @JvmStatic
    fun getTempDir(context: Context): File = File(context.cacheDir, "temp")

    /** A created sub dir of the temp root. */
    @JvmStatic
    fun getTempDir(context: Context, name: String): File = File(getTempDir(context), name).apply { mkdirs() }

    /** A new, unique path under the temp root; nothing is created there. */
    @JvmStatic
    fun tempFile(context: Context): File {
        val dir = getTempDir(context).apply { mkdirs() }
        // createTempFile makes a file to reserve a unique name, then delete frees the path,
        // leaving only the name.
        return File.createTempFile("tmp", "", dir).apply { delete() }
    }

    @JvmStatic
    fun createImageFile(context: Context): File = File(getTempDir(context, "images"), "IMG_${System.currentTimeMillis()}.png")

    @JvmStatic
    fun getOutputFile(context: Context): File = File(getTempDir(context, "output"), "icon.png")

    /** A created dir in the app's external files area. */
    @JvmStatic
    fun getDir(context: Context, name: String): File = context.getExternalFilesDir(name)!!

    /** A file in the app's files dir. */
    @JvmStatic
    fun getAppFile(context: Context, name: String): File = File(context.filesDir, name)

    /** Drops the images held in memory, so a replaced image file is loaded again. */
    @JvmStatic
    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
    }

    @JvmStatic
    fun notifyMediaScanner(context: Context) {
        // Only the external files root path is passed to the scan.
        MediaScannerConnection.scanFile(context, arrayOf(context.getExternalFilesDir(null)!!.path), null, null)
    }
}
