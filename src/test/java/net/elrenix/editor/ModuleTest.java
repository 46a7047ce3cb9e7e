/*
 * Drives the editor's module screens under Robolectric on a project that setUp creates fresh for
 * every test. Two tests write module config.json files into the IDE module directory, open
 * EditorActivity on the module screen and check what the row checkboxes do to the project's
 * app.json. The third test starts GeneralActivity with module-export arguments and fills in its
 * form. It then answers the document request itself and inspects the zip file that comes out. The
 * only state the tests share is the project directory field.
 */
package net.elrenix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

import net.elrenix.MainScreens;
import net.elrenix.R;
import net.elrenix.core.config.AppProjectConfig;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.editor.ui.fragment.module.ModuleCreateFragment;
import net.elrenix.ui.GeneralActivity;

/** The module manager in EditorActivity and the module export screen, on a project made here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class ModuleTest {
    /**
     * Project root from EditorProject.create, made again before every test so that app.json starts
     * the same each time.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = EditorProject.create("demo");
    }

    @Test
    public void enablingAModuleWritesAppJson() throws Exception {
        // Modules are read from this IDE-wide directory, not from the project, and each module is
        // a folder holding its own config.json.
        File modules = AppProjectConfig.getIDEModuleDir(RuntimeEnvironment.getApplication());
        EditorProject.write(new File(modules, "mod1/config.json"),
                "{\"name\":\"mod1\",\"displayName\":\"Module one\",\"author\":\"me\",\"description\":\"d\",\"version\":1.0}");
        EditorActivity activity = EditorProject.open(dir);
        EditorProject.showScreen(activity, R.id.nav_module);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 0 must already be laid out, because findViewHolderForAdapterPosition returns
        // null for a row that is not, and this line would then throw.
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        android.util.TypedValue accent = new android.util.TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        CharSequence name = ((android.widget.TextView) row.findViewById(R.id.name)).getText();
        // The name text must be a Spanned whose first character carries a ForegroundColorSpan in
        // the theme's colorAccent; accent.data holds that resolved colour because resolveAttribute
        // was asked to resolve references.
        assertEquals(accent.data, ((android.text.Spanned) name).getSpans(0, 1, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
        ((CompoundButton) row.findViewById(R.id.check_view)).performClick();
        // The selection is checked straight after the click with no looper idling, and the compact
        // form "modules":["mod1"] means the file is expected to hold no spaces.
        assertTrue(EditorProject.read(new File(dir, "app.json")).contains("\"modules\":[\"mod1\"]"));
    }

    /** Scrolling rebinds rows to other modules; that alone changes no module's selection. */
    @Test
    public void scrollingKeepsTheSelection() throws Exception {
        File modules = AppProjectConfig.getIDEModuleDir(RuntimeEnvironment.getApplication());
        // i runs from 10 to 89, which gives 80 modules at adapter positions 0 to 79, so scrolling
        // to 79 reaches the last one and makes rows be rebound.
        for (int i = 10; i < 90; i++) {
            EditorProject.write(new File(modules, "mod" + i + "/config.json"),
                    "{\"name\":\"mod" + i + "\",\"displayName\":\"Module " + i + "\",\"author\":\"me\",\"description\":\"d\",\"version\":1.0}");
        }
        EditorActivity activity = EditorProject.open(dir);
        EditorProject.showScreen(activity, R.id.nav_module);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only the rows attached at this moment get ticked, not all 80, and the app.json read next
        // is the baseline that the scroll must leave unchanged.
        for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).findViewById(R.id.check_view).performClick();
        String selected = EditorProject.read(new File(dir, "app.json"));
        list.scrollToPosition(79);
        // Lays the list out so that the scroll really happens and recycled rows are rebound before
        // app.json is read again.
        MainScreens.layout(activity);
        assertEquals(selected, EditorProject.read(new File(dir, "app.json")));
    }

    @Test
    public void aFamExportHoldsConfigJson() throws Exception {
        String lua = new File(dir, "pages/main/main.lua").getAbsolutePath();
        // The intent pairs fragment_code_key 8 with the arguments that ModuleCreateFragment builds
        // from the path of the project's main.lua.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra("fragment_code_key", 8).putExtras(ModuleCreateFragment.ArgsFactory.createArguments(lua));
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.module_display_name)).setText("Main");
        ((EditText) activity.findViewById(R.id.author)).setText("me");
        ((EditText) activity.findViewById(R.id.version)).setText("1.0");
        ((EditText) activity.findViewById(R.id.description)).setText("A module");
        activity.findViewById(R.id.create).performClick();
        // The create click must start a document request for a result; the export only goes ahead
        // once that result is delivered below.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());

        // The test chooses this name itself, and the export writes to whatever file the returned
        // Uri points at, here inside the app cache.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Main_1.0.fam");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        // Delivers a successful result carrying a file Uri straight to the hosting fragment, under
        // request code 5.
        fragment.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        String done = activity.getString(R.string.message_export_success);
        // Polls for the success toast for at most 100 rounds of 50 ms, about five seconds;
        // sleeping lets work running off the main thread progress, and idling runs whatever that
        // work posted back, such as the toast.
        for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // The .fam output is opened as a zip, and both config.json and main.lua must sit at its
        // root.
        try (ZipFile zip = new ZipFile(out)) {
            assertTrue(zip.getEntry("config.json") != null && zip.getEntry("main.lua") != null);
        }
    }
}
