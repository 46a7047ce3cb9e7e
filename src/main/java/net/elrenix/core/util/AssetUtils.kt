/*
 * Reads files packed in the app's assets through the application's AssetManager and copies whole
 * asset folders to disk. Every path is normalised first, so callers may pass it with or without a
 * leading "assets/" and with stray slashes. The copy recurses: an entry whose own listing is empty
 * is streamed out as a file, and any other entry is copied as a subfolder under the same name.
 */
package net.elrenix.core.util

import com.androlua.LuaApplication
import java.io.File
import java.io.IOException
import java.io.InputStream

object AssetUtils {
    /** Asset paths are read with or without the leading "assets/". */
    private fun assetPath(path: String): String = path.removePrefix("assets/").trim('/')

    @JvmStatic
    @Throws(IOException::class)
    fun open(path: String): InputStream = LuaApplication.getInstance().assets.open(assetPath(path))

    /** Copies the content of an asset directory into destDir (Robolectric lists nested paths, so parents are made). */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetDir(assetPath: String, destDir: String) {
        val path = assetPath(assetPath)
        val assets = LuaApplication.getInstance().assets
        File(destDir).mkdirs()
        for (name in assets.list(path).orEmpty()) {
            val child = "$path/$name"
            if (assets.list(child).isNullOrEmpty()) {
                open(child).use { input -> File(destDir, name).apply { parentFile?.mkdirs() }.outputStream().use { input.copyTo(it) } }
            } else {
                copyAssetDir(child, File(destDir, name).path)
            }
        }
    }
}
