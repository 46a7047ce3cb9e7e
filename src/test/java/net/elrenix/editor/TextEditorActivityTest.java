/*
 * Opens TextEditorActivity on a cache file through createEditIntent, edits the text in its
 * LuaEditorFragmentEditor, and checks that the done action writes the file and returns RESULT_OK
 * to the caller.
 */
package net.elrenix.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.androlua.LuaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import net.elrenix.R;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.editor.ui.fragment.viewedit.web.TextEditorActivity;

/** The full-screen editor of one file, started for a result as the web control dialog starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class TextEditorActivityTest {
    @Test
    public void doneSavesTheFileAndReturnsOk() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp_js");
        EditorProject.write(file, "alert(1)");
        ActivityController<TextEditorActivity> controller = Robolectric.buildActivity(TextEditorActivity.class,
                TextEditorActivity.createEditIntent(RuntimeEnvironment.getApplication(), file));
        // The calling activity is set before setup, so the activity behaves as if it had been
        // started for a result and has a caller to return RESULT_OK to.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("net.elrenix", "Caller"));
        TextEditorActivity activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        LuaEditorFragmentEditor fragment = (LuaEditorFragmentEditor)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertEquals("alert(1)", fragment.getEditor().getText().toString());
        // With the caret at 0, insertText prepends, giving "// hi" and a newline followed by the
        // original alert(1).
        fragment.getEditor().setSelection(0);
        fragment.getEditor().insertText("// hi\n");
        // The done action saves the editor text back into the same file, and the result code is
        // checked only after that.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("// hi\nalert(1)", EditorProject.read(file));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
