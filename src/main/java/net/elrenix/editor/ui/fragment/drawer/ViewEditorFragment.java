/*
 * Hosts the view editor for one project page. It loads the page's view config JSON into a
 * fragment-scoped ViewConfigViewModel and reads the project from the activity-scoped
 * ProjectViewModel. It then fills a ViewPager with five fixed editor tabs. Options-menu actions
 * run the page, switch to another page, create one or remove several. Each of these ends in
 * openPage, which hands a new ProjectPageInfo to EditorActivity. Setup runs onCreate first, then
 * onViewCreated, and most helpers depend on projectViewModel having been set in onCreate.
 */
package net.elrenix.editor.ui.fragment.drawer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.androlua.LuaUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elrenix.R;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.util.FileUtil;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.common.viewmodel.ViewConfigViewModel;
import net.elrenix.editor.ui.activity.EditorActivity;
import net.elrenix.editor.ui.fragment.BaseEditorFragment;
import net.elrenix.editor.ui.fragment.NewPageDialogFragment;
import net.elrenix.editor.ui.fragment.viewedit.web.WebViewSettingsFragment;
import net.elrenix.util.ToastUtils;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectLauncher;
import net.elrenix.project.ProjectPageInfo;
import net.elrenix.ui.adapter.PageFragmentAdapter;
import net.elrenix.ui.dialog.CheckListDialog;

public class ViewEditorFragment extends BaseEditorFragment {
  private ViewPager viewPager;
  /**
   * Null when the no-argument constructor was used; onCreate and onViewCreated then return early
   * and set nothing up.
   */
  private ProjectPageInfo pageInfo;
  private ViewConfigViewModel configViewModel;
  private List<Fragment> fragments;
  private ProjectViewModel projectViewModel;
  private PageFragmentAdapter pagerAdapter;

  public ViewEditorFragment() {
  }

  public static ViewEditorFragment newInstance(ProjectPageInfo pageInfo) {
    return new ViewEditorFragment(pageInfo);
  }

  public ViewEditorFragment(ProjectPageInfo pageInfo) {
    this.pageInfo = pageInfo;
  }

  /**
   * Names are resolved against the project's pages dir, for example "about" becomes
   * pagesDir/about. Names whose folder no longer exists are skipped, so repeated or stale entries
   * are harmless.
   */
  private void removePageDirs(List<String> names) {
    for (int i = 0; i < names.size(); i++) {
      String name = names.get(i);
      File file = new File(getProjectInfo().getPagesDir().getAbsolutePath() + File.separatorChar + name);
      if (file.exists()) {
        LuaUtil.rmDir(file);
      }
    }
  }

  /**
   * Also used to refresh the remove dialog after a deletion. "main" is dropped so the start page
   * can never be checked for removal.
   */
  private void setPageNames(CheckListDialog dialog) {
    List<String> names = listPageNames();
    names.remove("main");
    dialog.setItems(names);
  }

  private void showNewPageDialog() {
    NewPageDialogFragment newPageDialogFragment = new NewPageDialogFragment();
    // The page is opened by the name the dialog holds when its confirm listener fires.
    newPageDialogFragment.setOnConfirmListener(() -> onNewPageNamed(newPageDialogFragment));
    newPageDialogFragment.show(requireActivity().getSupportFragmentManager(), "newpagedialog");
  }

