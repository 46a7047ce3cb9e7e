/*
 * Puts a text on the system clipboard as a plain-text clip with no label, replacing whatever clip
 * was there.
 */
package net.elrenix.core.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object AppUtil {
    @JvmStatic
    fun copyText(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
