/*
 * Starts activities from a context or a fragment, turning a missing handler into a short toast
 * instead of a crash.
 */
package net.elrenix.common.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import net.elrenix.util.ToastUtils

object IntentUtils {
    /** Starts the activity; when nothing can handle the intent the reason is toasted. */
    @JvmStatic
    fun startActivity(intent: Intent, context: Context) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The toast shows the exception's message, which may be null.
            ToastUtils.showShortToast(context, e.message)
        }
    }

    @JvmStatic
    fun launchActivity(cls: Class<*>, fragment: Fragment) {
        // requireContext throws when the fragment is not attached.
        startActivity(Intent(fragment.requireContext(), cls), fragment.requireContext())
    }
}