  private void showRemovePageDialog() {
    CheckListDialog dialog = new CheckListDialog(requireActivity());
    dialog.setTitleRes(R.string.page_remove);
    dialog.setCheckMode(-1);
    setPageNames(dialog);

    // The real click handler is attached below, after show(), through getPositiveButton(). That
    // handler refreshes the list instead of dismissing the dialog.
    dialog.setPositiveButton(R.string.remove, null);
    dialog.setNegativeButton(R.string.cancel, null);
    dialog.show();
    Button btn = dialog.getPositiveButton();
    btn.getBackground().setTint(ContextCompat.getColor(requireActivity(), R.color.lightRed));
    btn.setOnClickListener(view -> onRemovePagesConfirmed(dialog, view));
    // start page row: always shown checked and cannot be removed
    View startView = LayoutInflater.from(requireActivity()).inflate(R.layout.list_item_text_check, null);
    // Inserted at child index 2 of the dialog's content layout, ahead of the checkable list items.
    dialog.getContentLayout().addView(startView, 2);
    ((TextView) startView.findViewById(R.id.name)).setText("main");
    CheckBox startCheck = startView.findViewById(R.id.check_view);
    startCheck.setButtonDrawable(R.drawable.ic_indeterminate_check_box_24);
    startCheck.setChecked(true);
    startCheck.setVisibility(View.VISIBLE);
    int itemPadding = getResources().getDimensionPixelOffset(R.dimen.item_padding);
    int smallPadding = getResources().getDimensionPixelOffset(R.dimen.small_padding);
    startView.setPadding(startView.getPaddingStart(), smallPadding, startView.getPaddingStart(), smallPadding);
    ((LinearLayout.LayoutParams) startView.getLayoutParams()).leftMargin = itemPadding;
    ((LinearLayout.LayoutParams) startView.getLayoutParams()).rightMargin = itemPadding;
    startView.setOnClickListener(view -> showStartPageDeleteError(view));
  }

  private void showPageSwitchDialog() {
    CheckListDialog dialog = new CheckListDialog(requireActivity());
    dialog.setTitleRes(R.string.page_switch);
    List<String> names = listPageNames();
    // The current page is pre-selected. The click position indexes into the same captured names
    // list, so the list must not change while the dialog is open.
    dialog.setItemsWithSelected(names, getCurrentPageName());
    dialog.setItemClickListener((adapter, view, position) -> onPageSwitched(names, dialog, adapter, view, position));
    dialog.show();
  }

  private void openPage(String name) {
    // A ProjectPageInfo is built from the project dir and the page name. Nothing here checks that
    // the page folder exists.
    ProjectPageInfo page = new ProjectPageInfo(getProjectInfo().getProjectDir(), name);
    ((EditorActivity) requireActivity())
        .loadPage(page);
  }

  private EditorActivity getEditorActivity() {
    return (EditorActivity) requireActivity();
  }

  private String getCurrentPageName() {
    return pageInfo.getPageName();
  }

  /**
   * Every folder in the pages dir counts as a page, in whatever order the file system lists them;
   * a missing pages dir gives no pages.
   */
  private List<String> listPageNames() {
    List<File> dirs = getProjectInfo().getPageDirs();
    List<String> names = new ArrayList<>();
    for (File dir : dirs) {
      names.add(dir.getName());
    }
    return names;
  }

  private void onNewPageNamed(NewPageDialogFragment fragment) {
    openPage(fragment.getPageName());
  }

  private void onRemovePagesConfirmed(CheckListDialog dialog, View view) {
    List<String> pages = dialog.getAdapter().getCheckedItems();
    // Pressing Remove with nothing checked does nothing.
    if (pages.size() == 0) return;

    // If the page being edited is among those removed, the editor switches to "main" before its
    // folder is deleted. For example, with pages [a, b] checked while editing b, main is opened,
    // then a and b are deleted.
    if (pages.contains(getCurrentPageName())) {
      openPage("main");
    }

    removePageDirs(pages);
    // The list is re-read from disk, so deleted pages drop out while the dialog stays open.
    setPageNames(dialog);
    ToastUtils.showShortToastRes(requireActivity(), R.string.message_remove_success);
  }

  private void showStartPageDeleteError(View view) {
    ToastUtils.showShortToastRes(requireActivity(), R.string.message_start_page_cannot_be_delete);
  }

  private void onPageSwitched(List<String> names, CheckListDialog dialog, BaseQuickAdapter adapter, View view, int position) {
    openPage(names.get(position));
    dialog.dismiss();
  }

