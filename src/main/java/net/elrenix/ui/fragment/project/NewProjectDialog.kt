/*
 * Runs a new-project dialog that collects an app name, a package name and a template, then creates
 * the project directory and adds it to the parent ProjectFragment. Typing a name rewrites the
 * package field through packageWatcher. The create button runs createProject, which first needs a
 * chosen template (asking for one otherwise), rejects names whose directory already exists, and
 * closes the dialog only when ProjectInitializer reports success.
 */
package net.elrenix.ui.fragment.project

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.Locale
import net.elrenix.R
import net.elrenix.editor.ui.fragment.ProjectDialogBase
import net.elrenix.project.ProjectInitializer
import net.elrenix.project.ProjectStorage
import net.elrenix.ui.dialog.CommonDialog
import net.elrenix.util.TextUtils
import net.elrenix.util.ToastUtils

class NewProjectDialog : ProjectDialogBase() {

    /**
     * Package template. The converted name fills %s, so "demo" becomes "myapp.demo".
     */
    private val packageFormat: String = "myapp.%s"

    private var nameEdit: EditText? = null
    private var packageEdit: EditText? = null
    private var templateText: TextView? = null

    /**
     * Sentinel for "no error" in checkNameError. It can't clash with a real error, because Android
     * resource ids are never 0.
     */
    private var successCode:Int = 0

    private var packageWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        // Each change to the name rebuilds the package field from scratch, so any edit the user
        // made to the package by hand is replaced on the next keystroke in the name.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            val pinyin = com.github.promeg.pinyinhelper.Pinyin.toPinyin(charSequence.toString(), "")
            // The name is converted to pinyin with an empty separator, filtered through
            // TextUtils.matchEnglish, then lowercased before it is formatted.
            packageEdit!!.setText(packageFormat.format(TextUtils.matchEnglish(pinyin).lowercase(Locale.getDefault())))
        }
        override fun afterTextChanged(editable: Editable) {}
    }

    override fun setTemplateText(text: String) {
        templateText!!.text = text
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = CommonDialog(requireActivity())

        // 初始化弹窗信息
        dialog.setTitleRes(R.string.create_app)
        dialog.setIcon(R.drawable.ic_baseline_add_circle_24)
        dialog.setCustomLayout(R.layout.dialog_new_project)
        dialog.setPositiveButton(R.string.create, null)

        templateText = dialog.findViewById(R.id.template)
        // The safe call skips the template picker when the layout has no ui_template_select view.
        dialog.findViewById<View>(R.id.ui_template_select)?.setOnClickListener { selectTemplate() }

        nameEdit = dialog.findViewById(R.id.edit_text)
        packageEdit = dialog.findViewById(R.id.package_edit_text)

        dialog.positiveButton.setOnClickListener { view ->
            createProject(view) }

        // The watcher is attached only after packageEdit is looked up, because its callback
        // dereferences packageEdit with !!.
        nameEdit!!.addTextChangedListener(packageWatcher)

        return dialog
    }

    /**
     * Returns successCode when the name is free, otherwise the string resource to show. A name
     * only counts as taken if its project directory exists on disk.
     */
    private fun checkNameError(name: String): Int {
        val projectDir = ProjectStorage.getProjectDir(name)
        return if (projectDir.exists()) {
            R.string.error_project_already_exists
        } else {
            successCode
        }
    }

    private fun createProject(view: View) {
        val name = nameEdit!!.text.toString()
        val packageName = packageEdit!!.text.toString()
        // With no template chosen, the picker opens and creation stops. The name check runs only
        // after a template is set.
        val template = getTemplateFile() ?: return selectTemplate()
        val errorStrRes = checkNameError(name)
        if (errorStrRes != successCode) { // if check failed
            nameEdit!!.error = requireActivity().getString(errorStrRes)
            return
        }

        val projectDir = ProjectStorage.getProjectDir(name)
        val initializer = ProjectInitializer(projectDir)
        // Creation uses the same directory that checkNameError just found to be absent.
        val created = initializer.createProject(requireActivity(), name, packageName, template)
        // When creation fails, the dialog stays open with no message. On success the parent must
        // be a ProjectFragment, or the cast throws.
        if (created) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.create_success)
            (requireParentFragment() as ProjectFragment).addProject(projectDir)
            dismiss()
        }
    }
}
