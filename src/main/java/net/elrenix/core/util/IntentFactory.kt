/*
 * Builds the intents the app starts: a document-creation picker, a plain explicit intent for an
 * activity class, and a share chooser for a local file.
 */
package net.elrenix.core.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import net.elrenix.core.MyFileProvider
import java.io.File

object IntentFactory {
    /** The system picker that creates a new document of the given type and suggested name. */
    @JvmStatic
    fun createDocumentIntent(mimeType: String?, fileName: String): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_TITLE, fileName)

    @JvmStatic
    fun create(context: Context, cls: Class<*>): Intent = Intent(context, cls)

    /** A chooser that shares the file through the app's file provider. */
    @JvmStatic
    fun createShareIntent(context: Context, file: File): Intent {
        // The file must lie under a path the provider is configured for, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, MyFileProvider.getAuthority(context), file)
        val send = Intent(Intent.ACTION_SEND).setType(context.contentResolver.getType(uri) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant on the inner intent lets the chosen app open the content URI.
        return Intent.createChooser(send, null)
    }
}