  private void setupViewPager() {
    viewPager = getView().findViewById(R.id.view_pager);

    // The old adapter and child views are detached first, so a rebuild never mixes old and new tab
    // fragments.
    viewPager.setAdapter(null);
    viewPager.removeAllViews();

    String[] titles = getResources().getStringArray(R.array.project_view_modules);

    // Null when onCreate returned early because the config file was missing; the pager then stays
    // empty and fragments stays null.
    if (projectViewModel == null) return;
    projectViewModel.setModuleTitles(titles);
    getEditorActivity().setTabsVisible(true);

    // The list order sets the tab order and is the index that onKeyDown uses with
    // getCurrentItem().
    fragments = new ArrayList<>();
    fragments.add(ViewPagerFragment.newInstance());
    fragments.add(WebViewSettingsFragment.newInstance());
    fragments.add(ToolbarEditFragment.newInstance());
    fragments.add(ProjectDrawerFragment.newInstance());
    fragments.add(OtherViewEditFragment.newInstance());

    pagerAdapter = new PageFragmentAdapter(getChildFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
  }

  @Override
  public ViewPager getViewPager() {
    return viewPager;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // No tabs have been built yet, so the key is not consumed.
    if (fragments == null) return false;
    int index = viewPager.getCurrentItem();
    // Every tab fragment is cast to KeyEventFragment. The current tab alone decides whether the
    // key is consumed.
    KeyEventFragment fragment = (KeyEventFragment) fragments.get(index);

    if (fragment.onKeyEvent(keyCode, event)) {
      return true;
    }

    return false;
  }

  public void clearAdapter() {
    // The adapter only gets an empty list when it still holds fragments, and the pager is then
    // detached from it.
    if (pagerAdapter != null && pagerAdapter.getFragments() != null
        && pagerAdapter.getFragments().size() > 0) {
      pagerAdapter.setFragments(new ArrayList<>());
    }

    if (viewPager != null) {
      viewPager.setAdapter(null);
      viewPager.removeAllViews();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Clears any pager state left from an earlier page before the new config is loaded.
    clearAdapter();

    if (pageInfo == null) return;

    File configFile = pageInfo.getViewConfigJsonFile();

    // A missing config only shows a toast, leaving both view models unset.
    if (!configFile.exists()) {
      ToastUtils.showShortToastRes(requireContext(), R.string.prompt_project_is_not_available);
      return;
    }

    String json = FileUtil.read(configFile);

    Gson gson = new Gson();
    // Gson maps the file's JSON text into ViewConfig. Malformed JSON is not caught here.
    ViewConfig viewConfig = gson.fromJson(json, ViewConfig.class);

    configViewModel = new ViewModelProvider(this).get(ViewConfigViewModel.class);

    // The view model is scoped to this fragment and gets the config file, the parsed config and
    // the page info.
    configViewModel.setConfigFile(pageInfo.getViewConfigJsonFile());
    configViewModel.setViewConfig(viewConfig);
    configViewModel.setPageInfo(pageInfo);

    // Scoped to the activity, so this reads the project that the activity already holds.
    // getProjectInfo below depends on it.
    projectViewModel = new ViewModelProvider(requireActivity()).get(ProjectViewModel.class);

    ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(getProjectInfo().getAppConfig().getName());
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Menu items added elsewhere are removed first, so only this editor's menu is shown.
    menu.clear();
    inflater.inflate(R.menu.view_editor_menu, menu);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_view_editor, container, false);
  }

  @Override
  public void onDestroy() {
    clearAdapter();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_run) {
      // Launches only the current page, by the project dir's absolute path and the page name.
      ProjectLauncher.launchPage(requireActivity(), getProjectInfo().getProjectDir().getAbsolutePath(), pageInfo.getPageName());
    } else if (id == R.id.action_page_switch) {
      showPageSwitchDialog();
    } else if (id == R.id.action_page_new) {
      showNewPageDialog();
    } else if (id == R.id.action_page_remove) {
      showRemovePageDialog();
    }
    // Every branch falls through to the superclass result, so this method never reports an item as
    // handled by itself.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (pageInfo == null) return;

    // The pager is built here rather than in onCreate because it needs getView(). The tabs are
    // made visible here as well, in case setupViewPager returned before doing so.
    setupViewPager();
    getEditorActivity().getSupportActionBar().setSubtitle(pageInfo.getPageName());
    if (!getEditorActivity().isTabsVisible()) {
      getEditorActivity().setTabsVisible(true);
    }
  }

  public ProjectInfo getProjectInfo() {
    // Returns the current LiveData value, so it is only usable after onCreate has assigned
    // projectViewModel.
    return projectViewModel.getProject().getValue();
  }

  public ProjectPageInfo getPageInfo() {
    return pageInfo;
  }
}
