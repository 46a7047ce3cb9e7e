/*
 * Subclasses call selectTemplate to show TemplateManager's templates in a list. A click stores
 * that file here and passes its name to the subclass's setTemplateText.
 */
package net.elrenix.editor.ui.fragment

import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import net.elrenix.R
import net.elrenix.editor.ui.activity.uiselector.TemplateManager

/** A dialog that makes pages from one of TemplateManager's templates, chosen with selectTemplate. */
abstract class ProjectDialogBase : DialogFragment() {
    private var templateFile: File? = null

    abstract fun setTemplateText(text: String)

    /** The chosen template's page folder, or null before one is chosen. */
    fun getTemplateFile(): File? = templateFile

    fun selectTemplate() {
        // The list is read once and used for both the labels and the click, so which indexes the
        // same file whose name was shown.
        val templates = TemplateManager.getInstance().templates
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.title_template)
            .setItems(templates.map { it.name }.toTypedArray()) { _, which ->
                templateFile = templates[which]
                setTemplateText(templates[which].name)
            }
            .show()
    }
}
