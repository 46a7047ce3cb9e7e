/*
 * Hosts the project editor: it opens the project from the folder passed in the intent, then swaps
 * one screen fragment into the container at a time as the bottom navigation changes. As the
 * EditorHost, it lets the screens show or hide the toolbar, tabs and progress bar, open another
 * page, run a file or the project, and get the shared Lua runtime. Tab titles a screen publishes
 * through ProjectViewModel reach setupTabs, which binds the tab strip to the current screen. The
 * build menu item builds an APK of the project on a separate Lua state and reports progress and
 * results as toasts.
 */
package net.elrenix.editor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.Collections;

import net.elrenix.BaseActivity;
import net.elrenix.R;
import net.elrenix.common.config.AppFusionConfig;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.core.LuaSupport;
import net.elrenix.core.ui.indicator.IndicatorController;
import net.elrenix.editor.ui.fragment.BaseEditorFragment;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.editor.ui.fragment.drawer.ViewEditorFragment;
import net.elrenix.editor.ui.fragment.model.ThemeEditorFragment;
import net.elrenix.editor.ui.fragment.module.ModuleFragment;
import net.elrenix.project.ProjectBuilder;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectLauncher;
import net.elrenix.project.ProjectPageInfo;
import net.elrenix.ui.view.luaeditor.LuaEditor;
import net.elrenix.util.ToastUtils;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Edits one project: its pages, themes, code and modules, one screen at a time, picked in the
 * bottom navigation. The screen's tab titles come through ProjectViewModel and are shown in the
 * tab strip under the toolbar.
 */
public class EditorActivity extends BaseActivity implements BaseEditorFragment.EditorHost {
    /**
     * The intent extra that holds the project folder path; newIntent sets it.
     */
    private static final String EXTRA_PROJECT_DIR = "project_dir";
    /**
     * Saved-state keys for the page being edited and the selected navigation item, read back in
     * onCreate.
     */
    private static final String STATE_PAGE = "page_name";
    private static final String STATE_SCREEN = "screen";

    private ProjectInfo projectInfo;
    private ProjectPageInfo pageInfo;
    private ProjectViewModel viewModel;
    /**
     * The fragment last passed to show, which setupTabs and onKeyDown act on. It is set before the
     * transaction commits, so it may not be attached yet.
     */
    private Fragment current;
    private View toolbar;
    private View indicatorContainer;
    private MagicIndicator magicIndicator;
    private ProgressBar progressBar;
    private BottomNavigationView navView;
    private LuaSupport luaSupport;
    /**
     * Kept in a field so that onDestroy removes the same observer instance that onCreate
     * registered.
     */
    private final Observer<String[]> tabTitlesObserver = this::setupTabs;

