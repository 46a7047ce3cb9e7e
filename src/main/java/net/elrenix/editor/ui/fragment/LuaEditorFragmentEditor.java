/*
 * Hosts a Lua code editor that shows one file at a time and keeps a row of tabs for the other open
 * files. In edit mode, openFileContent reads a file and pushes its text into the ContentViewModel.
 * The observer registered in onViewCreated then passes that text through onContentChanged and
 * syncEditorText into the editor. saveFile writes the editor text back to disk; it runs before
 * every switch to another file and in each teardown callback. Tabs are the openFiles list of
 * FileBean, with currentBean as the active one; openFile and refreshTabs keep the indicator in
 * step with that list. A LuaSupport instance serves the grammar check, import analysis and
 * function outline menu actions.
 */
package net.elrenix.editor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androlua.LuaDexLoader;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hange.litefileloader.FileItem;
import hange.litefileloader.util.ArrayUtils;
import hange.litefileloader.util.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

import net.elrenix.R;
import net.elrenix.config.storage.AppPaths;
import net.elrenix.core.ErrorLogStore;
import net.elrenix.core.LuaSupport;
import net.elrenix.core.ui.indicator.IndicatorController;
import net.elrenix.core.util.AppUtil;
import net.elrenix.devutil.apireader.ClassDetailsActivity;
import net.elrenix.data.CollectionUtils;
import net.elrenix.data.ModelStore;
import net.elrenix.editor.bean.FileBean;
import net.elrenix.editor.bean.ModuleConfigBean;
import net.elrenix.editor.ui.fragment.module.ModuleCreateFragment;
import net.elrenix.editor.callback.EditorCallback;
import net.elrenix.editor.adapter.TextAdapter;
import net.elrenix.editor.storage.EditorPositionStore;
import net.elrenix.editor.storage.EditorConstants;
import net.elrenix.editor.storage.ModuleExamplesKt;
import net.elrenix.editorkit.viewmodel.ContentViewModel;
import net.elrenix.common.viewmodel.ProjectViewModel;
import net.elrenix.picker.browser.FileBrowserDialog;
import net.elrenix.project.ProjectInfo;
import net.elrenix.project.ProjectLauncher;
import net.elrenix.ui.FragmentArgs;
import net.elrenix.ui.GeneralActivity;
import net.elrenix.ui.dialog.CheckListDialog;
import net.elrenix.ui.dialog.CommonDialog;
import net.elrenix.ui.view.luaeditor.LuaEditor;
import net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common.LanguageLua;
import net.elrenix.ui.view.luaeditor.widget.text.event.TextChangeListener;
import net.elrenix.util.ClassFinder;
import net.elrenix.util.DisplayUtil;
import net.elrenix.util.ToastUtils;

public class LuaEditorFragmentEditor extends BaseEditorFragment {

  /**
   * Extension list used by isEditableFile: a file from the browser opens only if the extension
   * from FileNameUtils.getExtension equals one of these entries.
   */
  private final String[] allowedExtensions = new String[] {"", "", "", "", "", "", "", "", "", ""};

  /**
   * Stores a cursor offset per absolute path. saveFile records the selection start, and
   * openFileContent restores it unless the stored value is -1.
   */
  private EditorPositionStore cursorCache;
  /**
   * Read from the arguments in onCreate, but only after onCreate has already tested it for the
   * ProjectViewModel lookup, so that lookup always sees the initial true. onViewCreated relies on
   * projectViewModel being set whenever this is true.
   */
  private boolean editable = true;
  /**
   * When true, onCreate does not build a LuaSupport and onCreateOptionsMenu hides most items.
   */
  private boolean debugMode = false;

  /**
   * Built in setupSymbolsList only when the project's modules provide examples; it opens from the
   * action entry at the head of the symbol bar.
   */
  private MenuBuilder exampleMenu;

  /**
   * The file now shown. reopenIfMissing sets it to null after the file is deleted, so that
   * saveFile and openFileContent skip writing it back.
   */
  private File file;
  private LuaEditor editor;
  private ProjectViewModel projectViewModel;
  /**
   * Created lazily by refreshTabs; openFile calls refreshTabs first whenever this is still null.
   */
  private net.lucode.hackware.magicindicator.FragmentContainerHelper indicator;
  /**
   * Ordered tab list: a bean's index here is its page position in the indicator, so every add or
   * remove is followed by an indicator update.
   */
  private List<FileBean> openFiles = new ArrayList<>();
  private FileBean currentBean;
  private IndicatorController indicatorController;

  private ContentViewModel contentViewModel;

  private LuaSupport luaSupport;

  /**
   * symbols is the list backing this RecyclerView's adapter. The text change listener edits that
   * list directly and then calls notifyDataSetChanged.
   */
  private RecyclerView symbolList;
  private List<String> symbols;

  /**
   * Filled on the first getClassList call and reused afterwards.
   */
  List<Class<?>> classes;

