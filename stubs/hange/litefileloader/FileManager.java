// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry):
// keeps the root and current directory and lists the current one (filtered, folders first) off the main thread.
package hange.litefileloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileManager {
  private static final ExecutorService loader = Executors.newSingleThreadExecutor();
  private final Handler main = new Handler(Looper.getMainLooper());
  private final OnLoadListener listener;
  private FileFilter fileFilter;
  private File rootDir;
  private File currentDir;

  public FileManager(OnLoadListener listener) {
    this.listener = listener;
  }

  public void setFileFilter(FileFilter fileFilter) {
    this.fileFilter = fileFilter;
  }

  public void setRootDir(File rootDir) {
    this.rootDir = rootDir;
  }

  public File getRootDir() {
    return rootDir;
  }

  public File getCurrentDir() {
    return currentDir;
  }

  /** Shows dir and loads its listing. */
  public void setCurrentDir(File dir) {
    currentDir = dir;
    refresh();
  }

  /** Goes up one level, never above the root directory. */
  public void back() {
    File parent = currentDir.getParentFile();
    if (parent != null && !currentDir.equals(rootDir)) setCurrentDir(parent);
  }

  public void refresh() {
    final File dir = currentDir;
    final FileFilter filter = fileFilter;
    listener.onLoadStart();
    loader.execute(() -> {
      File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
      if (files == null) {
        main.post(() -> listener.onLoadError(dir));
        return;
      }
      Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory())
          .thenComparing(f -> f.getName().toLowerCase()));
      List<FileItem> items = new ArrayList<>();
      for (File file : files) items.add(new FileItem(file));
      main.post(() -> listener.onLoaded(dir, items));
    });
  }
}