    /**
     * Callers start the editor through this method, so the extra key stays private to the class.
     */
    public static Intent newIntent(Context context, String projectDir) {
        return new Intent(context, EditorActivity.class).putExtra(EXTRA_PROJECT_DIR, projectDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens are not restored (they would come back without their page or file): the chosen
        // one is rebuilt below.
        super.onCreate(null);
        setContentView(R.layout.activity_editor);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(findViewById(R.id.toolbar));
        indicatorContainer = findViewById(R.id.indicator_container);
        magicIndicator = findViewById(R.id.magic_indicator);
        progressBar = findViewById(R.id.progressbar);
        navView = findViewById(R.id.nav_view);
        String dir = getIntent().getStringExtra(EXTRA_PROJECT_DIR);
        projectInfo = dir == null ? null : new ProjectInfo(new File(dir));
        // A missing extra or a folder that ProjectInfo rejects closes the activity at once with a
        // toast, and every field set after this point stays null.
        if (projectInfo == null || !projectInfo.isValid()) {
            ToastUtils.showShortToastRes(this, R.string.prompt_project_is_not_available);
            finish();
            return;
        }
        // Scoped to this activity, so the view model and its project survive configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(ProjectViewModel.class);
        viewModel.getProject().setValue(projectInfo);
        // Titles are applied at once, also while the screens are built in onCreate.
        viewModel.getModuleTitles().observeForever(tabTitlesObserver);
        // After a recreation the page being edited is restored by name; otherwise editing starts
        // on the page called main.
        String page = savedInstanceState == null ? "main" : savedInstanceState.getString(STATE_PAGE, "main");
        pageInfo = new ProjectPageInfo(projectInfo.getProjectDir(), page);
        // Returning true marks the tapped item as selected.
        navView.setOnNavigationItemSelectedListener(item -> {
            showScreen(item.getItemId());
            return true;
        });
        // The saved navigation item is checked and its screen shown here directly, because
        // checking an item does not fire the selection listener.
        int screen = savedInstanceState == null ? R.id.nav_page : savedInstanceState.getInt(STATE_SCREEN, R.id.nav_page);
        navView.getMenu().findItem(screen).setChecked(true);
        showScreen(screen);
    }

    @Override
    protected void onDestroy() {
        // observeForever is not tied to the lifecycle, so without this removal the view model
        // would keep calling back into a destroyed activity.
        if (viewModel != null) viewModel.getModuleTitles().removeObserver(tabTitlesObserver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // pageInfo is still null when onCreate stopped early on an invalid project.
        if (pageInfo != null) outState.putString(STATE_PAGE, pageInfo.getPageName());
        outState.putInt(STATE_SCREEN, navView.getSelectedItemId());
    }

    /**
     * Each navigation item builds a new fragment, and any other id, the page item included, shows
     * the page editor for the current pageInfo.
     */
    private void showScreen(int id) {
        if (id == R.id.nav_theme) {
            // The theme editor gets the theme folder and the theme name from the app config.
            String theme = projectInfo.getAppConfig().getTheme();
            show(ThemeEditorFragment.newInstance(projectInfo.getThemeDir().getAbsolutePath(), theme));
        } else if (id == R.id.nav_code) {
            // The code screen always opens the main Lua file of the current page.
            openCode(pageInfo.getMainLuaFile());
        } else if (id == R.id.nav_module) {
            show(ModuleFragment.Companion.newInstance(projectInfo.getProjectDir().getAbsolutePath()));
        } else {
            loadPage(pageInfo);
        }
    }

    /** The code editor opens no file by itself: the file is opened once the editor is shown. */
    private void openCode(File file) {
        LuaEditorFragmentEditor fragment = LuaEditorFragmentEditor.newInstance(file.getAbsolutePath(), true);
        // The callback is registered before the transaction, so it sees the new fragment's first
        // resume. It ignores every other fragment and unregisters itself after one use, so the
        // file is opened only once. The false flag limits it to fragments directly in this
        // manager, not their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f != fragment) return;
                fm.unregisterFragmentLifecycleCallbacks(this);
                fragment.openFileContent(file);
            }
        }, false);
        show(fragment);
    }

    /**
     * Every screen starts with the toolbar shown, tabs hidden and no subtitle; a screen can turn
     * tabs on through setTabsVisible.
     */
    private void show(Fragment fragment) {
        setToolbarVisible(true);
        setTabsVisible(false);
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(null);
        current = fragment;
        // replace drops the previous screen; commit runs later, so the new fragment is not
        // attached yet when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, fragment).commit();
        // The menu is rebuilt so that onPrepareOptionsMenu adds the build item again for the new
        // screen.
        invalidateOptionsMenu();
    }

    public Fragment getCurrentFragment() {
        return current;
    }

    /** Binds the tab strip to the current screen's pager, or hands it to the screen to drive. */
    private void setupTabs(String[] titles) {
        // Titles are ignored when the current screen is not an editor screen or the published
        // value is null.
        if (!(current instanceof BaseEditorFragment) || titles == null) return;
        BaseEditorFragment fragment = (BaseEditorFragment) current;
        ViewPager pager = fragment.getViewPager();
        // The controller starts on tab 0 and shows unselected titles in translucent white (alpha
        // 0xB3) and the selected one in white.
        IndicatorController controller = new IndicatorController(this, pager, titles, 0);
        controller.setNormalColor(0xB3FFFFFF);
        controller.setSelectedColor(Color.WHITE);
        controller.setColors(Collections.singletonList(Color.WHITE));
        controller.attachTo(magicIndicator);
        // With a pager, the strip follows its page changes; a screen without one gets the
        // controller through setupIndicator and drives it itself.
        if (pager != null) {
            IndicatorController.bindViewPager(pager, magicIndicator);
        } else {
            fragment.setupIndicator(controller, titles);
        }
    }

    /** The build item is added after the screens have filled the menu, which they clear. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean shown = super.onPrepareOptionsMenu(menu);
        // Looked up by id first, so preparing the menu again adds no second build item.
        if (menu.findItem(R.id.action_build) == null) {
            // The high order value puts the item after menu items that have smaller orders.
            menu.add(Menu.NONE, R.id.action_build, 1000, R.string.editor_build_apk);
        }
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_build) {
            buildApk();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildApk() {
        // The file name joins the app name and version name, so name Demo with version 1.0 gives
        // Demo_1.0.apk, placed in the app's external build folder.
        String name = projectInfo.getAppConfig().getName() + "_" + projectInfo.getAppConfig().getVersionName() + ".apk";
        File output = new File(getExternalFilesDir("build"), name);
        LuaSupport buildLua = new LuaSupport(this); // the build thread's own Lua state, not the editors'
        buildLua.initialize();
        ProjectBuilder builder = new ProjectBuilder(getApplicationContext(), projectInfo,
                AppFusionConfig.getCoreApkFile(this), output, buildLua);
        // onError posts its work to the UI thread before touching views.
        builder.setCallback(new ProjectBuilder.BuildCallback() {
            @Override
            public void onError(@NonNull String error) {
                runOnUiThread(() -> {
                    setLoading(false);
                    showMessage(error);
                });
            }

            @Override
            public void onSuccess(@NonNull File file) {
                setLoading(false);
                showMessage(getString(R.string.editor_message_build_success, file.getAbsolutePath()));
            }

            @Override
            public void onProgress(@NonNull String module) {
                // Each progress step is shown as a toast with the text the builder passes.
                showMessage(module);
            }
        });
        // The progress bar shows before the build starts and hides again on error or success.
        setLoading(true);
        builder.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current screen sees each key first and consumes it by returning true, in which case
        // the activity does nothing more with it.
        if (current instanceof BaseEditorFragment && ((BaseEditorFragment) current).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loadPage(ProjectPageInfo pageInfo) {
        // Remembered so that the code screen and the saved state use the page loaded last.
        this.pageInfo = pageInfo;
        // Checking the item does not fire the selection listener, so the page editor is shown
        // directly below.
        navView.getMenu().findItem(R.id.nav_page).setChecked(true);
        show(ViewEditorFragment.newInstance(pageInfo));
    }

    @Override
    public void runProject() {
        ProjectLauncher.launch(this, projectInfo.getProjectDir().getAbsolutePath());
    }

    /** Runs the page the file belongs to; a file outside the pages runs the project. */
    @Override
    public void runFile(String path) {
        // Page files sit one folder below the pages folder, so the parent folder names the page
        // when its own parent is the pages folder. For example, pages/home/main.lua runs page
        // home, while a file in the project root runs the whole project. File.equals compares path
        // strings, so both paths must be written alike.
        File dir = new File(path).getParentFile();
        if (dir != null && projectInfo.getPagesDir().equals(dir.getParentFile())) {
            ProjectLauncher.launchPage(this, projectInfo.getProjectDir().getAbsolutePath(), dir.getName());
        } else {
            runProject();
        }
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTabsVisible(boolean visible) {
        indicatorContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isTabsVisible() {
        return indicatorContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public Object getEditorConfig() {
        // Only the night bits of uiMode are kept; the config gets 14 and whether night mode is on.
        int night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new LuaEditor.Config(14, night == Configuration.UI_MODE_NIGHT_YES);
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /** One Lua runtime serves every code editor of the project. */
    @Override
    public LuaSupport getLuaSupport() {
        // Created on first request and kept for the activity's lifetime, so all code editors share
        // one Lua state while a build makes its own.
        if (luaSupport == null) {
            luaSupport = new LuaSupport(this);
            luaSupport.initialize();
        }
        return luaSupport;
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showShortToast(this, msg);
    }
}
