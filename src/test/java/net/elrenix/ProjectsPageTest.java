/*
 * Drives the Projects page of MainActivity: listing stored projects, opening one, deleting it,
 * exporting it as a .fap archive and creating new ones from the FAB's dialog. start() stores the
 * named projects through MainScreens.project before the activity starts, so the list reads them on
 * its first load. list() and names() read the page's RecyclerView afresh after MainScreens.layout.
 * The creation tests call openNewProjectDialog and then chooseFirstTemplate, in that order, since
 * the template chooser is opened from inside the new-project dialog.
 */
package net.elrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.elrenix.editor.ui.activity.uiselector.TemplateManager;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectStorage;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.fragment.project.NewProjectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class ProjectsPageTest {
    /**
     * Set by start(); every helper below reads it, so start must run first in each test.
     */
    private MainActivity activity;

    /**
     * Looked up on each call, since the list's children change after deletions and creations.
     */
    private RecyclerView list() {
        MainScreens.layout(activity);
        return activity.mProjectFragment.requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Titles of the laid-out rows in display order; an empty list means no rows, as after a
     * delete.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private void start(String... projects) throws Exception {
        MainScreens.grantStorage();
        // Projects are stored before the activity starts so they are listed without a refresh.
        for (String name : projects) MainScreens.project(name, null);
        activity = MainScreens.start();
    }

    @Test
    public void projectsAreListedAndATapOpensTheEditor() throws Exception {
        start("Alpha");
        assertEquals(List.of("Alpha"), names());
        list().getChildAt(0).performClick();
        Intent intent = MainScreens.nextStarted(activity);
        assertEquals("net.elrenix.editor.ui.activity.EditorActivity", intent.getComponent().getClassName());
        // Only checks that the extras' string form contains the project directory's absolute path,
        // not which key holds it.
        assertTrue(intent.getExtras().toString().contains(ProjectStorage.getProjectDir("Alpha").getAbsolutePath()));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheProject() throws Exception {
        start("Alpha");
        // A long press opens the row's popup; this test picks entry 0, which asks to delete, and
        // the export test picks entry 1.
        list().getChildAt(0).performLongClick();
        MainScreens.clickPopupItem(0);
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the CommonDialog is confirmed: its message is checked before
        // the positive button is pressed.
        assertEquals(activity.getString(R.string.message_confirm_delete), confirm.getMessageView().getText().toString());
        confirm.getPositiveButton().performClick();
        // Idling lets the work posted by the button run before the directory and the list are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(ProjectStorage.getProjectDir("Alpha").exists());
        assertEquals(List.of(), names());
        // With no projects left, the page's empty view must be present in the activity's
        // hierarchy; only its presence is checked, not its visibility.
        assertNotNull(activity.findViewById(R.id.empty_view));
    }

    @Test
    public void exportWritesAFapWithAppJsonAtItsRoot() throws Exception {
        start("Alpha");
        list().getChildAt(0).performLongClick();
        MainScreens.clickPopupItem(1);
        // Export first asks for a destination with ACTION_CREATE_DOCUMENT; the suggested title
        // joins name and version with an underscore, Alpha and 1.0.0 giving Alpha_1.0.0.fap.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("Alpha_1.0.0.fap", request.intent.getStringExtra(Intent.EXTRA_TITLE));

        File fap = new File(activity.getCacheDir(), "Alpha_1.0.0.fap");
        // The picker's answer is delivered by hand as RESULT_OK with a file Uri in the cache
        // directory, so the export writes to a file the test can open.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fap)));
        View bar = activity.findViewById(R.id.progress_horizontal);
        // The export finishes asynchronously; waiting for both a non-empty file and the progress
        // bar gone keeps ZipFile from opening a half-written archive.
        MainScreens.await(() -> fap.length() > 0 && bar.getVisibility() == View.GONE);
        try (ZipFile zip = new ZipFile(fap)) {
            // app.json must sit at the archive's root, not under a directory named after the
            // project, and the main page keeps its relative path.
            ZipEntry appJson = zip.getEntry("app.json");
            assertNotNull(appJson);
            assertNotNull(zip.getEntry("pages/main/view.json"));
        }
    }

    private CommonDialog openNewProjectDialog() {
        activity.findViewById(R.id.floating_action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The FAB shows NewProjectDialog as the first child fragment of mProjectFragment; its
        // Dialog is the CommonDialog that holds the fields.
        NewProjectDialog dialog = (NewProjectDialog) activity.mProjectFragment.getChildFragmentManager().getFragments().get(0);
        return (CommonDialog) dialog.requireDialog();
    }

    private void chooseFirstTemplate(CommonDialog dialog) {
        dialog.findViewById(R.id.ui_template_select).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser is the first template; performItemClick with a null view selects
        // it by position alone.
        chooser.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFabCreatesAProjectNamedAsTypedWithItsPinyinPackage() throws Exception {
        start("Alpha");
        CommonDialog dialog = openNewProjectDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("天气");
        // Typing a Chinese name fills the package field with myapp. plus its pinyin in lower case,
        // 天气 giving myapp.tianqi.
        assertEquals("myapp.tianqi", ((EditText) dialog.findViewById(R.id.package_edit_text)).getText().toString());
        chooseFirstTemplate(dialog);
        assertEquals("Web", ((TextView) dialog.findViewById(R.id.template)).getText().toString());
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();

        File dir = ProjectStorage.getProjectDir("天气");
        // The created project is checked on disk: ProjectInfo must find it valid, it must carry
        // the derived package, and it must include the Default_Light theme file.
        assertTrue(new ProjectInfo(dir).isValid());
        assertEquals("myapp.tianqi", new ProjectInfo(dir).getAppConfig().getPackageName());
        assertTrue(new File(dir, "theme/Default_Light.json").isFile());
        assertFalse(dialog.isShowing());
        // The new project is listed above the existing Alpha.
        assertEquals(List.of("天气", "Alpha"), names());
    }

    @Test
    public void theTemplatesControlsComeAlong() throws Exception {
        start("Alpha");
        // A control.json is written into the first template's directory before the dialog opens,
        // so creating from that template must copy it unchanged to pages/main.
        String controls = "[{\"host\":\"example.com\",\"script\":\"go();\"}]";
        Files.writeString(new File(TemplateManager.getInstance().getTemplates().get(0), "control.json").toPath(), controls);
        CommonDialog dialog = openNewProjectDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Beta");
        chooseFirstTemplate(dialog);
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(controls, Files.readString(new File(ProjectStorage.getProjectDir("Beta"), "pages/main/control.json").toPath()));
    }

    @Test
    public void aTakenNameIsRefused() throws Exception {
        start("Alpha");
        CommonDialog dialog = openNewProjectDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        name.setText("Alpha");
        chooseFirstTemplate(dialog);
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        // A taken name shows an error on the name field and keeps the dialog open, and no second
        // Alpha is listed.
        assertEquals(activity.getString(R.string.error_project_already_exists), name.getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Alpha"), names());
    }
}
