/*
 * Collects a page name and a template, checks them, and copies the template into the open project
 * as a new page. ProjectDialogBase shows the template list, keeps the chosen file and calls
 * setTemplateText back with its name. The create button runs createPage. On success the name is
 * stored before the listener runs, so the listener can read it with getPageName.
 */
package net.elrenix.editor.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import net.elrenix.R;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectInitializer;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.util.ToastUtils;

/**
 * Asks for a page name and a template and creates pages/&lt;name&gt; of the open project from the
 * template; the confirm listener runs once the page exists.
 */
public class NewPageDialogFragment extends ProjectDialogBase {
    private EditText nameEdit;
    private TextView templateText;
    private Runnable onConfirmListener;
    /**
     * Stays null until a page is made.
     */
    private String pageName;

    public void setOnConfirmListener(Runnable listener) {
        onConfirmListener = listener;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public void setTemplateText(@NonNull String text) {
        // templateText is found in onCreateDialog, so this works only once the dialog is built, as
        // it is when selectTemplate's list gets a click.
        templateText.setText(text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CommonDialog dialog = new CommonDialog(requireActivity());
        dialog.setTitleRes(R.string.editor_menu_page_new);
        dialog.setIcon(R.drawable.ic_public_24dp);
        dialog.setCustomLayout(R.layout.dialog_new_page);
        dialog.setPositiveButton(R.string.create, null);
        templateText = dialog.findViewById(R.id.template);
        nameEdit = dialog.findViewById(R.id.edit_text);
        dialog.findViewById(R.id.ui_template_select).setOnClickListener(v -> selectTemplate());
        // The create click goes to createPage, which calls dismiss only after the page has been
        // made.
        dialog.getPositiveButton().setOnClickListener(v -> createPage());
        return dialog;
    }

    private void createPage() {
        String name = nameEdit.getText().toString().trim();
        ProjectInfo project = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class).getProject().getValue();
        File template = getTemplateFile();
        // Checks run in this order: a blank name (trimmed, so "  " counts as empty), then an
        // existing page folder of that name, then no template chosen yet. Only the first failing
        // check is reported.
        if (name.isEmpty()) {
            nameEdit.setError(getString(R.string.content_is_empty));
        } else if (new File(project.getPagesDir(), name).exists()) {
            nameEdit.setError(getString(R.string.editor_message_page_exists));
        } else if (template == null) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.editor_message_choose_template);
        } else {
            new ProjectInitializer(project.getProjectDir()).importPage(name, template);
            pageName = name;
            if (onConfirmListener != null) onConfirmListener.run();
            dismiss();
        }
    }
}
