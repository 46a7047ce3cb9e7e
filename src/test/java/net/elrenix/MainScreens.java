/*
 * Static helpers shared by the Robolectric tests. start, grantStorage and project all call app,
 * which resets the preferences cache, so every step sees the current test's application. start
 * joins MainActivity's startup thread and then idles the looper, await polls a condition, and the
 * find helpers walk view trees depth-first.
 */
package net.elrenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androlua.LuaApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.elrenix.editor.ui.activity.uiselector.TemplateManager;
import net.elrenix.project.ProjectInitializer;
import net.elrenix.project.ProjectStorage;
import net.elrenix.util.PrefsHolder;
import net.elrenix.util.ZipUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starting the program in tests: MainActivity as the launcher starts it, and projects made as the app makes them. */
public final class MainScreens {
    private MainScreens() {}

    public static LuaApplication app() {
        // PrefsHolder keeps the preferences of the first application it saw; each test has a new one.
        ReflectionHelpers.setField(PrefsHolder.INSTANCE, "cachedPrefs", null);
        return LuaApplication.getInstance();
    }

    public static void grantStorage() {
        // Granted on the application's shadow, so every activity in the test sees them.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** MainActivity after its startup thread has finished. */
    public static MainActivity start() throws Exception {
        app();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startupThread is private, so it is read by reflection; null means the start launched no
        // such thread.
        Field field = MainActivity.class.getDeclaredField("startupThread");
        field.setAccessible(true);
        Thread startup = (Thread) field.get(activity);
        // The join waits at most 30 s, and the idle afterwards runs whatever the thread posted to
        // the main looper.
        if (startup != null) startup.join(30_000);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop polls 200 times, 100 ms apart, 20 s in all; it returns without failing when
        // time runs out, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // One last idle runs work posted after the final check.
        ShadowLooper.idleMainLooper();
    }

    /** A project made from the first unpacked template, in the projects dir or under parent. */
    static File project(String name, File parent) throws IOException {
        // A null parent means the projects dir.
        File dir = parent == null ? ProjectStorage.getProjectDir(name) : new File(parent, name);
        // The bundled templates are unpacked when none are on disk yet.
        if (TemplateManager.getInstance().getTemplates().isEmpty()) {
            ZipUtils.copyAssetZip("templates.zip", TemplateManager.getInstance().getLibraryDir().getPath());
        }
        File template = TemplateManager.getInstance().getTemplates().get(0);
        // The package name is built from the name: "Beta" gives myapp.beta.
        new ProjectInitializer(dir).createProject(app(), name, "myapp." + name.toLowerCase(), template);
        return dir;
    }

    /** Lays the window out at 1080x1920, as a phone screen. */
    public static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force a full 1080x1920 pass, so lists create their rows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the popup menu shown last (the newest window holding a list). */
    public static void clickPopupItem(int position) throws Exception {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        // WindowManagerGlobal's mViews holds one root view per window, so the last one is the
        // newest window, where the popup's ListView is searched.
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        ListView list = find(views.get(views.size() - 1), ListView.class);
        // No row view is passed, and the position also serves as the item id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pre-order and depth-first: the view itself, then each child in order; the first match wins,
     * and the result is null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static View findText(View view, CharSequence text) {
        // Matches the exact text, compared as strings, and returns the first such view found
        // depth-first, or null.
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
