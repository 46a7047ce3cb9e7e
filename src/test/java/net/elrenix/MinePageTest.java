/*
 * Drives the Mine page of MainActivity under Robolectric: its tool rows, its night-mode row and
 * its account header. Each test grants storage and starts the main screen through MainScreens. It
 * then finds the Mine page's root view with mine() and clicks rows in it. opened() turns the
 * Intent a click starts into a short string of class name and extra values, so one assertEquals
 * can check it. The @After hook resets AppCompat's default night mode, because that setting is
 * static and would otherwise carry into the next test.
 */
package net.elrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androlua.LuaApplication;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.event.EventBus;
import net.elrenix.ui.mine.MineFragment;
import net.elrenix.user.data.model.UserInfo;
import net.elrenix.user.data.model.UserPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class MinePageTest {
    /**
     * Night mode is process-wide static state in AppCompatDelegate, so a test that turned it on
     * would change how every later test's activities start unless it is put back to follow-system
     * here.
     */
    @After
    public void followSystemAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MainScreens.app(); // the next test reads its own preferences, not this one's stored night mode
    }

    /**
     * Returns the root view of whichever MineFragment is attached after MainScreens.layout; it
     * fails the test with an AssertionError rather than returning null when none is attached, and
     * it is looked up anew on every call.
     */
    private static View mine(MainActivity activity) {
        MainScreens.layout(activity);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.requireView();
        }
        throw new AssertionError("no Mine page");
    }

    /** The screen a row opens: its class and the values of its extras. */
    private static String opened(MainActivity activity, int row) {
        ((RecyclerView) mine(activity).findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        // The row index counts only the recycler's laid-out children; clicking one starts an
        // activity whose Intent nextStarted hands back.
        Intent intent = MainScreens.nextStarted(activity);
        // The short class name is relative to the package, so
        // net.elrenix.devutil.design.IconDesignerActivity becomes
        // .devutil.design.IconDesignerActivity; each extra's value follows a colon in the Bundle's
        // key order, so one extra of 9 gives .ui.GeneralActivity:9.
        StringBuilder screen = new StringBuilder(intent.getComponent().getShortClassName());
        // Intents without extras give the bare class name, as the first and third rows expect.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) screen.append(':').append(intent.getExtras().get(key));
        }
        return screen.toString();
    }

    @Test
    public void sixToolsInTheirOrderEachOpenTheirScreen() throws Exception {
        MainScreens.grantStorage();
        MainActivity activity = MainScreens.start();
        RecyclerView rows = mine(activity).findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Collects the title of every laid-out row in display order, for comparison with the six
        // expected strings.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(List.of(activity.getString(R.string.title_icon_designer), activity.getString(R.string.title_icon_library),
                activity.getString(R.string.title_manual), activity.getString(R.string.title_api_reader),
                activity.getString(R.string.night_mode), activity.getString(R.string.title_settings)), titles);

        assertEquals(".devutil.design.IconDesignerActivity", opened(activity, 0));
        // Only the class is compared for the icon library row: split on ':' cuts off whatever
        // extras it carries.
        assertEquals(".devutil.library.IconsLibraryActivity", opened(activity, 1).split(":")[0]);
        assertEquals(".ui.fragment.manual.ManualActivity", opened(activity, 2));
        // Row 4, the night-mode row, is skipped because it switches the theme instead of starting
        // a screen; rows 3 and 5 open the same GeneralActivity and differ only in the extra value,
        // 9 and 4.
        assertEquals(".ui.GeneralActivity:9", opened(activity, 3));
        assertEquals(".ui.GeneralActivity:4", opened(activity, 5));
    }

    @Test
    public void theNightSwitchStoresAndAppliesNightModeOverARecreatedScreen() throws Exception {
        MainScreens.grantStorage();
        MainActivity activity = MainScreens.start();
        RecyclerView rows = mine(activity).findViewById(R.id.recycler_view);
        // Night mode recreates every activity AppCompat knows of, earlier tests' ones too: only this one stays.
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<java.lang.ref.WeakReference<AppCompatDelegate>>) delegates.get(null))
                .removeIf(ref -> ref.get() != activity.getDelegate());
        // Child 4 is the night-mode row, fifth in the order the first test checks.
        rows.getChildAt(4).performClick();
        // Idling the main looper lets the click's handler and the recreation it triggers run
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default of -1 makes a missing key fail the assertion instead of matching by
        // accident.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(LuaApplication.getInstance()).getInt("night_mode_key", -1));
        // A sign-in after the recreation reaches only the page that is shown.
        EventBus.getInstance().channel(UserInfo.class).post(new UserInfo(0, new UserPayload("alice", "a@example.com", 1, "users", null)));
        // The recreated main screen still routes the FAB to its Projects page.
        MainActivity recreated = ActivityStackManager.getInstance().findActivity(MainActivity.class);
        assertNotSame(activity, recreated);
        // Page 0 is selected first so the FAB acts for the Projects page; one child fragment in
        // mProjectFragment afterwards is the dialog it opens, the same one ProjectsPageTest casts
        // to NewProjectDialog.
        recreated.viewPager.setCurrentItem(0);
        recreated.mFloatingActionButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, recreated.mProjectFragment.getChildFragmentManager().getFragments().size());

        // The stored choice is applied when the app starts again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Because night mode was reset to follow-system just before, reading MODE_NIGHT_YES after
        // MainScreens.start shows the stored preference was applied at start rather than left
        // over.
        MainScreens.start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theAccountHeaderFollowsTheSignedInUserAndOpensLogin() throws Exception {
        MainScreens.grantStorage();
        MainActivity activity = MainScreens.start();
        TextView name = mine(activity).findViewById(R.id.account_name);
        // Before any UserInfo is posted, the header shows the not-signed-in title.
        assertEquals(activity.getString(R.string.title_no_login), name.getText().toString());
        // The header is read right after the post with no looper idling, so the EventBus delivery
        // to it must happen synchronously.
        EventBus.getInstance().channel(UserInfo.class).post(new UserInfo(0, new UserPayload("alice", "a@example.com", 1, "users", null)));
        assertEquals("alice", name.getText().toString());

        mine(activity).findViewById(R.id.account_header_cly).performClick();
        // Only the suffix of the started class name is checked.
        assertTrue(MainScreens.nextStarted(activity).getComponent().getClassName().endsWith("LoginActivity"));
    }
}
