/*
 * A dialog that creates or edits a web control entry made of a host, the elements to remove and a
 * script. With no bean, saving builds a new bean, adds it to the list given through setBeans and
 * notifies the listener. With a bean, the listener receives the bean and the new values. Script
 * editing round-trips through a shared cache file: the current script is written there,
 * TextEditorActivity is launched with request code 5, and onActivityResult reads the file back
 * into the bean or into pendingScript. Views are bound in the show listener, because the dialog's
 * views and buttons exist only once it is shown.
 */
package net.elrenix.editor.ui.fragment.viewedit.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.List;
import java.util.Objects;

import net.elrenix.R;
import net.elrenix.core.config.WebControlBean;
import net.elrenix.core.util.FileUtil;
import net.elrenix.util.ToastUtils;

public class WebControlEditDialog extends AppCompatDialogFragment {
    WebControlListener listener;
    WebControlBean bean;
    List<WebControlBean> beans;
    /**
     * This field is static, so every dialog instance shares one temp file. Its path is fixed by
     * whichever activity first asks for it.
     */
    private static File cacheFile;
    String pendingScript;

    public WebControlEditDialog(WebControlBean bean, WebControlListener listener) {
        this.bean = bean;
        this.listener = listener;
    }

    private void bindDialogViews(AlertDialog dlg) {
        EditText elementsEdit = dlg.findViewById(R.id.elements_edttxt);
        EditText domainEdit = dlg.findViewById(R.id.domain_name_edttxt);
        if (bean != null) {
            domainEdit.setText(bean.getHost());
            elementsEdit.setText(bean.getRemoves());
        }
        // Setting the click listener directly on the button replaces the dialog's default
        // dismiss-on-click. saveDialog therefore decides when the dialog closes.
        Button button = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(view -> {
            saveDialog(elementsEdit, domainEdit, dlg, view);
        });
        domainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A save needs a domain. An empty field disables the button and dims it to half
                // opacity.
                if (s.length() == 0) {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                } else {
                    button.setEnabled(true);
                    button.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher reacts only to later edits, so the initial state is set here. For example, a
        // new entry starts with an empty domain and a disabled button.
        if (domainEdit.getText().length() == 0) {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
        dlg.findViewById(R.id.js_inject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File temp = getCacheFile();
                // Writes the current script to the temp file so the editor opens with it; no
                // script yet opens it empty.
                String script = bean == null ? pendingScript : bean.getScript();
                FileUtil.write(temp, script == null ? "" : script);
                // Request code 5 must match the check in onActivityResult.
                startActivityForResult(TextEditorActivity.createEditIntent(requireActivity(), getCacheFile()), 5);
            }
        });
    }

    private void saveDialog(EditText elementsEdit, EditText domainEdit, AlertDialog dlg, View view) {
        String elements = elementsEdit.getText().toString();
        String domain = domainEdit.getText().toString();
        // A new bean takes whatever script was last returned from the editor, or null if none was.
        // setBeans must have been called first, since getBeans returns the stored list as is.
        if (bean == null) {
            WebControlBean temp = new WebControlBean();
            temp.setScript(pendingScript);
            temp.setRemoves(elements);
            temp.setHost(domainEdit.getText().toString());
            getBeans().add(temp);
            listener.onControlsChanged();
            listener.onAdapterChanged();
            getDialog().dismiss();
            ToastUtils.showShortToastRes(requireActivity(), R.string.save_success);
        } else {
            // The bean's script may already have been updated in onActivityResult. The domain and
            // elements are handed to the listener rather than set on the bean here.
            listener.onControlSaved(bean, domain, elements, bean.getScript());
            ToastUtils.showShortToastRes(requireActivity(), R.string.save_success);
        }
        dlg.dismiss();
    }

    private void onDialogShow(AlertDialog dialog, DialogInterface dialogInterface) {
        bindDialogViews(dialog);
    }

    public List<WebControlBean> getBeans() {
        return beans;
    }

    public File getCacheFile() {
        if (cacheFile == null) {
            File externalCacheDir = requireActivity().getExternalCacheDir();
            // Throws NullPointerException when no external cache directory is available, for
            // example when shared storage is not mounted.
            Objects.requireNonNull(externalCacheDir);
            cacheFile = new File(externalCacheDir.getAbsolutePath() + File.separatorChar + "temp_js");
        }
        return cacheFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves both the bean script and pendingScript unchanged.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                String script = FileUtil.read(getCacheFile());
                if (bean == null) {
                    pendingScript = script;
                } else {
                    bean.setScript(script);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog dlg =
                new MaterialAlertDialogBuilder(requireActivity())
                        .setView(R.layout.dialog_web_control)
                        .setTitle(R.string.web_control)
                        .setPositiveButton(getString(R.string.complete), null)
                        .create();
        // Binding is deferred to the show listener so that findViewById and getButton find the
        // inflated views.
        dlg.setOnShowListener(dialog -> onDialogShow(dlg, dialog));

        return dlg;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public WebControlEditDialog setBeans(List<WebControlBean> beans) {
        this.beans = beans;
        return this;
    }
}
