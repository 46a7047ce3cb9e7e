/*
 * Builds a Material alert dialog whose body is the dialog_load layout. Both setMessage overloads
 * write into that layout's message view instead of the standard dialog message, and they return
 * the builder so calls can be chained.
 */
package net.elrenix.ui.dialog

import android.app.Activity
import android.widget.TextView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import net.elrenix.R

class LoadingDialogBuilder(context: Activity): MaterialAlertDialogBuilder(context) {

    private val messageView: TextView

    init {
        val view = context.layoutInflater.inflate(R.layout.dialog_load, null)
        setView(view)
        messageView = view.findViewById(R.id.message)
    }

    override fun setMessage(messageId: Int): MaterialAlertDialogBuilder {
        messageView.setText(messageId)
        return this
    }

    override fun setMessage(message: CharSequence?): MaterialAlertDialogBuilder {
        messageView.text = message
        return this
    }
}
