/*
 * Robolectric tests of how MainActivity starts: its pager and bottom navigation, the copying of
 * bundled assets, version checks, pruning of the code cache, and the agreement and storage
 * dialogs. Tests that grant storage first see the normal start, while the last two leave it
 * ungranted to reach the consent flow. Every test starts through MainScreens.start, which waits
 * for the startup thread, so files it writes can be checked at once.
 */
package net.elrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.androlua.LuaApplication;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.io.File;

import net.elrenix.common.config.AppFusionConfig;
import net.elrenix.core.config.AppProjectConfig;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.data.Model;
import net.elrenix.data.ModelStore;
import net.elrenix.editor.ui.activity.uiselector.TemplateManager;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.util.InstallStateChecker;
import net.elrenix.util.InstallStateChecker.InstallState;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = LuaApplication.class)
public class MainActivityTest {
    @Test
    public void threePagesFollowTheNavigationBothWaysAndTheFabBelongsToProjects() throws Exception {
        MainScreens.grantStorage();
        MainActivity activity = MainScreens.start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        FloatingActionButton fab = activity.findViewById(R.id.floating_action_button);
        // Three pages, with projects at index 0 and the market at index 1, as the steps below
        // show.
        assertEquals(3, pager.getAdapter().getCount());

        // Navigation to pager: choosing the market item moves to page 1, hides the FAB and shows
        // the empty market message.
        nav.setSelectedItemId(R.id.navigation_market);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(fab.isOrWillBeHidden());
        assertNotNull(MainScreens.findText(pager, activity.getString(R.string.message_market_empty)));

        // Pager to navigation: going back to page 0 selects the projects item and brings the FAB
        // back.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_project, nav.getSelectedItemId());
        assertTrue(fab.isOrWillBeShown());
        // The import action is in the options menu while the projects page is shown.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_import));
    }

