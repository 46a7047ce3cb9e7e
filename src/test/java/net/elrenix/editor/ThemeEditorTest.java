package net.elrenix.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import net.elrenix.R;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.ui.dialog.InputDialog;

/** The theme editor, reached through EditorActivity's navigation, on a project made here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class ThemeEditorTest {
    private File dir;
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
        assertTrue(new File(dir, "theme/Night.json").isFile());
    }

    @Test
    public void theDarkThemeSwitchIsSavedOnLeaving() throws Exception {
        openThemes();
        RecyclerView switches = activity.findViewById(R.id.base_recycler_view);
        switches.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorProject.showScreen(activity, R.id.nav_page);
        assertTrue(EditorProject.read(new File(dir, "theme/Default_Light.json")).contains("\"nightMode\":true"));
    }
}
