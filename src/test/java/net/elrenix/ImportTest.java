/*
 * Robolectric tests of the import paths from start to finish. One test picks a folder through the
 * file browser that MainActivity's import menu item opens. The others hand ImportActivity an
 * ACTION_VIEW file uri, as a share from another app would, for a project archive, a module archive
 * and a missing file. Each test builds its files first, drives the dialogs, then checks what
 * landed on disk and what the user was told, with MainScreens starting activities, waiting on the
 * main looper and searching view trees.
 */
package net.elrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;
import com.androlua.LuaUtil;

import java.io.File;

import net.elrenix.core.config.AppProjectConfig;
import net.elrenix.picker.browser.FileBrowserDialog;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectStorage;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class ImportTest {
    /**
     * Null when no snackbar is showing; otherwise the text of the material snackbar in the
     * activity's views.
     */
    private static String snackbarText(MainActivity activity) {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void aFolderPickedFromStorageIsCopiedIntoTheProjectsAndOffersToOpen() throws Exception {
        // Storage is granted before the start, so MainActivity goes straight to its pages without
        // the agreement dialog.
        MainScreens.grantStorage();
        // The source folder sits in external storage, outside the projects directory.
        File picked = MainScreens.project("Beta", Environment.getExternalStorageDirectory());
        MainActivity activity = MainScreens.start();

        shadowOf(activity).clickMenuItem(R.id.action_import);
        ShadowLooper.idleMainLooper();
        FileBrowserDialog browser = (FileBrowserDialog) activity.getSupportFragmentManager().findFragmentByTag("import");
        View window = browser.requireDialog().getWindow().getDecorView();
        // The rows may not exist yet when the dialog is up, so the test waits for the Beta row.
        MainScreens.await(() -> MainScreens.findText(window, "Beta") != null);
        RecyclerView rows = MainScreens.find(window, RecyclerView.class);
        // Only the rows the list has created are searched, and a long press on the Beta row
        // chooses that folder.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (MainScreens.findText(rows.getChildAt(i), "Beta") != null) rows.getChildAt(i).performLongClick();
        }
        ShadowLooper.idleMainLooper();

        File imported = ProjectStorage.getProjectDir("Beta");
        assertTrue(new ProjectInfo(imported).isValid());
        // The import copies: the project appears in the projects dir while the picked folder stays
        // where it was.
        assertTrue(picked.isDirectory());
        assertEquals(activity.getString(R.string.prompt_import_success), snackbarText(activity));
        // The snackbar's action opens the editor with the imported path in its extras.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent editor = MainScreens.nextStarted(activity);
        assertEquals("net.elrenix.editor.ui.activity.EditorActivity", editor.getComponent().getClassName());
        assertTrue(editor.getExtras().toString().contains(imported.getAbsolutePath()));
    }

    @Test
    public void aSharedFapLandsInTheProjectsAndInTheOpenMainList() throws Exception {
        MainScreens.grantStorage();
        LuaApplication app = MainScreens.app();
        File source = MainScreens.project("Gamma", app.getCacheDir());
        // The project is zipped as Gamma.fap in the files dir and its source is removed, so only
        // the archive can supply the project.
        LuaUtil.zip(source.getPath(), app.getFilesDir().getPath(), "Gamma.fap");
        FileUtils.deleteDirectory(source);
        // MainActivity is started first, so the import's effect on its open list can be seen.
        MainActivity main = MainScreens.start();

        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getFilesDir(), "Gamma.fap")))).setup().get();
        MainScreens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gamma", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing marks the end of the import.
        MainScreens.await(activity::isFinishing);

        assertTrue(new ProjectInfo(ProjectStorage.getProjectDir("Gamma")).isValid());
        assertEquals(main.getString(R.string.prompt_import_success), snackbarText(main));
        // Laying out gives the RecyclerView a real size; without it the list creates no rows to
        // read.
        MainScreens.layout(main);
        RecyclerView list = main.mProjectFragment.requireView().findViewById(R.id.recycler_view);
        assertEquals("Gamma", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aSharedFamLandsInTheModules() throws Exception {
        // This test needs no storage grant and no MainActivity; the module archive is built from a
        // config.json and a main.lua.
        LuaApplication app = MainScreens.app();
        File module = new File(app.getCacheDir(), "hello");
        FileUtils.writeStringToFile(new File(module, "config.json"),
                "{\"name\":\"hello\",\"displayName\":\"Hello\",\"author\":\"me\",\"version\":1.0}", "UTF-8");
        FileUtils.writeStringToFile(new File(module, "main.lua"), "print('hello')", "UTF-8");
        LuaUtil.zip(module.getPath(), app.getFilesDir().getPath(), "hello.fam");

        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getFilesDir(), "hello.fam")))).setup().get();
        MainScreens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog titles the module by its displayName, "Hello", not by its name.
        assertEquals("Hello", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreens.await(activity::isFinishing);
        // The module is unpacked under the IDE module dir and keeps its files.
        assertTrue(new File(AppProjectConfig.getIDEModuleDir(app), "hello/main.lua").isFile());
    }

    @Test
    public void aSharedFileThatIsGoneEndsTheImportWithItsError() throws Exception {
        // The file is never created, so the import has nothing to read.
        File gone = new File(MainScreens.app().getFilesDir(), "gone.fap");
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(gone))).setup().get();
        MainScreens.await(activity::isFinishing);
        // Asserted again because await gives up silently after its time limit.
        assertTrue(activity.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The message names the missing file.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.fap"));
    }
}
