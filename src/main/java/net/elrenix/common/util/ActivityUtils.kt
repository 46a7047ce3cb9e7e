/*
 * Thin wrappers that pass straight to Android and AndroidX calls for threads, preferences, HTML,
 * resources, fragments and dialogs.
 */
package net.elrenix.common.util

import android.content.Context
import android.content.SharedPreferences
import android.text.Spanned
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

object ActivityUtils {
    @JvmStatic
    fun runInBackground(block: () -> Unit) {
        // Each call starts a new, unpooled thread; nothing here catches what the block throws.
        Thread(block).start()
    }

    /** The default preferences, the file the settings screen writes. */
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun getString(@StringRes id: Int, context: Context): String = context.getString(id)

    @JvmStatic
    fun getColor(@ColorRes id: Int, context: Context): Int = ContextCompat.getColor(context, id)

    @JvmStatic
    fun requireCompatActivity(fragment: Fragment): AppCompatActivity =
        fragment.requireActivity() as AppCompatActivity

    @JvmStatic
    fun findMessageView(dialog: AlertDialog): TextView? = dialog.findViewById(android.R.id.message)
}
