/*
 * Drives the theme editor under Robolectric. Each test creates a project, opens EditorActivity on
 * the theme screen through openThemes, works its menu, lists and dialogs, and then reads the JSON
 * files in the project's theme folder. Several tests move to the page screen before reading a
 * file, relying on the editor writing its changes when the theme screen is left. colourList
 * searches the view tree for the nested colour list.
 */
package net.elrenix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.elrenix.R;
import net.elrenix.editor.adapter.CircleColorAdapter;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.ui.dialog.InputDialog;

/** The theme editor, reached through EditorActivity's navigation, on a project made here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class ThemeEditorTest {
    private File dir;
    /**
     * Set by openThemes, and null until a test calls it.
     */
    private EditorActivity activity;

    @Before
    public void setUp() throws Exception {
        dir = EditorProject.create("demo");
    }

    private void openThemes() throws Exception {
        activity = EditorProject.open(dir);
        EditorProject.showScreen(activity, R.id.nav_theme);
    }

    @Test
    public void aNewThemeFileAppears() throws Exception {
        openThemes();
        shadowOf(activity).clickMenuItem(R.id.action_new);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Night");
        dialog.getPositiveButton().performClick();
        // The typed name, plus .json, becomes the file name in the project's theme folder.
        assertTrue(new File(dir, "theme/Night.json").isFile());
    }

    @Test
    public void aTakenNameIsRefused() throws Exception {
        File theme = new File(dir, "theme/Default_Light.json");
        // The marker colour #123456 replaces #3F51B5 in the existing Default_Light theme, so an
        // overwrite by the refused new theme would make it disappear.
        EditorProject.write(theme, EditorProject.THEME.replace("#3F51B5", "#123456"));
        openThemes();
        shadowOf(activity).clickMenuItem(R.id.action_new);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Default_Light");
        dialog.getPositiveButton().performClick();
        // Leaving the screen gives the editor its chance to write before the file is checked.
        EditorProject.showScreen(activity, R.id.nav_page);
        assertTrue(EditorProject.read(theme).contains("#123456"));
    }

    @Test
    public void aProjectWithoutThemeFolderIsToldSo() throws Exception {
        FileUtils.deleteDirectory(new File(dir, "theme"));
        openThemes();
        assertEquals(activity.getString(R.string.not_found_file), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes sure the next assertion sees only what the switch menu
        // action shows.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_theme_switch);
        assertEquals(activity.getString(R.string.not_found_file), ShadowToast.getTextOfLatestToast());
    }

    /** A colour in a colour list that is no colour, or empty, shows as an empty circle; the others show; an emptied hex field takes the picker's colour. */
    @Test
    public void aBadColourInAListShowsEmpty() throws Exception {
        // The one-colour list becomes three entries: a real colour, the text none and an empty
        // string, which show as children 0, 1 and 2.
        EditorProject.write(new File(dir, "theme/Default_Light.json"), EditorProject.THEME.replace("[\"#FFFFFF\"]", "[\"#FFFFFF\",\"none\",\"\"]"));
        openThemes();
        RecyclerView colors = colourList(activity.findViewById(R.id.recycler_view));
        assertTrue(((ImageView) colors.getChildAt(0).findViewById(R.id.value)).getDrawable() instanceof ColorDrawable);
        assertEquals(null, ((ImageView) colors.getChildAt(1).findViewById(R.id.value)).getDrawable());
        assertEquals(null, ((ImageView) colors.getChildAt(2).findViewById(R.id.value)).getDrawable());
        // Climbs from the colour list to the outer row, the view whose parent is the screen's
        // RecyclerView, and clicks that row to open the list dialog.
        View row = colors;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        RecyclerView entries = ((net.elrenix.ui.dialog.CommonDialog) list).getRecyclerView();
        assertEquals(null, ((ImageView) entries.getChildAt(1).findViewById(R.id.value)).getDrawable());
        assertEquals(null, ((ImageView) entries.getChildAt(2).findViewById(R.id.value)).getDrawable());
        entries.getChildAt(1).performClick();
        // Tapping the none entry opens some other dialog; the empty entry is tapped next and
        // yields the colour picker.
        assertTrue(ShadowDialog.getLatestDialog() != list);
        entries.getChildAt(2).performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's fields are the children of the first child of its custom view, and the last
        // of them is the one emptied.
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The neutral button is pressed before the field is emptied, and confirming must still
        // give entry 2 a ColorDrawable.
        picker.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        ((android.widget.EditText) fields.getChildAt(fields.getChildCount() - 1)).setText("");
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) entries.getChildAt(2).findViewById(R.id.value)).getDrawable() instanceof ColorDrawable);
    }

    /**
     * Depth-first search that returns the first RecyclerView whose adapter is a
     * CircleColorAdapter, or null if none is found; the loop never runs for a view that is not a
     * ViewGroup.
     */
    private static RecyclerView colourList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CircleColorAdapter) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = colourList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theDarkThemeSwitchIsSavedOnLeaving() throws Exception {
        openThemes();
        RecyclerView switches = activity.findViewById(R.id.base_recycler_view);
        // One click on position 0 of the base list, followed by leaving for the page screen, must
        // leave "nightMode":true in Default_Light.json.
        switches.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorProject.showScreen(activity, R.id.nav_page);
        assertTrue(EditorProject.read(new File(dir, "theme/Default_Light.json")).contains("\"nightMode\":true"));
    }
}