    @Test
    public void startupCopiesTheBundledAssetsAndClearsTheTempDir() throws Exception {
        MainScreens.grantStorage();
        LuaApplication app = MainScreens.app();
        // A file left in the temp dir before the start must be gone afterwards.
        File stale = new File(AppFileUtils.getTempDir(app), "stale.txt");
        FileUtils.writeStringToFile(stale, "x", "UTF-8");

        MainActivity activity = MainScreens.start();
        MainScreens.await(() -> !stale.exists());
        // Each check is one destination of the bundled assets: the fusion tools, the Web template,
        // the stored template version, the core apk, import.lua in the md dir and the strings
        // module.
        assertTrue(new File(AppFusionConfig.getFusionDir(app), "tools/app.json").isFile());
        assertTrue(new File(TemplateManager.getInstance().getLibraryDir(), "Web/view.json").isFile());
        assertEquals(TemplateManager.VERSION, app.getSharedData(TemplateManager.VERSION_KEY));
        assertTrue(AppFusionConfig.getCoreApkFile(app).isFile());
        assertTrue(new File(app.getMdDir(), "import.lua").isFile());
        assertTrue(new File(AppProjectConfig.getIDEModuleDir(app), "strings/config.json").isFile());
        // Startup has ended: its progress bar is gone and, with storage granted, no dialog was
        // shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_horizontal).getVisibility());
        assertFalse(stale.exists());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void assetsAreCopiedAgainOnlyWhenTheirStoredVersionIsOld() throws Exception {
        MainScreens.grantStorage();
        LuaApplication app = MainScreens.app();
        MainScreens.start();
        File tools = new File(AppFusionConfig.getFusionDir(app), "tools");
        File web = new File(TemplateManager.getInstance().getLibraryDir(), "Web");
        FileUtils.deleteDirectory(tools);
        FileUtils.deleteDirectory(web);
        // After a full first start both copies are removed, and the stored template version is set
        // one below TemplateManager.VERSION.
        app.setSharedData(TemplateManager.VERSION_KEY, TemplateManager.VERSION - 1);

        // Only the templates, whose stored version is now old, are copied back; the tools stay
        // missing.
        MainScreens.start();
        assertTrue(web.isDirectory());
        assertFalse(tools.exists());
    }

    @Test
    public void installStateFollowsTheStoredVersionCode() {
        LuaApplication app = MainScreens.app();
        // Fresh preferences hold no code, so the first call returns FIRST_INSTALL and stores the
        // installed code; the second call finds that code and returns UNCHANGED.
        assertEquals(InstallState.FIRST_INSTALL, InstallStateChecker.determine(app));
        assertEquals(InstallState.UNCHANGED, InstallStateChecker.determine(app));
        // This is the same key InstallStateChecker uses; a code other than the installed one makes
        // the next call return UPDATED.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("install_version_code", 12345).commit();
        assertEquals(InstallState.UPDATED, InstallStateChecker.determine(app));
    }

    @Test
    public void codeCacheOlderThanTheSetTimeAndOfDeletedFilesIsPruned() throws Exception {
        MainScreens.grantStorage();
        LuaApplication app = MainScreens.app();
        File kept = new File(app.getFilesDir(), "kept.lua");
        FileUtils.writeStringToFile(kept, "print(1)", "UTF-8");
        ModelStore store = new ModelStore();
        // kept.lua exists and gets two cached versions; gone.lua is never written, so its entry
        // has no file.
        store.save(kept, "old");
        store.save(kept, "new");
        store.save(new File(app.getFilesDir(), "gone.lua"), "orphan");
        // Set one hour back (3,600,000 ms), which is past the 60,000 ms limit set below, so that
        // entry is pruned.
        store.getModels().get(0).getList().get(0).setTimestamp(System.currentTimeMillis() - 3_600_000);
        // Closed before the app opens its own store to prune it.
        store.close();
        // With strong_cleanup on, the entry for the missing file is expected to go as well.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("code_cache_time", "60000").putBoolean("strong_cleanup", true).commit();

        MainScreens.start();
        // What is left is one model, for kept.lua, holding only the newer entry.
        assertEquals(1, new ModelStore().getModels().size());
        Model model = new ModelStore().getModels().get(0);
        assertEquals(kept.getAbsolutePath(), model.getFile());
        assertEquals(1, model.getList().size());
        assertEquals("new", model.getList().get(0).getContent());
    }

    @Test
    public void withoutStorageTheAgreementIsAskedAndRefusingOffersExit() throws Exception {
        // Storage is not granted, so the start shows the agreement dialog.
        MainActivity activity = MainScreens.start();
        CommonDialog agreement = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertTrue(agreement.getMessageView().getText().toString().contains("Terms of Service"));

        // Refusing shows a warning, and its positive button returns to the agreement, which is
        // still showing.
        agreement.getNegativeButton().performClick();
        ShadowLooper.idleMainLooper();
        CommonDialog warning = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_refuse_user_agreement), warning.getMessageView().getText().toString());
        warning.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(agreement.isShowing());

        // Refusing again and then pressing the warning's negative button closes the activity.
        agreement.getNegativeButton().performClick();
        ShadowLooper.idleMainLooper();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingStoresTheConsentAndAsksForStorageARefusalPointsToTheSettings() throws Exception {
        // Agreeing stores agreement_confirm_key, then starts the permission library's
        // BridgeActivity to request storage.
        MainActivity activity = MainScreens.start();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("agreement_confirm_key", false));
        // The request starts later, so the test waits for it.
        MainScreens.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bridge = MainScreens.nextStarted(activity);
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());

        // Refused: the bridge reports back and a dialog offers the permission settings.
        Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get().onRequestPermissionsResult(1, new String[0], new int[0]);
        // Empty permission and result arrays count as nothing granted.
        MainScreens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView denied = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dialog_message_permission_denied_nerver), denied.getText().toString());

        // On the next start only the storage explanation is shown, not the agreement again.
        MainScreens.start();
        // The consent stored above lasts across starts, so the newest dialog is the one titled
        // agreement_module_title.
        CommonDialog module = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.agreement_module_title), module.getTitleView().getText().toString());
    }
}
