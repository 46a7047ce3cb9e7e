package net.elrenix.editor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import net.elrenix.BaseActivity;
import net.elrenix.R;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.editor.ui.fragment.BaseEditorFragment;
import net.elrenix.editor.ui.fragment.drawer.ViewEditorFragment;
import net.elrenix.editor.ui.fragment.model.ThemeEditorFragment;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectLauncher;
import net.elrenix.project.ProjectPageInfo;
import net.elrenix.util.ToastUtils;

/**
 * Edits one project: its pages, themes, code and modules, one screen at a time, picked in the
 * bottom navigation.
 */
public class EditorActivity extends BaseActivity implements BaseEditorFragment.EditorHost {
    private static final String EXTRA_PROJECT_DIR = "project_dir";
    private static final String STATE_PAGE = "page_name";

    private ProjectInfo projectInfo;
    private ProjectPageInfo pageInfo;
    private Fragment current;
    private View toolbar;
    private View indicatorContainer;
    private ProgressBar progressBar;
    private BottomNavigationView navView;

    public static Intent newIntent(Context context, String projectDir) {
        return new Intent(context, EditorActivity.class).putExtra(EXTRA_PROJECT_DIR, projectDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(findViewById(R.id.toolbar));
        indicatorContainer = findViewById(R.id.indicator_container);
        progressBar = findViewById(R.id.progressbar);
        navView = findViewById(R.id.nav_view);
        String dir = getIntent().getStringExtra(EXTRA_PROJECT_DIR);
        projectInfo = dir == null ? null : new ProjectInfo(new File(dir));
        if (projectInfo == null || !projectInfo.isValid()) {
            ToastUtils.showShortToastRes(this, R.string.prompt_project_is_not_available);
            finish();
            return;
        }
        ProjectViewModel viewModel = new ViewModelProvider(this).get(ProjectViewModel.class);
        viewModel.getProject().setValue(projectInfo);
        String page = savedInstanceState == null ? "main" : savedInstanceState.getString(STATE_PAGE, "main");
        pageInfo = new ProjectPageInfo(projectInfo.getProjectDir(), page);
        navView.setOnNavigationItemSelectedListener(item -> {
            showScreen(item.getItemId());
            return true;
        });
        // A restored screen would come back without its page or file, so the chosen one is rebuilt.
        showScreen(navView.getSelectedItemId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageInfo != null) outState.putString(STATE_PAGE, pageInfo.getPageName());
    }

    private void showScreen(int id) {
        if (id == R.id.nav_theme) {
            String theme = projectInfo.getAppConfig().getTheme();
            show(ThemeEditorFragment.newInstance(projectInfo.getThemeDir().getAbsolutePath(), theme));
        } else {
            loadPage(pageInfo);
        }
    }

    private void show(Fragment fragment) {
        setToolbarVisible(true);
        setTabsVisible(false);
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(null);
        current = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, fragment).commitNow();
        invalidateOptionsMenu();
    }

    public Fragment getCurrentFragment() {
        return current;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (current instanceof BaseEditorFragment && ((BaseEditorFragment) current).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loadPage(ProjectPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        navView.getMenu().findItem(R.id.nav_page).setChecked(true);
        show(ViewEditorFragment.newInstance(pageInfo));
    }

    @Override
    public void runProject() {
        ProjectLauncher.launch(this, projectInfo.getProjectDir().getAbsolutePath());
    }

    @Override
    public void runFile(String path) {
        File pages = projectInfo.getPagesDir();
        File dir = new File(path).getParentFile();
        String page = dir != null && pages.equals(dir.getParentFile()) ? dir.getName() : "main";
        ProjectLauncher.launchPage(this, projectInfo.getProjectDir().getAbsolutePath(), page);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTabs(boolean visible) {
        setTabsVisible(visible);
    }

    @Override
    public void setTabsEnabled(boolean enabled) {
        setTabsVisible(enabled);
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
        return null;
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void showMessage(String msg) {
        ToastUtils.showShortToast(this, msg);
    }
}