  /**
   * Joins the checked class names into import lines, with newlines between them and none after the
   * last. For example, a.B and c.D give import "a.B", a newline, then import "c.D".
   */
  private String buildImportCode(CheckListDialog dialog) {
    StringBuilder builder = new StringBuilder();
    final List<String> checkedList = dialog.getAdapter().getCheckedItems();
    for (int i = 0; i < checkedList.size(); i++) {
      final String className = checkedList.get(i);
      builder.append(String.format("import \"%s\"", className));
      builder.append(i + 1 == checkedList.size() ? "" : "\n");
    }
    return builder.toString();
  }

  /**
   * Linear scan that compares the file's absolute path with each bean's stored path; it returns
   * null when no tab holds the file.
   */
  private FileBean findFileBean(File file) {
    FileBean fileBean = null;
    for (FileBean bean : openFiles) {
      if (bean.file.equals(file.getAbsolutePath())) {
        fileBean = bean;
      }
    }
    return fileBean;
  }

  /**
   * Uses the bare file name unless an open tab already has that name. In that case it prefixes the
   * parent directory's name: opening /x/util/helper while another helper is open gives
   * util/helper. The tab that was already open keeps its old name.
   */
  private String displayName(File file) {
    boolean sameName = false;
    for (FileBean bean : openFiles) {
      if (bean.name.equals(file.getName())) {
        sameName = true;
      }
    }
    if (sameName) {
      return file.getParentFile().getName() + File.separatorChar + file.getName();
    }
    return file.getName();
  }

  /**
   * Makes the given file the active tab, adding a tab first if none exists. The new bean is built
   * from the field file, not the parameter; openFileContent sets that field to the same file
   * before it calls here.
   */
  private void openFile(File file) {

    FileBean fileBean = findFileBean(file);
    // Already open: only the selection moves. The indicator is built first if this is the first
    // use.
    if (fileBean != null) {
      if (indicator == null) {
        refreshTabs();
      }
      currentBean = fileBean;
      indicator.handlePageSelected(openFiles.indexOf(fileBean), true);
      Log.d("", "handlePageSelected:" + openFiles.indexOf(currentBean));
      return;
    }

    FileBean newFileBean = new FileBean();
    newFileBean.file = this.file.getAbsolutePath();
    newFileBean.name = displayName(this.file);
    openFiles.add(newFileBean);
    currentBean = newFileBean;
    // With no indicator yet, refreshTabs builds it from the whole list. Otherwise the new page is
    // appended, and the tab bar is shown once two or more files are open.
    if (indicator == null) {
      refreshTabs();
    } else {
      indicatorController.addPage(newFileBean.name);
      if (openFiles.size() > 1) {
        getEditorHost().setTabsVisible(true);
      }
      indicator.handlePageSelected(openFiles.indexOf(currentBean), true);
    }
  }

  /**
   * Class.forName throws for an unknown name and never returns null, so this is true exactly when
   * the class loads. Loading also runs the class's static initialization.
   */
  private boolean isClassAvailable(String className) {
    try {
      return Class.forName(className) != null;
    } catch (Exception ignored) {
    }
    return false;
  }

  private boolean isEditableFile(File file) {
    String extension = FileNameUtils.getExtension(file.getName());
    return ArrayUtils.contains(allowedExtensions, extension);
  }

