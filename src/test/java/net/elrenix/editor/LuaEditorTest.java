package net.elrenix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.androlua.LuaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    private void answer(String text) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findEditText((android.view.ViewGroup) dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static android.widget.EditText findEditText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.widget.EditText) return (android.widget.EditText) child;
            if (child instanceof android.view.ViewGroup && findEditText((android.view.ViewGroup) child) != null)
                return findEditText((android.view.ViewGroup) child);
        }
        return null;
    }

    @Test
    public void searchSelectsTheNextMatchAndGoToLineMovesTheCaret() throws Exception {
        EditorProject.write(mainLua, "a = 1\nb = a\nc = a\n");
        LuaEditor editor = openCode();
        editor.setSelection(0);
        shadowOf(activity).clickMenuItem(R.id.edit_search);
        answer("a");
        shadowOf(activity).clickMenuItem(R.id.edit_search);
        answer("a");
        assertEquals(10, editor.getSelectionStart());
        assertEquals(11, editor.getSelectionEnd());
        shadowOf(activity).clickMenuItem(R.id.edit_jump);
        answer("3");
        assertEquals(12, editor.getSelectionStart());
    }

    @Test
    public void aVersionFromTheLocalHistoryIsRestored() throws Exception {
        net.elrenix.data.ModelStore store = new net.elrenix.data.ModelStore();
        store.save(mainLua, "print(\"old\")");
        store.close();
        ActivityController<EditorActivity> controller = EditorProject.start(dir);
        activity = controller.get();
        EditorProject.showScreen(activity, R.id.nav_code);
        LuaEditor editor = ((LuaEditorFragmentEditor) activity.getCurrentFragment()).getEditor();
        shadowOf(activity).clickMenuItem(R.id.action_code_cache);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        net.elrenix.ui.GeneralActivity history = org.robolectric.Robolectric.buildActivity(
                net.elrenix.ui.GeneralActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView list = history.findViewById(R.id.recycler_view);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        controller.restart().resume();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("print(\"old\")", editor.getText().toString());
        controller.pause().stop();
        assertEquals("print(\"old\")", EditorProject.read(mainLua));
    }

    @Test
    public void leavingTwiceWithTheSameTextStoresOneVersion() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("code_auto_cache", true).commit();
        ActivityController<EditorActivity> controller = EditorProject.start(dir);
        EditorProject.showScreen(controller.get(), R.id.nav_code);
        controller.pause().stop().restart().resume().pause().stop();
        net.elrenix.data.Model model = new net.elrenix.data.ModelStore().getModels().get(0);
        assertEquals(mainLua.getAbsolutePath(), model.getFile());
        assertEquals(1, model.getList().size());
    }

    @Test
    public void aPageWithoutCodeIsLeftBeforeItsEditorShows() throws Exception {
        assertTrue(mainLua.delete());
        ActivityController<EditorActivity> controller = EditorProject.start(dir);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) controller.get().findViewById(R.id.nav_view))
                .setSelectedItemId(R.id.nav_code);
        controller.pause().stop();
        assertFalse(mainLua.exists());
    }

    /** The code editor's file list as its menu item opens it, once the rows are shown. */
    private net.elrenix.picker.browser.FileBrowserDialog fileList() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_editor_file);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        net.elrenix.picker.browser.FileBrowserDialog browser = (net.elrenix.picker.browser.FileBrowserDialog)
                activity.getSupportFragmentManager().findFragmentByTag("filelist");
        net.elrenix.MainScreens.await(() -> browser.getListFragment() != null && browser.getAdapter().getItemCount() > 0);
        return browser;
    }

    private static android.view.View row(net.elrenix.picker.browser.FileBrowserDialog browser, String name) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) browser.getListFragment().getView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (net.elrenix.MainScreens.findText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Goes one folder up in the file list and waits for the named row there. */
    private static void up(net.elrenix.picker.browser.FileBrowserDialog list, String row) throws Exception {
        list.getDialog().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        net.elrenix.MainScreens.await(() -> row(list, row) != null);
    }

    /** Deletes a folder of the project from the file list, answering the sum it asks for. */
    private static void deleteFolder(net.elrenix.picker.browser.FileBrowserDialog list, String name) throws Exception {
        row(list, name).performLongClick();
        net.elrenix.MainScreens.clickPopupItem(0);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.google.android.material.textfield.TextInputLayout sum = confirm.findViewById(R.id.text_input_layout);
        String[] terms = sum.getPrefixText().toString().replace("=", "").trim().split(" \\+ ");
        sum.getEditText().setText(String.valueOf(Integer.parseInt(terms[0]) + Integer.parseInt(terms[1])));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingFoldersOfOpenFilesWritesNoneBackAndKeepsTheEditor() throws Exception {
        File sub = new File(mainLua.getParentFile(), "sub");
        assertTrue(sub.mkdirs());
        LuaEditor editor = openCode();
        String original = EditorProject.read(mainLua);
        net.elrenix.picker.browser.FileBrowserDialog list = fileList();
        row(list, "sub").performClick();
        net.elrenix.MainScreens.await(() -> sub.equals(list.getFileManager().getCurrentDir()));
        list.requireView().findViewById(R.id.dialog_menu).performClick();
        net.elrenix.MainScreens.clickPopupItem(1);
        net.elrenix.ui.dialog.InputDialog input = (net.elrenix.ui.dialog.InputDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        input.getEditText().setText("notes.txt");
        input.getPositiveButton().performClick();
        net.elrenix.MainScreens.await(() -> "notes.txt".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));

        net.elrenix.picker.browser.FileBrowserDialog again = fileList();
        up(again, "sub");
        deleteFolder(again, "sub");
        net.elrenix.MainScreens.await(() -> original.equals(editor.getText().toString()));
        assertFalse(sub.exists());

        up(again, "main");
        deleteFolder(again, "main");
        net.elrenix.MainScreens.await(() -> !mainLua.getParentFile().exists());
        assertFalse(mainLua.getParentFile().exists());
        again.dismiss();
        EditorProject.showScreen(activity, R.id.nav_page);
        assertFalse(mainLua.getParentFile().exists());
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
