/*
 * Small helpers. One formats epoch-millisecond timestamps in the default time zone, one tests for
 * the main thread by comparing loopers, and one opens the system share chooser for plain text.
 */
package net.elrenix.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import androidx.core.app.ShareCompat
import java.text.SimpleDateFormat
import java.util.Date

object CommonUtils {
    @SuppressLint("SimpleDateFormat")
    fun formatDate(timestamp: Long): String {
        // The pattern uses HH, a 24-hour clock, so 13:05 and 01:05 format apart.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(Date(timestamp))
    }

    fun isMainThread(): Boolean {
        // myLooper is null on a thread without a looper, so such threads report false.
        return Looper.getMainLooper() == Looper.myLooper()
    }

    fun shareText(activity: Activity, text: String) {
        val builder = ShareCompat.IntentBuilder.from(activity)
        builder.setText(text)
        builder.setType("text/plain")
        builder.startChooser()
    }
}
