/*
 * Shows a directory tree in a bottom sheet that hosts a file list fragment, lets the user create,
 * rename and delete files, and reports each success to an optional FileBrowserListener. onCreate
 * reads the root and start directories from the arguments, and onViewCreated adds the list
 * fragment and posts initBrowser, which hands those directories and the filter to the list's file
 * manager. Popup menus built from string arrays choose actions by matching item titles. Deletion
 * runs through FileDeleteTask on a worker thread, with the progress bar shown until its callback
 * returns on the main thread.
 */
package net.elrenix.picker.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import net.elrenix.R;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.data.CollectionUtils;
import net.elrenix.project.ProjectStorage;
import net.elrenix.ui.dialog.DialogHelper;
import net.elrenix.ui.dialog.InputDialog;
import net.elrenix.util.DisplayUtil;
import net.elrenix.util.ToastUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomUtils;

public class FileBrowserDialog extends BottomSheetDialogFragment {
  /**
   * Created in onViewCreated. Every method that reaches the file manager or the adapter goes
   * through it, so none of them work before the view exists.
   */
  private hange.litefileloader.ui.FileListFragment listFragment;
  /**
   * Both are read from the arguments in onCreate and stay null when there are none. rootDir bounds
   * back navigation, and targetDir is the first directory shown.
   */
  private File rootDir;
  private File targetDir;
  private TextView titleView;
  private ProgressBar progressBar;
  /**
   * Supplies the starting text of a new file whose extension has a template; other new files start
   * empty.
   */
  private FileTemplates fileTemplates = new FileTemplates();
  /**
   * Read only in initBrowser, so setFileFilter must be called before that posted call runs. Null
   * means every file is listed.
   */
  private FileFilter fileFilter;
  private FileBrowserListener listener;
  /**
   * When set, long-pressing any item hands its file here and no file menu is shown.
   */
  private FileClickListener onFileClickListener;

  /** Gets the file long-pressed in the list, in place of the file menu. */
  public interface FileClickListener {
    void onFileClick(File file);
  }
  /**
   * Installed on the dialog in onViewCreated, so back key events reach onBackKey before the
   * dialog's own handling.
   */
  DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> onBackKey(dialog, keyCode, event);

