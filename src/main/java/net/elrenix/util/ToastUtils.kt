/*
 * Toast helpers for text or string resources, short or long. All of them end in
 * showToastWithDuration, which shows the toast directly on the main thread or hops to an
 * Activity's UI thread.
 */
package net.elrenix.util

import android.app.Activity
import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToastRes(resId: Int, context: Context) {
        showShortToastRes(context, resId)
    }

    /**
     * As a member extension, this is callable only in ToastUtils scope, for example
     * with(ToastUtils) { "hi".showToast(ctx) }.
     */
    fun String.showToast(context: Context) {
        showToastWithDuration(context, this)
    }

    @JvmStatic
    fun showShortToastRes(context: Context, resId: Int) {
        // The resource is resolved on the caller's thread, before the thread check.
        showToastWithDuration(context, context.getString(resId), Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showShortToast(context: Context?, message: String?) {
        showToastWithDuration(context, message)
    }

    @JvmStatic
    fun showLongToastRes(context: Context, resId: Int) {
        showToastWithDuration(context, context.getString(resId), Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun showLongToast(context: Context?, message: String?) {
        showToastWithDuration(context, message, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun showToastWithDuration(
        context: Context?, message: String?,
        duration: Int = Toast.LENGTH_SHORT
    ) {
        if (CommonUtils.isMainThread()) {
            Toast.makeText(context, message, duration).show()
        } else if (context is Activity) {
            context.runOnUiThread(object: Runnable {
                override fun run() {
                    Toast.makeText(context, message, duration).show()
                }
            })
        }
    }
}
