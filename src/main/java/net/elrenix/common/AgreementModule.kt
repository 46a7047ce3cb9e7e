/*
 * Builds a CommonDialog from fixed string resources, with a title, a message and one agree button,
 * and wraps it so that callers create it with an activity and then call show.
 */
package net.elrenix.common

import android.app.Activity
import android.content.DialogInterface
import net.elrenix.R
import net.elrenix.ui.dialog.CommonDialog

/** The dialog that explains why storage access is needed; its positive button calls onAgree. */
class AgreementModule private constructor(val dialog: CommonDialog) {
    fun show() {
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, onAgree: DialogInterface.OnClickListener): AgreementModule {
            val dialog = CommonDialog(activity)
            dialog.setTitleRes(R.string.agreement_module_title)
            dialog.setMessage(R.string.agreement_module_message)
            dialog.setPositiveButton(R.string.agreement_module_agree, onAgree)
            return AgreementModule(dialog)
        }
    }
}
