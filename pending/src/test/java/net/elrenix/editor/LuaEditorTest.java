package net.elrenix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.androlua.LuaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.elrenix.R;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.ui.view.luaeditor.LuaEditor;

/** The code editor on the page's main.lua, reached through EditorActivity's navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class LuaEditorTest {
    private File dir;
    private File mainLua;
    private EditorActivity activity;

    @Before
    public void setUp() throws Exception {
        dir = EditorProject.create("demo");
        mainLua = new File(dir, "pages/main/main.lua");
    }

    private LuaEditor openCode() throws Exception {
        activity = EditorProject.open(dir);
        EditorProject.showScreen(activity, R.id.nav_code);
        return ((LuaEditorFragmentEditor) activity.getCurrentFragment()).getEditor();
    }

    @Test
    public void typingIsUndoneAndSavedOnLeaving() throws Exception {
        LuaEditor editor = openCode();
        String original = EditorProject.read(mainLua);
        assertEquals(original, editor.getText().toString());
        editor.setSelection(editor.length());
        editor.insertText("x");
        editor.insertText("y");
        editor.undo();
        assertEquals(original, editor.getText().toString());
        editor.redo();
        EditorProject.showScreen(activity, R.id.nav_page);
        assertEquals(original + "xy", EditorProject.read(mainLua));
    }

    @Test
    public void formatIndentsTheBlocks() throws Exception {
        EditorProject.write(mainLua, "function f()\nif a then\nprint(1)\nend\nend");
        LuaEditor editor = openCode();
        shadowOf(activity).clickMenuItem(R.id.edit_format);
        assertEquals("function f()\n  if a then\n    print(1)\n  end\nend", editor.getText().toString());
    }

    @Test
    public void theGrammarCheckReportsABrokenLine() throws Exception {
        EditorProject.write(mainLua, "local = 1\n");
        openCode();
        shadowOf(activity).clickMenuItem(R.id.edit_grammar_check);
        String message = ShadowToast.getTextOfLatestToast();
        assertNotEquals(activity.getString(R.string.prompt_no_grammatical_errors), message);
        assertTrue(message, message.contains("1"));
    }
}
