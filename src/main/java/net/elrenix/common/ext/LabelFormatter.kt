/*
 * Text helpers for labels: a fallback used when the text is blank, whitespace-only text included,
 * and a join through TextUtils.
 */
package net.elrenix.common.ext

import android.text.TextUtils

object LabelFormatter {
    /** The default when text is blank. */
    @JvmStatic
    fun orDefault(text: String, default: String): CharSequence = if (text.isBlank()) default else text

    /** Joins the two, keeping their spans. */
    @JvmStatic
    fun concat(first: CharSequence, second: CharSequence): CharSequence = TextUtils.concat(first, second)
}
