package net.elrenix.core.util

import android.content.Context
import android.content.Intent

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
}