  private final FileFilter acceptAllFilter = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      return true;
    }
  };

  /**
   * Runs from the create dialog's file button. On a validation error the message goes on the input
   * field and the dialog stays open. The extension picks the template: "init.lua" gives "lua", and
   * a name without a dot gives an empty extension. The file is then written, the listener told,
   * the dialog closed and the list reloaded. An IOException is shown as a toast and leaves the
   * dialog open.
   */
  private void createFile(InputDialog dialog, View v) {
    String fileName = dialog.getInputText();
    int errorRes = validateName(fileName);
    if (errorRes != -1) {
      dialog.getEditText().setError(requireActivity().getString(errorRes));
      return;
    }
    try {
      String ext = FilenameUtils.getExtension(fileName);
      String initContent = "";
      if (fileTemplates.hasTemplate(ext)) {
        initContent = fileTemplates.createContent(fileName, ext);
      }
      File outFile = new File(getFileManager().getCurrentDir().getAbsolutePath() + File.separatorChar + fileName);
      FileUtils.writeStringToFile(outFile, initContent);
      if (listener != null) {
        listener.onFileCreated(outFile);
      }
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_create_success);
      dialog.dismiss();
      getFileManager().refresh();
    } catch (IOException e) {
      ToastUtils.showShortToast(requireActivity(), e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Uses the same validation as createFile. mkdir makes just one folder, and since validateName
   * rejects separators, the new folder always sits directly in the current directory. A false
   * result shows a failure toast and keeps the dialog open.
   */
  private void createFolder(InputDialog dialog, View v) {
    String folderName = dialog.getInputText();
    int errorRes = validateName(folderName);
    if (errorRes != -1) {
      dialog.getEditText().setError(requireActivity().getString(errorRes));
      return;
    }
    String path = getFileManager().getCurrentDir().getAbsolutePath() + File.separatorChar + folderName;
    File dir = new File(path);
    if (dir.mkdir()) {
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_create_success);
      dialog.dismiss();
      getFileManager().refresh();
    } else {
      ToastUtils.showShortToastRes(requireActivity(), R.string.message_create_failed);
    }
  }

  /**
   * Both paths are stored under the keys that onCreate reads, and each is wrapped in a File there,
   * so neither may be null.
   */
  public static FileBrowserDialog newInstance(String rootDir, String targetDir) {
    FileBrowserDialog fileBrowserDialog = new FileBrowserDialog();
    Bundle bundle = new Bundle();
    bundle.putString("root_dir", rootDir);
    bundle.putString("target_dir", targetDir);
    fileBrowserDialog.setArguments(bundle);
    return fileBrowserDialog;
  }

  /**
   * Shows the progress bar and leaves hiding it to the callback, which FileDeleteTask calls on the
   * main thread after the worker finishes.
   */
  private void deleteFiles(List<File> filesToDelete, FileDeleteTask.DeleteCallback callback) {
    showProgress();
    final FileDeleteTask task = new FileDeleteTask(requireActivity());
    task.setCallback(callback);
    task.deleteAsync(filesToDelete);
  }

  /**
   * Both buttons are registered with no action and then get click listeners after show(). A click
   * therefore runs createFile or createFolder, and the dialog closes only where those methods
   * dismiss it.
   */
  private void showCreateDialog() {
    InputDialog inputDialog = new InputDialog(requireActivity());
    inputDialog.setTitleRes(R.string.title_create_new);
    inputDialog.setConfirmButton(R.string.action_file, null);
    inputDialog.setNegativeButton(R.string.action_folder, null);
    inputDialog.show();
    Button fileButton = inputDialog.getPositiveButton();
    fileButton.setOnClickListener(v -> createFile(inputDialog, v));
    Button folderButton = inputDialog.getNegativeButton();
    folderButton.setOnClickListener(v -> createFolder(inputDialog, v));
  }

  /**
   * Items are matched by title text against the menu array: the first refreshes the list, the
   * second opens the create dialog, and the third leaves selection mode when it is active. The
   * order of the array resource therefore decides which action each item runs.
   */
  @SuppressLint("RestrictedApi")
  private void showMenu(View v) {
    final MenuBuilder menuBuilder = new MenuBuilder(requireActivity());
    final String[] menuTitles = requireActivity().getResources().getStringArray(R.array.file_browser_menu);
    for (String title : menuTitles) {
      menuBuilder.add(title);
    }
    menuBuilder.setCallback(new MenuBuilder.Callback() {
      @Override
      public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
        String title = item.getTitle().toString();
        if (title.equals(menuTitles[0])) {
          getListFragment().getFileManager().refresh();
        } else if (title.equals(menuTitles[1])) {
          showCreateDialog();
        } else if (title.equals(menuTitles[2])) {
          if (getAdapter().isSelectMode()) {
            getAdapter().exitSelectMode();
          }
        }
        return false;
      }

      @Override
      public void onMenuModeChange(@NonNull MenuBuilder menu) {

      }
    });
    final MenuPopupHelper helper = new MenuPopupHelper(requireActivity(), menuBuilder, v);
    helper.show();
  }


  /**
   * Returns a string resource id naming the problem, or -1 when the name can be used in the
   * current directory. For example, an empty name gives the empty-input message, "a/b" gives the
   * unsupported-symbol message, and the name of an existing entry gives the already-exists
   * message.
   */
  private int validateName(String name) {
    if (name.length() == 0) {
      return R.string.message_input_is_empty;
    }
    if (name.contains(String.valueOf(File.separatorChar))) {
      return R.string.message_contains_unsupported_symbols;
    }
    String path = getFileManager().getCurrentDir().getAbsolutePath() + File.separatorChar + name;
    File file = new File(path);
    if (file.exists()) {
      return R.string.error_file_already_exists;
    }
    return -1;
  }

  /**
   * Runs through view.post from onViewCreated. It sets the filter, then the root, then the current
   * directory, and makes each load show the current path in the title.
   */
  private void initBrowser() {
    hange.litefileloader.FileManager fileManager = listFragment.getFileManager();
    fileManager.setFileFilter(fileFilter == null ? acceptAllFilter : fileFilter);
    listFragment.getFileManager().setRootDir(rootDir);
    listFragment.getFileManager().setCurrentDir(targetDir);
    listFragment.setOnLoadListener(new hange.litefileloader.OnLoadListener() {
      // Read once when the listener is built and reused for every load.
      String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

      @Override
      public void onLoaded(File file, List<hange.litefileloader.FileItem> files) {
        // A path containing the storage root is shown with the root removed. With a root of
        // /storage/emulated/0, /storage/emulated/0/Projects shows as /Projects, and the root
        // itself shows the external storage label. Other paths are shown whole.
        String current = file.getAbsolutePath();
        if (current.contains(storageRoot)) {
          current = current.replace(storageRoot, "");
          if (current.isEmpty()) {
            current = requireActivity().getString(R.string.external_storage);
          }
        }
        titleView.setText(current);
      }

      @Override
      public void onLoadStart() {

      }

      @Override
      public void onLoadError(File file) {

      }
    });
    listFragment.setOnItemLongClickListener((adapter, v, item, position) -> onItemLongClick(adapter, v, item, position));
  }

  /**
   * Returns true in every case, so the long press is always consumed. With no click listener, the
   * menu opens anchored on the row's name view. Files named main.lua, control.json or view.json
   * get no menu.
   */
  private boolean onItemLongClick(RecyclerView.Adapter adapter, View v, hange.litefileloader.FileItem item, int position) {
    if (onFileClickListener != null) {
      onFileClickListener.onFileClick(item.getFile());
      return true;
    }
    View itemName = v.findViewById(R.id.name);
    String fileName = item.getFile().getName();
    boolean isPageFile = fileName.equals("main.lua") ||
        fileName.equals("control.json") ||
        fileName.equals("view.json");
    if (!isPageFile) {
      showFileMenu(itemName, item);
    }
    return true;
  }

  // back goes up one directory until the root directory is shown
  private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Only the key-up event is acted on, and the down event returns false. At the root, returning
    // false lets the dialog handle back itself. Anywhere else the file manager moves up one level
    // and the event is consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      File currentDir = listFragment.getFileManager().getCurrentDir();
      File rootFile = listFragment.getFileManager().getRootDir();
      if (currentDir.getAbsolutePath().equals(rootFile.getAbsolutePath())) {
        return false;
      } else {
        listFragment.getFileManager().back();
        return true;
      }
    }
    return false;
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  public void setListener(FileBrowserListener listener) {
    this.listener = listener;
  }

  public FileClickListener getOnFileClickListener() {
    return onFileClickListener;
  }

  public void setOnFileClickListener(FileClickListener onFileClickListener) {
    this.onFileClickListener = onFileClickListener;
  }

  /**
   * Takes effect only if set before initBrowser runs.
   */
  public void setFileFilter(FileFilter fileFilter) {
    this.fileFilter = fileFilter;
  }

  /**
   * Items are matched by title text against the file menu array: the first starts deletion and the
   * second starts renaming. Any other title does nothing.
   */
  @SuppressLint("RestrictedApi")
  public void showFileMenu(View v, hange.litefileloader.FileItem item) {
    final MenuBuilder menuBuilder = new MenuBuilder(requireActivity());
    final String[] menuTitles = requireActivity().getResources().getStringArray(R.array.file_browser_file_menu);
    for (String title : menuTitles) {
      menuBuilder.add(title);
    }
    menuBuilder.setCallback(new MenuBuilder.Callback() {
      // Set only when the delete dialog shows the sum check. They are kept on this callback so
      // confirmDelete can read the answer and show its error.
      EditText editText = null;
      TextInputLayout inputLayout;

      private void focusInput(AlertDialog dialog, DialogInterface dialogX) {
        DisplayUtil.showSoftInput(requireContext(), dialog.getWindow(), editText);
      }

      // For a project file, the typed text must equal the sum exactly as a string: 23 + 45 needs
      // "68". A mismatch sets the error and leaves the dialog open. Otherwise the dialog closes
      // and the file is deleted in the background. A failure lists the paths that were not
      // removed, and success removes the row and notifies the listener.
      private void confirmDelete(boolean isProjectFile, int verifyCode, AlertDialog dialog, File file, View v) {
        if (isProjectFile) {
          if (editText != null) {
            String val = editText.getText().toString();
            if (!val.equals(String.valueOf(verifyCode))) {
              inputLayout.setError(requireActivity().getString(R.string.prompt_error_result));
              return;
            }
          }
        }
        dialog.dismiss();
        deleteFiles(CollectionUtils.singletonList(file), new FileDeleteTask.DeleteCallback() {
          @Override
          public void onDeleteFailed(List<File> undeletedFiles) {
            hideProgress();
            DialogHelper.showMessageDialog(
                requireActivity(),
                null,
                CollectionUtils.joinLines(undeletedFiles));
          }

          @Override
          public void onDeleteDone() {
            hideProgress();
            // The item is looked up again, as the list may have been reloaded since the menu
            // opened; a reloaded list no longer holds it and is left as it is.
            int index = getAdapter().getData().indexOf(item);
            if (index != -1) {
              getAdapter().getData().remove(index);
              getAdapter().notifyItemRemoved(index);
            }
            ToastUtils.showShortToastRes(requireActivity(), R.string.message_remove_success);
            if (listener != null) {
              listener.onFilesDeleted(CollectionUtils.singletonList(file));
            }
          }
        });
      }

      // The dialog closes before renameTo runs, so a failed rename is reported only by a toast. On
      // success the item takes the new File and just its row is redrawn, at the position found
      // when the menu item was chosen. An empty name resolves to the parent directory, which
      // exists, so it is rejected as taken.
      private void renameFile(File file, InputDialog dialog, hange.litefileloader.FileItem item, int position, Dialog dialogX, String text) {
        // The new name goes in the same parent directory and may hold no separator, so rename
        // never moves a file.
        File newFile = new File(file.getParent() + File.separatorChar + text);
        if (text.contains(String.valueOf(File.separatorChar))) {
          dialog.getEditText().setError(requireActivity().getString(R.string.message_contains_unsupported_symbols));
        } else if (newFile.exists()) {
          dialog.getEditText().setError(requireActivity().getString(R.string.error_file_already_exists));
        } else {
          dialog.dismiss();
          boolean result = file.renameTo(newFile);
          if (result) {
            ToastUtils.showShortToastRes(requireActivity(), R.string.message_rename_success);
            item.setFile(newFile);
            getAdapter().notifyItemRangeChanged(position, 1);
            if (listener != null) {
              listener.onFileRenamed(file, newFile);
            }
          } else {
            ToastUtils.showShortToastRes(requireActivity(), R.string.message_exec_failed);
          }
        }
      }

      @Override
      public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem menuItem) {
        String title = menuItem.getTitle().toString();
        File file = item.getFile();
        // Looked up when the item is chosen; renameFile uses it to redraw the renamed row.
        int position = getAdapter().getData().indexOf(item);
        if (title.equals(menuTitles[0])) {
          // deleting project sources or folders asks the user to solve a sum first
          final boolean isProjectFile = file.getAbsolutePath().startsWith(AppFileUtils.getDir(requireActivity(), ProjectStorage.projectsDirName).getAbsolutePath()) &&
              (file.isDirectory() ||
                  file.getAbsolutePath().endsWith(".lua") ||
                  file.getAbsolutePath().endsWith(".aly"));

          // RandomUtils.nextInt excludes its upper bound, so each term is 10 to 99 and the sum is
          // 20 to 198.
          final int n1 = RandomUtils.nextInt(10, 100);
          final int n2 = RandomUtils.nextInt(10, 100);
          final int verifyCode = n1 + n2;
          final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
          builder.setTitle(R.string.title_confirm_delete);
          if (!isProjectFile) {
            builder.setMessage(file.getAbsolutePath());
          } else {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View verifyView = inflater.inflate(R.layout.dialog_consciousness_verification, null, false);
            builder.setView(verifyView);
            inputLayout = verifyView.findViewById(R.id.text_input_layout);
            inputLayout.setPrefixText(n1 + " + " + n2 + " =  ");
            editText = verifyView.findViewById(R.id.edit_text);
          }
          // Both buttons start with no action. The positive one gets its real listener after
          // show(), so a wrong answer can keep the dialog open.
          builder.setPositiveButton(android.R.string.ok, null);
          builder.setNegativeButton(android.R.string.cancel, null);
          AlertDialog dialog = builder.create();
          if (isProjectFile) {
            // Opens the soft keyboard on the answer field once the dialog is visible.
            dialog.setOnShowListener(dialogX -> {
              focusInput(dialog, dialogX);
            });
          }
          dialog.show();
          dialog.getButton(DialogInterface.BUTTON_POSITIVE)
              .setOnClickListener(v -> confirmDelete(isProjectFile, verifyCode, dialog, file, v));
        } else if (title.equals(menuTitles[1])) {
          InputDialog inputDialog = new InputDialog(requireActivity());
          inputDialog.setTitle(title);
          // The input starts with the file's current name.
          inputDialog.setInputText(file.getName());
          inputDialog.setConfirmButton(R.string.complete, (dialogX, text) -> {
            renameFile(file, inputDialog, item, position, dialogX, text);
          });
          inputDialog.show();
          // Set after show() so a taken name leaves the dialog open with its error.
          inputDialog.getPositiveButton().setOnClickListener(v -> renameFile(file, inputDialog, item, position, inputDialog, inputDialog.getInputText()));
        }
        return false;
      }

      @Override
      public void onMenuModeChange(@NonNull MenuBuilder menu) {

      }
    });
    final MenuPopupHelper helper = new MenuPopupHelper(requireActivity(), menuBuilder, v);
    helper.show();
  }

  /**
   * Uses the bar found in onViewCreated. deleteFiles calls this, and the delete callbacks call
   * hideProgress.
   */
  public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Valid only after onViewCreated has created the list fragment.
   */
  public hange.litefileloader.FileManager getFileManager() {
    return listFragment.getFileManager();
  }

  public hange.litefileloader.ui.adapter.FileAdapter getAdapter() {
    return getListFragment().getAdapter();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, both directories stay null and initBrowser passes them on as null.
    if (getArguments() != null) {
      rootDir = new File(getArguments().getString("root_dir"));
      targetDir = new File(getArguments().getString("target_dir"));
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_file_list_dialog, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // A new list fragment is created for each view and placed in the layout's container. commit()
    // is asynchronous, and initBrowser is posted to the view so that it runs after this method
    // returns.
    listFragment = hange.litefileloader.ui.FileListFragment.newInstance();
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container_view, listFragment)
        .commit();

    // custom icon support
    hange.litefileloader.ui.IconRegistry.getInstance().registerIcon(R.drawable.ic_view_compact_32, new String[]{"aly"});
    hange.litefileloader.ui.IconRegistry.getInstance().registerIcon(R.drawable.ic_package, new String[]{"fap"});
    hange.litefileloader.ui.IconRegistry.getInstance().registerIcon(R.drawable.ic_archive_module_24dp, new String[]{"fam"});

    titleView = view.findViewById(R.id.title);
    view.findViewById(R.id.dialog_close)
        .setOnClickListener(v -> onCloseClick(v));
    view.findViewById(R.id.dialog_menu)
        .setOnClickListener(v -> showMenu(v));
    view.post(() -> initBrowser());
    progressBar = view.findViewById(R.id.progress_horizontal);
    // getDialog() is null when the fragment is not shown as a dialog, and then this throws.
    Objects.requireNonNull(getDialog())
        .setOnKeyListener(keyListener);
  }

  public hange.litefileloader.ui.FileListFragment getListFragment() {
    return listFragment;
  }

  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Called on the main thread after a change succeeds: after a new file is written, after renameTo
   * returns true, or after every file in a deletion is removed. Failures call none of these.
   */
  public interface FileBrowserListener {
    void onFileCreated(File file);

    void onFileRenamed(File oldFile, File newFile);

    void onFilesDeleted(List<File> deletedFiles);
  }
}
