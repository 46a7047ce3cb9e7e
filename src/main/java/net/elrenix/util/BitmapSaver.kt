/*
 * Bitmap helpers: decode a stream, release the bitmap an ImageView shows, write a PNG file and
 * make a filtered scaled copy.
 */
package net.elrenix.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object BitmapSaver {
    /** Null when the stream holds no readable image. */
    @JvmStatic
    fun decodeStream(stream: InputStream?): Bitmap? = try {
        BitmapFactory.decodeStream(stream)
    } catch (e: Exception) {
        null
    }

    /** Clears the image view and recycles the bitmap it showed. */
    @JvmStatic
    fun recycle(view: ImageView?) {
        // Does nothing for a null view or one not showing a BitmapDrawable. The view is cleared
        // first so it never draws the recycled bitmap.
        val drawable = view?.drawable as? BitmapDrawable ?: return
        view.setImageDrawable(null)
        drawable.bitmap?.recycle()
    }

    /** Writes a PNG, creating the parent directories. */
    @JvmStatic
    fun save(bitmap: Bitmap, file: File): Boolean = try {
        file.parentFile?.mkdirs()
        // Returns what compress reports. use closes the stream, and a file that cannot be opened
        // ends as false.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    } catch (e: IOException) {
        false
    }

    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)
}