  /**
   * The entry is handled in one of three ways. The action entry opens the examples menu. A
   * loadable class name opens a popup to copy a binding line or view its API. Any other symbol is
   * inserted at the cursor. For java.lang.String the copied text is local String =
   * luajava.bindClass "java.lang.String".
   */
  private void onSymbolClick(
      String actionTitle, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
    final String className = symbols.get(position);
    if (className.equals(actionTitle)) {
      new MenuPopupHelper(requireActivity(), exampleMenu, view).show();
    } else if (isClassAvailable(className)) {
      PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
      popupMenu
          .getMenu()
          .add(R.string.copy_class_import_code)
          .setOnMenuItemClickListener(
              new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                  editor.setCompletionPanelVisible(false);
                  try {
                    String importCode =
                        "local "
                            + Class.forName(className).getSimpleName()
                            + " = luajava.bindClass "
                            + "\""
                            + className
                            + "\"";
                    AppUtil.copyText(requireActivity(), importCode);
                    ToastUtils.showShortToastRes(requireActivity(), R.string.prompt_copy_classpath_success);
                  } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                  }
                  return true;
                }
              });
      popupMenu
          .getMenu()
          .add(R.string.view_api)
          .setOnMenuItemClickListener(
              new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                  editor.setCompletionPanelVisible(false);
                  requireActivity()
                      .startActivity(
                          ClassDetailsActivity.Companion.createIntent(requireActivity(), className));
                  return true;
                }
              });
      popupMenu.show();
    } else {
      editor.insertText(className);
    }
  }

  /**
   * Inserts the example's content at the cursor; returning true marks the menu click as handled.
   */
  private boolean onExampleClick(ModuleConfigBean.ExampleListBean example, MenuItem item) {
    editor.insertText(example.content);
    return true;
  }

  /**
   * Checks run in order: the file already shown is ignored, the two layout JSON files are refused
   * by name, and then the extension filter applies. On success openFileContent saves the current
   * file before loading, and the browser closes.
   */
  private void onFileItemClick(
      FileBrowserDialog dialog, RecyclerView.Adapter adapter, View view, FileItem item, int position) {
    File file = item.getFile();
    if (file.equals(this.file)) {
      return;
    }
    if (file.getName().equals("view.json") || file.getName().equals("control.json")) {
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_file_cannot_be_edited);
      return;
    }
    if (isEditableFile(file)) {
      openFileContent(file);
      ToastUtils.showShortToast(
          requireActivity(),
          requireActivity().getString(R.string.message_luaeditor_file_switch, file.getName()));
      dialog.dismiss();
    } else {
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_file_type_cannot_be_edited);
    }
  }

  /**
   * Runs on the UI thread. An empty result closes the dialog with a message. Otherwise the
   * progress bar is hidden and the same dialog is turned into the check list of suggested imports.
   */
  private void onAnalysisResult(Object resultObject, CheckListDialog dialog, ProgressBar progress) {
    String[] result = (String[]) resultObject;
    if (result.length == 0) {
      dialog.dismiss();
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_no_result);
    } else {
      progress.setVisibility(View.GONE);
      dialog.setTitleRes(R.string.title_analysis_result);
      showImportDialog(dialog, result);
    }
  }

  /**
   * Runs on the background thread started in onOptionsItemSelected. The Lua function reads the
   * file from its path, which is why the menu handler saves first. Only a String[] result reaches
   * the list. Any other value just closes the dialog, and both outcomes are posted to the UI
   * thread.
   */
  private void runImportAnalysis(CheckListDialog dialog, ProgressBar progress) {
    Object resultObject = luaSupport.runFunction("fiximport", file.getAbsolutePath(), getClassList());
    if (resultObject instanceof String[]) {
      requireActivity().runOnUiThread(() -> onAnalysisResult(resultObject, dialog, progress));
    } else {
      requireActivity().runOnUiThread(dialog::dismiss);
    }
  }

  private void analyzeImportsInBackground(CheckListDialog dialog, ProgressBar progress) {
    runImportAnalysis(dialog, progress);
  }

  /**
   * positions runs parallel to the list of outline lines. The entry at the tapped index is
   * converted through its string form to an int character offset, and the cursor moves there.
   */
  private void onFunctionSelected(
      ArrayList positions,
      CheckListDialog dialog,
      com.chad.library.adapter.base.BaseQuickAdapter adapter,
      View view,
      int position) {
    int pos = Integer.parseInt(String.valueOf(positions.get(position)));
    getEditor().setSelection(pos);
    dialog.dismiss();
  }

  /**
   * Replaces the text only when it differs. When saveFile pushes the editor's own text into the
   * view model, the observer's call ends here without resetting the editor.
   */
  private void syncEditorText(String content) {
    if (!content.equals(editor.getText().toString())) {
      editor.setText(content);
    }
  }

  /**
   * The leading newline makes the inserted import lines start on a line of their own.
   */
  private void onImportClick(CheckListDialog dialog, DialogInterface d, int which) {
    getEditor().insertAt(-1, '\n' + buildImportCode(dialog));
  }

  private void onCopyClick(CheckListDialog dialog, DialogInterface dialogInterface, int which) {
    AppUtil.copyText(requireActivity(), buildImportCode(dialog));
    ToastUtils.showShortToastRes(requireActivity(), R.string.message_copy_success);
  }

  /**
   * Called from a runnable posted after the browser is shown, so the click listener is attached on
   * a later pass of the main loop.
   */
  private void bindFileListDialog(FileBrowserDialog dialog) {
    dialog.getAdapter()
        .setOnFileClickListener(
            (adapter, view, item, position) -> onFileItemClick(dialog, adapter, view, item, position));
  }

  /**
   * The find text is a regular expression for String.replaceAll, and the replacement may refer to
   * groups with $. An invalid pattern throws. The exception text then appears on the
   * TextInputLayout two levels above the find field, and the dialog stays open. After a replace,
   * the old selection end offset is reapplied to the new text.
   */
  private void performReplace(EditText original, TextInputEditText replacement, CommonDialog dialog, View view) {
    String findStr = original.getText().toString();
    String replaceStr = replacement.getText().toString();
    String content = getEditor().getText().toString();
    try {
      content = content.replaceAll(findStr, replaceStr);
      final int selectionEnd = getEditor().getSelectionEnd();
      getEditor().setText(content);
      getEditor().setSelection(selectionEnd);
      dialog.dismiss();
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_replace_success);
    } catch (Exception e) {
      ((TextInputLayout) original.getParent().getParent()).setError(e.toString());
    }
  }

  private void showKeyboard(CommonDialog dialog, EditText editText) {
    DisplayUtil.showSoftInput(requireContext(), dialog.getWindow(), editText);
  }

  /**
   * Builds the horizontal symbol bar. When the project's modules yield example groups, it also
   * builds exampleMenu with one submenu per group and puts the action entry at index 0. A missing
   * module list counts as empty.
   */
  @SuppressLint("RestrictedApi")
  private void setupSymbolsList() {
    final String actionTitle = requireActivity().getString(R.string.title_action);
    symbolList = requireView().findViewById(R.id.recycler_view);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    symbolList.setLayoutManager(layoutManager);
    symbols = CollectionUtils.toList(EditorConstants.getSymbols());
    final com.chad.library.adapter.base.BaseQuickAdapter adapter =
        new TextAdapter(R.layout.list_item_code_symbol, symbols);
    symbolList.setAdapter(adapter);
    adapter.setOnItemClickListener((quickAdapter, view, position) -> onSymbolClick(actionTitle, quickAdapter, view, position));
    if (projectViewModel != null
        && projectViewModel.getProject() != null
        && projectViewModel.getProject().getValue() != null) {
      ProjectInfo projectInfo = projectViewModel.getProject().getValue();
      LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> dataMap =
          ModuleExamplesKt.groupExamplesByModule(requireActivity(), projectInfo.getAppConfig().getModules() == null ? new ArrayList<>() : projectInfo.getAppConfig().getModules());
      if (dataMap.size() > 0) {
        exampleMenu = new MenuBuilder(requireActivity());
        for (Map.Entry<String, List<ModuleConfigBean.ExampleListBean>> entry : dataMap.entrySet()) {
          final String groupName = entry.getKey();
          final List<ModuleConfigBean.ExampleListBean> groupItems = entry.getValue();
          final SubMenu subMenu = exampleMenu.addSubMenu(groupName);
          for (ModuleConfigBean.ExampleListBean example : groupItems) {
            subMenu
                .add(example.name)
                .setOnMenuItemClickListener(menuItem -> onExampleClick(example, menuItem));
          }
        }
        adapter.addData(0, actionTitle);
      }
    }
  }

  /**
   * Rebuilds all tab titles in the project view model and creates a fresh indicator helper each
   * time, then selects the current bean's index. With a single tab the bar is hidden. Needs both
   * projectViewModel and indicatorController to be set.
   */
  private void refreshTabs() {
    String[] dataList = new String[openFiles.size()];
    for (int i = 0; i < openFiles.size(); i++) {
      Log.d("", openFiles.get(i).name);
      dataList[i] = openFiles.get(i).name;
    }
    projectViewModel.setModuleTitles(dataList);
    indicator = new net.lucode.hackware.magicindicator.FragmentContainerHelper(indicatorController.magicIndicator);
    indicator.handlePageSelected(openFiles.indexOf(currentBean));
    if (openFiles.size() == 1) {
      getEditorHost().setTabsVisible(false);
    }
  }

  /**
   * Same as the three-argument form, with debug mode off.
   */
  public static LuaEditorFragmentEditor newInstance(String filePath, boolean editable) {
    return newInstance(filePath, editable, false);
  }

  /**
   * A null path gives a fragment with no arguments, so onCreate leaves file null and keeps the
   * field defaults.
   */
  public static LuaEditorFragmentEditor newInstance(String filePath, boolean editable, boolean debugMode) {
    LuaEditorFragmentEditor fragment = new LuaEditorFragmentEditor();
    if (filePath == null) {
      return fragment;
    }
    Bundle args = new Bundle();
    args.putString("content", filePath);
    args.putBoolean("", editable);
    args.putBoolean("lua_debug_mode", debugMode);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Used after deletions. It clears file so that the openFileContent call inside switchToTab skips
   * saving, then shows the first remaining tab. Nothing happens if the current file still exists
   * or no tabs are left.
   */
  private void reopenIfMissing() {
    if (!new File(currentBean.file).exists() && !openFiles.isEmpty()) {
      file = null; // deleted: switching must not write it back
      switchToTab(0);
    }
  }

  /**
   * Works in two stages. In edit mode it records the cursor, mirrors the text into the view model
   * and, when the code_auto_cache preference is on and ModelStore accepts the file, stores a copy
   * there. The disk write then happens whenever file is an existing regular file, in either mode.
   * A write failure is only printed.
   */
  private void saveFile() {
    if (editable && file != null) {
      cursorCache.savePosition(file.getAbsolutePath(), editor.getSelectionStart());
      // save content
      contentViewModel.getContent().setValue(editor.getText().toString());
      boolean matchesCacheSuffix =
          file.getAbsolutePath().endsWith("") || file.getAbsolutePath().endsWith("");
      boolean autoCacheEnabled =
          PreferenceManager.getDefaultSharedPreferences(requireActivity())
              .getBoolean("code_auto_cache", false);
      if (matchesCacheSuffix && autoCacheEnabled) {
        ModelStore fileCache = new ModelStore();
        if (fileCache.canCache(file)) {
          fileCache.save(file, editor.getText().toString());
          fileCache.close();
        }
      }
    }
    try {
      if (file != null && file.isFile()) { // a deleted file is not written back
        org.apache.commons.io.FileUtils.writeStringToFile(file, editor.getText().toString());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reuses a caller's dialog as a check list of module names. Import inserts the joined import
   * lines into the editor; copy puts them on the clipboard.
   */
  private void showImportDialog(CheckListDialog dialog, String[] modules) {
    final List<String> data = CollectionUtils.toList(modules);
    dialog.setCheckMode(-1);
    dialog.setItems(data);
    dialog.setPositiveButton(
        R.string.action_import,
        (dialogInterface, which) -> onImportClick(dialog, dialogInterface, which));
    dialog.setNegativeButton(
        android.R.string.copy, (dialogInterface, which) -> onCopyClick(dialog, dialogInterface, which));
    dialog.show();
  }

  /**
   * Opens a file browser rooted at external storage and starting in the current file's directory.
   * The listener keeps the tab list in step with renames, deletions and new files made inside it.
   */
  private void showFileListDialog() {
    FileBrowserDialog fileBrowserDialog =
        FileBrowserDialog.newInstance(
            Environment.getExternalStorageDirectory().getAbsolutePath(), this.file.getParent());
    fileBrowserDialog.show(getParentFragmentManager(), "filelist");
    fileBrowserDialog.setListener(
        new FileBrowserDialog.FileBrowserListener() {

          @Override
          public void onFileRenamed(File oldFile, File newFile) {
            // Both the shown file and its tab follow the rename; refreshTabs then rebuilds every
            // title.
            if (file.getAbsolutePath().equals(oldFile.getAbsolutePath())) {
              file = newFile;
            }
            FileBean bean = findFileBean(oldFile);
            if (bean != null) {
              bean.file = newFile.getAbsolutePath();
              bean.name = displayName(newFile);
            }
            refreshTabs();
          }

          @Override
          public void onFilesDeleted(List<File> deletedFiles) {
            // Prunes every tab whose file no longer exists on disk, whether or not it is in
            // deletedFiles. Only if some tab was removed does reopenIfMissing check the current
            // one. The listed files are deleted only after the tabs are rebuilt.
            int oldSize = openFiles.size();
            for (Iterator<FileBean> it = openFiles.iterator(); it.hasNext(); ) {
              FileBean bean = it.next();
              if (!new File(bean.file).exists()) {
                it.remove();
              }
            }
            if (oldSize != openFiles.size()) {
              reopenIfMissing();
            }
            refreshTabs();
            for (File deletedFile : deletedFiles) {
              deletedFile.delete();
            }
          }

          @Override
          public void onFileCreated(File createdFile) {
            // Opens the new file and closes the browser 100 ms later if it is still added. The
            // cursor goes three characters before the end of the loaded text, clamped at 0: a
            // 10-character file puts it at 7, a 2-character file at 0.
            openFileContent(createdFile);
            if (fileBrowserDialog.isAdded()) {
              requireView()
                  .postDelayed(
                      new Runnable() {
                        @Override
                        public void run() {
                          fileBrowserDialog.getDialog().dismiss();
                        }
                      },
                      100);
            }
            if (contentViewModel.getContent().getValue() != null) {
              editor.setSelection(Math.max(0, contentViewModel.getContent().getValue().length() - 3));
            }
          }
        });

    requireView().post(() -> bindFileListDialog(fileBrowserDialog));
  }

  /**
   * The OK listener is attached only after show, once the button exists. performReplace closes the
   * dialog only on success, and the keyboard opens for the find field on a later pass.
   */
  private void showReplaceDialog() {
    final CommonDialog dialog = new CommonDialog(requireActivity());
    dialog.setIcon(R.drawable.ic_baseline_repeat_24);
    dialog.setTitle(R.string.replace_text);
    dialog.setCustomLayout(R.layout.dialog_replace_text);
    dialog.setPositiveButton(android.R.string.ok, null);
    dialog.setNegativeButton(android.R.string.cancel, null);
    dialog.show();

    EditText findInput = dialog.findViewById(R.id.original_edit_text);
    TextInputEditText replaceInput = dialog.findViewById(R.id.edit_text);
    dialog
        .getPositiveButton()
        .setOnClickListener(
            view -> {
              performReplace(findInput, replaceInput, dialog, view);
            });
    findInput.post(() -> showKeyboard(dialog, findInput));
  }

  /**
   * The index must be valid. currentBean is set before loading, so the openFile step finds this
   * bean and selects its tab.
   */
  private void switchToTab(int tabIndex) {
    currentBean = openFiles.get(tabIndex);
    openFileContent(new File(currentBean.file));
  }

  /**
   * Scans once through ClassFinder with a name filter and caches the result. It is called from the
   * import analysis thread.
   */
  public List<Class<?>> getClassList() {
    if (classes == null) {
      classes =
          ClassFinder.getInstance()
              .findClasses(c -> !c.getName().endsWith("") && !c.getName().contains(""));
    }
    return classes;
  }

  public LuaEditor getEditor() {
    return editor;
  }

  /**
   * Called with the host's indicator. Tapping switches to a tab whose file still exists.
   * Long-pressing offers to close a tab, but only when more than one is open.
   */
  @Override
  public void setupIndicator(IndicatorController controller, String[] data) {
    indicatorController = controller;
    controller.setOnClickListener(
        new IndicatorController.OnClickListener() {
          @Override
          public boolean onLongClick(View view, int position) {
            if (openFiles.size() == 1) {
              return false;
            }
            final FileBean fileBean = openFiles.get(position);
            new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(
                    requireActivity().getString(R.string.title_close_tab)
                        + " "
                        + fileBean.name)
                .setPositiveButton(
                    android.R.string.ok,
                    (dialogInterface, which) -> closeTab(fileBean, dialogInterface, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
            return true;
          }

          // Saves first. If the active tab is closing, a neighbour takes over before removal:
          // closing tab 0 activates tab 1, and closing any other activates tab 0. Two or more tabs
          // are guaranteed by onLongClick, so the neighbour always exists.
          private void closeTab(FileBean fileBean, DialogInterface dialogInterface, int which) {
            saveFile();
            if (currentBean == fileBean) {
              // switch to another open tab before the closed one is removed
              currentBean = openFiles.get(openFiles.indexOf(fileBean) == 0 ? 1 : 0);
              openFileContent(new File(currentBean.file));
            }
            openFiles.remove(fileBean);
            refreshTabs();
            ((AppCompatActivity) requireActivity())
                .getSupportActionBar()
                .setSubtitle(currentBean.name);
          }

          @Override
          public void onClick(View view, int position) {
            if (new File(openFiles.get(position).file).exists()) {
              switchToTab(position);
            } else {
              ToastUtils.showShortToastRes(requireActivity(), R.string.message_open_failed);
            }
          }
        });
    controller.getNavigator().onPageSelected(openFiles.indexOf(currentBean));
  }

  @Keep
  public LuaDexLoader getLuaDexLoader() {
    return luaSupport.getLuaDexLoader();
  }

  @Keep
  public LuaSupport getLuaSupport() {
    return luaSupport;
  }

  /**
   * Restores saved text again if the editor view exists; onViewCreated already applied the same
   * key earlier in the lifecycle.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null && editor != null && savedInstanceState.containsKey("data_key")) {
      editor.setText(savedInstanceState.getString("data_key"));
    }
  }

  /**
   * setRetainInstance keeps this instance, and so the tab list and cursor cache, across
   * configuration changes. In edit mode outside debug, a LuaSupport from an EditorCallback
   * activity is reused; otherwise a new one is created and initialized before it is configured.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (editable) {
      projectViewModel =
          new ViewModelProvider(requireActivity()).get(ProjectViewModel.class);
    }
    cursorCache = new EditorPositionStore(requireActivity());
    setRetainInstance(true);
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      String content = getArguments().getString("content");
      if (content != null) {
        File file = new File(content);
        if (file.exists()) {
          this.file = file;
        }
      }
      editable = getArguments().getBoolean("", true);
      debugMode = getArguments().getBoolean("lua_debug_mode", false);
    }

    if (editable && !debugMode) { // debug模式不需要初始化LuaSupport
      if (requireActivity() instanceof EditorCallback) {
        luaSupport = ((EditorCallback) requireActivity()).getLuaSupport();
      }
      if (luaSupport == null) {
        luaSupport = new LuaSupport((AppCompatActivity) requireActivity());
        luaSupport.initialize();
      }
      luaSupport.configure("");
    }
  }

  /**
   * In read-only or debug mode, only the go group, done, undo and redo stay visible among the
   * top-level items. The function outline entry is also removed from the go group, since it needs
   * LuaSupport.
   */
  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.lua_editor_menu, menu);
    if (!editable || debugMode) {
      for (int i = 0; i < menu.size(); i++) {
        final MenuItem item = menu.getItem(i);
        if (item.getItemId() != R.id.edit_group_go
            && item.getItemId() != R.id.action_done
            && item.getItemId() != R.id.edit_undo
            && item.getItemId() != R.id.edit_redo) {
          item.setVisible(false);
        } else {
          if (item.getItemId() == R.id.edit_group_go) {
            item.getSubMenu().removeItem(R.id.edit_function);
          }
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_lua_editor, container, false);
  }

  @Override
  public void onDestroy() {
    // saveFile runs in onPause, onStop, onDestroyView, onDestroy and onDetach, so the disk copy is
    // rewritten at each teardown step.
    saveFile();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    saveFile();
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    Log.d("", "onDetach save");
    saveFile();
    super.onDetach();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Key events are never consumed here.
    return false;
  }

  @Override
  public ViewPager getViewPager() {
    // This editor uses no ViewPager; tabs are driven through the indicator instead.
    return null;
  }

  /**
   * Every branch falls through to the superclass call, whose result is returned. Run and import
   * analysis save first, because both read the file from disk rather than the editor.
   */
  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    final int itemId = item.getItemId();
    if (itemId == R.id.action_code_cache) {
      Bundle args = new Bundle();
      // Local history is keyed by the MD5 hex of the file's absolute path, so a renamed file
      // starts a separate history.
      args.putString(LocalHistoryFragment.HISTORY_KEY, CollectionUtils.md5Hex(file.getAbsolutePath()));
      GeneralActivity.startWithArgs(requireActivity(), FragmentArgs.FRAG_ID_LOCAL_HISTORY, args);
    } else if (itemId == R.id.action_run) {
      saveFile();
      if (getEditorHost() != null) {
        getEditorHost().runFile(currentBean.file);
      }
    } else if (itemId == R.id.edit_undo) {
      getEditor().undo();
    } else if (itemId == R.id.action_replace) {
      showReplaceDialog();
    } else if (itemId == R.id.edit_redo) {
      getEditor().redo();
    } else if (itemId == R.id.edit_format) {
      getEditor().formatCode();
    } else if (itemId == R.id.edit_grammar_check) {
      // Lua's loadstring returns nil plus an error message for code that fails to compile. The
      // snippet returns that message, so a null result means no syntax error was found.
      Object result =
          luaSupport.eval("src=... _,data = loadstring(src.toString()) return data", getEditor().getText());
      if (result == null) {
        ToastUtils.showShortToastRes(requireActivity(), R.string.prompt_no_grammatical_errors);
      } else {
        ToastUtils.showShortToast(requireActivity(), String.valueOf(result));
      }

    } else if (itemId == R.id.edit_import_analysis) {
      saveFile();
      CheckListDialog dialog = new CheckListDialog(requireActivity());
      ProgressBar progress = new ProgressBar(requireActivity());
      dialog.setView(progress);
      final int padding =
          requireActivity().getResources().getDimensionPixelOffset(R.dimen.small_padding);
      // The spinner's layout parameters are cast to the LinearLayout type, then centred with a
      // bottom margin of three paddings and a top margin of one.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progress.getLayoutParams();
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      layoutParams.bottomMargin = 3 * padding;
      layoutParams.topMargin = padding;
      dialog.show();
      Thread thread = new Thread(() -> analyzeImportsInBackground(dialog, progress));
      thread.start();
    } else if (itemId == R.id.edit_search) {
      editor.showSearch();
    } else if (itemId == R.id.edit_function) {
      // The Lua outline function is expected to return a list of two lists: display lines first,
      // then character offsets at the same indices. Any other result shows nothing.
      Object list = getLuaSupport().runFunction("getStructureList", getEditor().getText().toString());
      if (list instanceof ArrayList) {
        final ArrayList data = (ArrayList) list;
        final ArrayList lines = (ArrayList) data.get(0);
        final ArrayList positions = (ArrayList) data.get(1);
        CheckListDialog dialog = new CheckListDialog(requireActivity());
        dialog.setTitleRes(R.string.edit_function);
        dialog.setItems(lines);
        dialog.setItemClickListener(
            (adapter, view, position) -> onFunctionSelected(positions, dialog, adapter, view, position));
        dialog.applyPeekHeight();
        dialog.show();
      }

    } else if (itemId == R.id.edit_jump) {
      getEditor().showGotoLine();
    } else if (itemId == R.id.menu_editor_file) {
      showFileListDialog();
    } else if (itemId == R.id.action_go_apireader) {
      GeneralActivity.start(requireActivity(), FragmentArgs.FRAG_ID_API);
    } else if (itemId == R.id.edit_manual) {
      ProjectLauncher.launchPage(
          requireActivity(),
          AppPaths.getToolsDir(requireActivity()).getAbsolutePath(),
          "luadoc");

    } else if (itemId == R.id.item_logcat) {
      ProjectLauncher.launchPage(
          requireActivity(),
          AppPaths.getToolsDir(requireActivity()).getAbsolutePath(),
          "logcat");
    } else if (itemId == R.id.item_create_module) {
      if (file.getAbsolutePath().endsWith("")) {
        GeneralActivity.startWithArgs(
            requireContext(), FragmentArgs.FRAG_ID_NEW_MODULE, ModuleCreateFragment.ArgsFactory.createArguments(file.getAbsolutePath()));
      } else {
        ToastUtils.showShortToastRes(requireContext(), R.string.message_only_lua_file);
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    saveFile();
    super.onPause();
  }

  /**
   * Reloads the file from disk into the view model, so text changed elsewhere replaces the
   * editor's text through the observer. It then scans the error log for level 1 entries reporting
   * an index of a nil global.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (editable && file != null && file.isFile()) { // the file may have changed meanwhile, e.g. a restored version
      try {
        contentViewModel.getContent().setValue(org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset()));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    ErrorLogStore logStore = ErrorLogStore.getInstance();
    ArrayList<ErrorLogStore.LogEntry> logs = logStore.getEntries();
    if (!logs.isEmpty()) {
      final ArrayList<String> classToImportList = new ArrayList<>();
      for (ErrorLogStore.LogEntry log : logs) {
        if (log.level == 1) {
          // For the message attempt to index a nil value (global 'Toast'), group 1 is Toast. Each
          // name ClassFinder returns for that word is offered for import, and a failed lookup is
          // skipped.
          final String patternString = "attempt to index a nil value \\(global '(.*)'\\)";
          final Regex pattern = new Regex(patternString);
          if (pattern.containsMatchIn(log.message.toString())) {
            final Pattern compile = Pattern.compile(patternString);
            final Matcher matcher = compile.matcher(log.message.toString());
            while (matcher.find()) {
              try {
                final String className = matcher.group(1).trim();
                if (!ClassFinder.getInstance().findClassNames(className).isEmpty()) {
                  classToImportList.addAll(ClassFinder.getInstance().findClassNames(className));
                }
              } catch (Exception e) {
              }
            }
          }
        }
      }
      if (!classToImportList.isEmpty()) {
        CheckListDialog dialog = new CheckListDialog(requireActivity());
        dialog.setTitle(R.string.title_import_tips);
        showImportDialog(dialog, classToImportList.toArray(new String[] {}));
      }
      // clear logs
      ErrorLogStore.getInstance().clear();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only non-empty text is stored; onViewCreated and onActivityCreated read it back under the
    // same key.
    if (editor != null && !TextUtils.isEmpty(editor.getText().toString())) {
      outState.putString("data_key", editor.getText().toString());
    }
  }

  @Override
  public void onStop() {
    // Mirrors the rule in onViewCreated, which takes back a stored tab list only when it has more
    // than one entry.
    if (projectViewModel != null
        && getEditorHost() != null
        && openFiles.size() > 1) { // Only save persistent information if there is more than one tab
      projectViewModel.getOpenFiles().setValue(openFiles);
      projectViewModel.setCurrentFile(currentBean.file);
    }
    Log.d("", "onStop save");
    saveFile();
    super.onStop();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if(editable) {
      // Scoped to this fragment, so the content survives only as long as this fragment does.
      contentViewModel = new ViewModelProvider(this).get(ContentViewModel.class);
    }
    editor = view.findViewById(R.id.editor);
    // The Lua language is set in edit mode and in debug mode; a read-only fragment outside debug
    // keeps the editor's default language.
    if (editable && !debugMode) {
      editor.setLanguage(LanguageLua.getInstance());
    } else if (debugMode) {
      editor.setLanguage(LanguageLua.getInstance());
    }
    if (getEditorHost() != null) {
      editor.applyConfig(getEditorHost().getEditorConfig());
    }
    setupSymbolsList();
    if (savedInstanceState != null && savedInstanceState.containsKey("data_key")) {
      editor.setText(savedInstanceState.getString("data_key"));
    }
    // In edit mode a stored multi-tab list replaces the fresh one, and text arrives only through
    // the observer. In display mode the file is loaded straight into the editor.
    if (editable) { // edit mode
      final List<FileBean> openFileList = projectViewModel.getOpenFiles().getValue();
      if (openFileList != null && openFileList.size() > 1) {
        openFiles = openFileList;
      }
      contentViewModel
          .getContent()
          .observe(
              getViewLifecycleOwner(),
              content -> onContentChanged(content));
    } else {
      // only display mode
      if (file != null) {
        openFileContent(file);
      }
    }

    // For each insert, the class names ClassFinder returns for the inserted text are put at the
    // front of the symbol bar. On a delete, the names from the most recent insert are removed.
    // Each insert overwrites matches, so names from earlier inserts stay in the bar.
    editor.addTextChangeListener(
        new TextChangeListener() {

          private List<String> matches;

          @Override
          public void onTextChanged(final boolean isInsertAction, final int startIndex, final int endIndex) {
            if (isInsertAction) {
              // insert
              final String insertWord =
                  editor.getText().toString().substring(startIndex, endIndex);
              // find matches
              matches = ClassFinder.getInstance().findClassNames(insertWord);
              if (!matches.isEmpty()) {
                symbols.addAll(0, matches);
                symbolList.getAdapter().notifyDataSetChanged();
              }
            } else { // delete
              if (matches != null && !matches.isEmpty()) {
                for (String str : matches) {
                  symbols.remove(str);
                }
              }
              symbolList.getAdapter().notifyDataSetChanged();
            }
          }
        });
  }

  /**
   * Saves the outgoing file only when switching to a different one. In edit mode the text goes
   * through the view model. Because setValue on the main thread reaches an active observer at
   * once, the editor holds the new text before the cursor is restored. The tab and subtitle are
   * updated only when there is an editor host.
   */
  public void openFileContent(File targetFile) {
    if (file != null && !targetFile.equals(file)) {
      saveFile();
    }
    file = targetFile;
    try {
      final String content = org.apache.commons.io.FileUtils.readFileToString(targetFile, Charset.defaultCharset());
      if (editable) {
        contentViewModel.getContent().setValue(content);
        final int position = cursorCache.getPosition(targetFile.getAbsolutePath());
        if (position != -1) {
          editor.setSelection(position);
        }
      } else { // display only
        editor.setText(content);
      }
      if (getEditorHost() != null) {
        openFile(file);
        if (currentBean != null) {
          ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(currentBean.name);
        }
      }
    } catch (IOException e) {
      Log.d("", e.toString());
      e.printStackTrace();
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_open_failed);
    }
  }

  /**
   * Target of the content observer; it does nothing when the editor already shows this text.
   */
  public void onContentChanged(String content) {
    syncEditorText(content);
  }
}
