/*
 * Opens the settings screen the way the Mine page does, through GeneralActivity.start with 4. It
 * checks that the screen's preference fragment offers the keys the app reads and that two of them
 * have stored values. It also checks that the about entry opens GeneralActivity again with an
 * extra whose value is 2.
 */
package net.elrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.androlua.LuaApplication;

import net.elrenix.ui.GeneralActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class SettingsPageTest {
    @Test
    public void settingsHoldTheKeysTheAppReadsAndAboutOpensCode2() throws Exception {
        MainScreens.grantStorage();
        MainActivity main = MainScreens.start();
        GeneralActivity.start(main, 4);
        // Under Robolectric the start is only recorded, so the activity is built from that
        // recorded Intent and gets exactly the extras the app would send.
        Intent intent = MainScreens.nextStarted(main);
        LuaApplication app = LuaApplication.getInstance();
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        // Idling lets the fragment transaction commit so findFragmentById finds the settings
        // fragment.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat settings =
                (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertEquals(activity.getString(R.string.title_settings), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        for (String key : new String[] {"code_cache_time", "strong_cleanup", "code_auto_cache", "encryption_lua", "optimize_apk"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each default is read with the opposite fallback, so the assertion passes only if a value
        // is actually stored: true for encryption_lua, false for optimize_apk.
        assertTrue(prefs.getBoolean("encryption_lua", false));
        assertEquals(false, prefs.getBoolean("optimize_apk", true));

        settings.findPreference("about").performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), about.getComponent().getClassName());
        // Only the string form of the extras is searched for =2, not a particular key.
        assertTrue(about.getExtras().toString().contains("=2"));
    }
}
