/*
 * Exercises the page editor inside EditorActivity under Robolectric on a project made fresh for
 * each test. Each test moves the ViewEditorFragment pager to one tab and drives that tab's child
 * fragment through clicks, dialogs and activity results it injects itself. It then reads
 * pages/main/view.json or another project file to see what was saved. Page switching, removal,
 * creation, building and running go through the activity's options menu. After each step, openTab
 * and clickRow lay out the screen or idle the main looper so that the views and dialogs the next
 * step needs exist.
 */
package net.elrenix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import net.elrenix.MainScreens;
import net.elrenix.R;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.editor.ui.fragment.drawer.OtherViewEditFragment;
import net.elrenix.editor.ui.fragment.drawer.ProjectDrawerFragment;
import net.elrenix.editor.ui.fragment.drawer.ToolbarEditFragment;
import net.elrenix.editor.ui.fragment.drawer.ViewEditorFragment;
import net.elrenix.editor.ui.fragment.drawer.ViewPagerFragment;
import net.elrenix.editor.ui.fragment.viewedit.web.WebViewSettingsFragment;
import net.elrenix.ui.dialog.CheckListDialog;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.dialog.InputDialog;

/** The page editor as EditorActivity shows it, on a project made here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class PageEditorTest {
    /**
     * Fresh project per test; viewJson below is the main page's layout file, which most assertions
     * read back.
     */
    private File dir;
    private File viewJson;

    @Before
    public void setUp() throws Exception {
        dir = EditorProject.create("demo");
        viewJson = new File(dir, "pages/main/view.json");
    }

    /**
     * Tabs are picked by index, and the tests rely on tab 0 holding ViewPagerFragment, 1
     * WebViewSettingsFragment, 2 ToolbarEditFragment, 3 ProjectDrawerFragment and 4
     * OtherViewEditFragment.
     */
    private ViewEditorFragment openTab(EditorActivity activity, int tab) {
        ViewEditorFragment editor = (ViewEditorFragment) activity.getCurrentFragment();
        // Passing false switches tabs without smooth scrolling, so the layout that follows already
        // shows the target page and its child fragment.
        editor.getViewPager().setCurrentItem(tab, false);
        MainScreens.layout(activity);
        return editor;
    }

    private static void clickRow(RecyclerView list, int position) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null; idling
        // afterwards lets a dialog or a write posted by the click run before the caller looks at
        // it.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensTheMainPageOfTheProject() {
        EditorActivity activity = EditorProject.open(dir);
        assertTrue(activity.getCurrentFragment() instanceof ViewEditorFragment);
        // The title comes from the name given to EditorProject.create, and the subtitle names the
        // page being edited.
        assertEquals("demo", activity.getSupportActionBar().getTitle().toString());
        assertEquals("main", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aProjectWithoutAppJsonIsNotOpened() {
        // Asserting the delete makes the test fail early if the project had no app.json to remove.
        assertTrue(new File(dir, "app.json").delete());
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), dir.getAbsolutePath())).setup().get();
        // Without app.json, the activity finishes during setup instead of showing a page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingAWebPageWritesItIntoViewJson() throws Exception {
        ViewEditorFragment editor = openTab(EditorProject.open(dir), 0);
        EditorProject.child(editor, ViewPagerFragment.class).requireView().findViewById(R.id.add_browse_page).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_input)).setText("https://example.org/news");
        ((EditText) dialog.findViewById(R.id.name_input)).setText("News");
        dialog.getPositiveButton().performClick();
        String json = EditorProject.read(viewJson);
        // The quoted "News" matches the name as a JSON string value rather than as part of the
        // URL; passing json as the message prints the file if the check fails.
        assertTrue(json, json.contains("https://example.org/news") && json.contains("\"News\""));
    }

    @Test
    public void anInvalidUrlIsRefused() throws Exception {
        ViewEditorFragment editor = openTab(EditorProject.open(dir), 0);
        EditorProject.child(editor, ViewPagerFragment.class).requireView().findViewById(R.id.add_browse_page).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.url_input);
        url.setText("not a url");
        ((EditText) dialog.findViewById(R.id.name_input)).setText("News");
        dialog.getPositiveButton().performClick();
        // A refused URL sets an error on the field and keeps the dialog open, and nothing reaches
        // view.json.
        assertTrue(url.getError() != null && dialog.isShowing());
        assertFalse(EditorProject.read(viewJson).contains("not a url"));
    }

    @Test
    public void aToolbarMenuSurvivesALaterTitleEdit() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        ToolbarEditFragment toolbar = EditorProject.child(openTab(activity, 2), ToolbarEditFragment.class);
        toolbar.requireView().findViewById(R.id.add).performClick();
        CommonDialog menuDialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) menuDialog.findViewById(R.id.input_edit_text)).setText("Share");
        menuDialog.getPositiveButton().performClick();
        // Row 5 of the toolbar list opens the title InputDialog, and the menu item has already
        // been saved at this point.
        clickRow(toolbar.requireView().findViewById(R.id.recycler_view), 5);
        InputDialog titleDialog = (InputDialog) ShadowDialog.getLatestDialog();
        titleDialog.getEditText().setText("Hello");
        titleDialog.getPositiveButton().performClick();
        String json = EditorProject.read(viewJson);
        // Both "title" values must be present, so the later title write must keep the menu entry
        // that was added before it.
        assertTrue(json, json.contains("\"title\":\"Hello\"") && json.contains("\"title\":\"Share\""));
    }

    @Test
    public void theFabSwitchIsSaved() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        OtherViewEditFragment other = EditorProject.child(openTab(activity, 4), OtherViewEditFragment.class);
        clickRow(other.requireView().findViewById(R.id.recycler_view), 0);
        // This is a prefix match, so enabled must be the first key inside the fab object.
        assertTrue(EditorProject.read(viewJson).contains("\"fab\":{\"enabled\":true"));
    }

    /**
     * Writes a 40 by 20 PNG into the cache under the given name, overwriting any earlier file with
     * that name, and returns it for use in icon and wallpaper results.
     */
    private static File png(String name) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aNewDrawerGroupKeepsItsNameAndIcon() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        ProjectDrawerFragment drawer = EditorProject.child(openTab(activity, 3), ProjectDrawerFragment.class);
        drawer.requireView().findViewById(R.id.add).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText("Home");
        // The icon result arrives under request code 3 while the add dialog is still open, so it
        // belongs to the entry that dialog creates.
        drawer.onActivityResult(3, android.app.Activity.RESULT_OK,
                net.elrenix.picker.IconPickerLauncher.buildResultIntent(png("home.png")));
        dialog.getPositiveButton().performClick();
        // The nested list puts the new item first in the first drawer group, with its icon stored
        // by file name only, while the picked image itself is copied into the project's images
        // folder.
        assertTrue(EditorProject.read(viewJson).contains("\"list\":[[{\"title\":\"Home\",\"icon\":\"home.png\""));
        assertTrue(new File(dir, "images/home.png").isFile());
    }

    /** Opens a dialog with the add button, picks an icon in it and cancels it; gives the next dialog it opens. */
    private static CommonDialog afterACancelledIconPick(androidx.fragment.app.Fragment editor, int add, int requestCode) throws Exception {
        editor.requireView().findViewById(add).performClick();
        // The pick arrives while the first dialog is open, so it is tied to that dialog before the
        // dialog is cancelled.
        editor.onActivityResult(requestCode, android.app.Activity.RESULT_OK,
                net.elrenix.picker.IconPickerLauncher.buildResultIntent(png("old.png")));
        ShadowDialog.getLatestDialog().cancel();
        editor.requireView().findViewById(add).performClick();
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anIconPickedInACancelledDialogGoesToNoLaterEntry() throws Exception {
        // view.json is rewritten from the VIEW text with indStyle set to 4 instead of 0 before the
        // editor opens.
        EditorProject.write(viewJson, EditorProject.VIEW.replace("\"indStyle\":0", "\"indStyle\":4"));
        EditorActivity activity = EditorProject.open(dir);
        ViewPagerFragment pager = EditorProject.child(openTab(activity, 0), ViewPagerFragment.class);
        // The pager and toolbar dialogs take icons under request code 2, and the drawer dialog
        // under request code 3.
        CommonDialog page = afterACancelledIconPick(pager, R.id.add_browse_page, 2);
        ((EditText) page.findViewById(R.id.url_input)).setText("https://example.org/news");
        ((EditText) page.findViewById(R.id.name_input)).setText("News");
        page.getPositiveButton().performClick();
        clickRow(pager.requireView().findViewById(R.id.pages_recycler_view), 0); // Home, a page without an icon
        CommonDialog home = (CommonDialog) ShadowDialog.getLatestDialog();
        // Confirming the existing Home page without a new pick checks that old.png does not land
        // there either.
        home.getPositiveButton().performClick();
        CommonDialog menu = afterACancelledIconPick(EditorProject.child(openTab(activity, 2), ToolbarEditFragment.class), R.id.add, 2);
        ((EditText) menu.findViewById(R.id.input_edit_text)).setText("Share");
        menu.getPositiveButton().performClick();
        CommonDialog item = afterACancelledIconPick(EditorProject.child(openTab(activity, 3), ProjectDrawerFragment.class), R.id.add, 3);
        ((EditText) item.findViewById(R.id.input_edit_text)).setText("Home");
        item.getPositiveButton().performClick();
        String json = EditorProject.read(viewJson);
        // These three dialogs are still open after their positive buttons were pressed, so only
        // the Share menu item is written, and no entry carries old.png.
        assertTrue(page.isShowing() && home.isShowing() && item.isShowing());
        assertTrue(json, json.contains("\"title\":\"Share\"") && !json.contains("old.png"));
    }

    @Test
    public void theDrawerWallpaperIsCroppedBeforeItIsSwitchedOn() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        ProjectDrawerFragment drawer = EditorProject.child(openTab(activity, 3), ProjectDrawerFragment.class);
        // Row 1 starts the wallpaper flow, but the switch stays off in view.json until an image
        // result comes back.
        clickRow(drawer.requireView().findViewById(R.id.recycler_view), 1);
        assertFalse(EditorProject.read(viewJson).contains("\"wallpaperEnabled\":true"));
        // A successful result under request code 5 carrying a file Uri is what turns the wallpaper
        // on and stores the image at images/private_app/drawer_wallpaper.
        drawer.onActivityResult(5, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png("wall.png"))));
        assertTrue(EditorProject.read(viewJson).contains("\"wallpaperEnabled\":true"));
        assertTrue(new File(dir, "images/private_app/drawer_wallpaper").isFile());
    }

    @Test
    public void theJavaScriptSwitchIsSaved() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        WebViewSettingsFragment web = EditorProject.child(openTab(activity, 1), WebViewSettingsFragment.class);
        // One click on row 5 of the web settings list must leave javaScriptEnabled false in
        // view.json.
        clickRow(web.requireView().findViewById(R.id.recycler_view), 5);
        assertTrue(EditorProject.read(viewJson).contains("\"javaScriptEnabled\":false"));
    }

    @Test
    public void aWebControlIsWrittenToControlJson() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        WebViewSettingsFragment web = EditorProject.child(openTab(activity, 1), WebViewSettingsFragment.class);
        web.requireView().findViewById(R.id.add_web_control).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.domain_name_edttxt)).setText("example.com");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Web controls are written to the page's own control.json rather than to view.json.
        assertTrue(EditorProject.read(new File(dir, "pages/main/control.json")).contains("example.com"));
    }

    @Test
    public void aPageIsSwitchedToAndRemoved() throws Exception {
        EditorProject.addPage(dir, "second");
        EditorActivity activity = EditorProject.open(dir);
        shadowOf(activity).clickMenuItem(R.id.action_page_switch);
        CheckListDialog switchDialog = (CheckListDialog) ShadowDialog.getLatestDialog();
        // The index is looked up rather than assumed, because this test does not fix the order of
        // the page names in the dialog.
        int second = switchDialog.getAdapter().getData().indexOf("second");
        // Calls the adapter's listener directly with a null view, in place of tapping a row.
        switchDialog.getAdapter().getOnItemClickListener().onItemClick(switchDialog.getAdapter(), null, second);
        MainScreens.layout(activity);
        assertEquals("second", activity.getSupportActionBar().getSubtitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_page_remove);
        CheckListDialog removeDialog = (CheckListDialog) ShadowDialog.getLatestDialog();
        // Ticks the page by adding its name to the adapter's checked set instead of clicking a
        // row.
        removeDialog.getAdapter().getCheckedItems().add("second");
        removeDialog.getPositiveButton().performClick();
        MainScreens.layout(activity);
        assertFalse(new File(dir, "pages/second").exists());
        // Removing the page being edited deletes its folder, and the editor falls back to main.
        assertEquals("main", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aNewPageIsMadeFromATemplateAndOpened() throws Exception {
        // A Blank template with a view.json and a main.lua is written into the template library
        // before the editor opens, so the template list has at least one entry.
        File template = new File(net.elrenix.editor.ui.activity.uiselector.TemplateManager.getInstance().getLibraryDir(), "Blank");
        EditorProject.write(new File(template, "view.json"), EditorProject.VIEW);
        EditorProject.write(new File(template, "main.lua"), "print(1)");
        EditorActivity activity = EditorProject.open(dir);
        shadowOf(activity).clickMenuItem(R.id.action_page_new);
        ShadowLooper.idleMainLooper();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("news");
        dialog.findViewById(R.id.ui_template_select).performClick();
        androidx.appcompat.app.AlertDialog templates = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first template in the list by position; the page is only created when the
        // outer dialog's positive button is pressed.
        templates.getListView().performItemClick(null, 0, 0);
        dialog.getPositiveButton().performClick();
        MainScreens.layout(activity);
        assertTrue(new File(dir, "pages/news/view.json").isFile());
        assertEquals("news", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aRecreatedEditorKeepsItsScreenAndPage() throws Exception {
        EditorProject.addPage(dir, "second");
        org.robolectric.android.controller.ActivityController<EditorActivity> controller = Robolectric.buildActivity(
                EditorActivity.class, EditorActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), dir.getAbsolutePath())).setup();
        // loadPage takes the project folder and a page name; after recreate rebuilds the activity,
        // the subtitle shows that the page was restored rather than reset to main.
        controller.get().loadPage(new net.elrenix.project.ProjectPageInfo(dir, "second"));
        MainScreens.layout(controller.get());
        controller.recreate();
        MainScreens.layout(controller.get());
        assertEquals("second", controller.get().getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void theBuildActionWritesTheApk() throws Exception {
        EditorActivity activity = EditorProject.open(dir);
        // The build needs the core APK at AppFusionConfig's path, so it is copied there from the
        // app's assets first.
        try (java.io.InputStream in = activity.getAssets().open("app.apk")) {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in,
                    net.elrenix.common.config.AppFusionConfig.getCoreApkFile(activity));
        }
        shadowOf(activity).clickMenuItem(R.id.action_build);
        // The expected output is named from the project name and its version 1.0 and sits in the
        // external build folder; the success toast includes its absolute path.
        File apk = new File(activity.getExternalFilesDir("build"), "demo_1.0.apk");
        String done = activity.getString(R.string.editor_message_build_success, apk.getAbsolutePath());
        // Polls for at most 600 rounds of 50 ms, about 30 seconds, idling the main looper so that
        // the toast posted when the build ends can appear.
        for (int i = 0; i < 600 && !done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(done, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void runStartsThePage() {
        EditorActivity activity = EditorProject.open(dir);
        shadowOf(activity).clickMenuItem(R.id.action_run);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The class is compared as a name string, and the run action must start FusionActivity.
        assertEquals("net.elrenix.core.FusionActivity", started.getComponent().getClassName());
    }
}
