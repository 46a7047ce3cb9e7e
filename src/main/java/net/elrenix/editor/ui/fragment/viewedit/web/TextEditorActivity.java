/*
 * Hosts a code editor fragment for a single file whose path arrives in the launching intent.
 * Callers build that intent with createIntent or createEditIntent. onCreate reads the path and
 * flag back out and places the editor fragment. When the activity was started for a result, a done
 * action writes the editor text back to the file and returns RESULT_OK. The editable flag only
 * chooses the toolbar title.
 */
package net.elrenix.editor.ui.fragment.viewedit.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;

import net.elrenix.BaseActivity;
import net.elrenix.R;
import net.elrenix.core.util.FileUtil;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.util.ToastUtils;

public class TextEditorActivity extends BaseActivity {
    private File file;
    boolean editable = true;
    private LuaEditorFragmentEditor editorFragment;

    public static Intent createEditIntent(Context context, File file) {
        return createIntent(context, file, true);
    }

    /**
     * The extra keys written here must match the ones onCreate reads. The intent is explicit via
     * setClass, so the ACTION_EDIT action only serves as the marker that onCreate checks.
     */
    public static Intent createIntent(Context context, File file, boolean editMode) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra("file_path", file.getAbsolutePath());
        intent.putExtra("editable_key", editMode);
        intent.setClass(context, TextEditorActivity.class);
        return intent;
    }

    private void updateTitle(Toolbar toolbar) {
        toolbar.setTitle(editable ? R.string.title_text_edit : R.string.title_code_read);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        file = null;
        Intent intent = getIntent();
        // Only an ACTION_EDIT intent supplies the path and flag. Any other launch leaves editable
        // at its default of true.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_EDIT)) {
            String path = intent.getStringExtra("file_path");
            if (path != null) {
                file = new File(path);
            }
            editable = intent.getBooleanExtra("editable_key", true);
        }
        editorFragment = LuaEditorFragmentEditor.newInstance(file.getAbsolutePath(), false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_view, editorFragment)
                .commit();
        // Posting defers the title until the toolbar's queued work runs, after setSupportActionBar
        // and the rest of creation.
        toolbar.post(() -> {
            updateTitle(toolbar);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getCallingActivity is non-null only when the activity was launched with
        // startActivityForResult, so the done action appears only when someone is waiting for the
        // saved file.
        if (getCallingActivity() != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_done_white_24);
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(this, R.color.toolbarIconTint));
            }
            menu
                    .add(0, R.id.action_done, 0, R.string.complete)
                    .setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The full editor text overwrites the file. On success the caller gets RESULT_OK. If the
        // write throws, the error is shown as a toast and the activity stays open.
        if (item.getItemId() == R.id.action_done) {
            try {
                String content = editorFragment.getEditor().getText().toString();
                FileUtil.write(file, content);
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                hideLoading();
                ToastUtils.showShortToast(this, e.toString());
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
