/*
 * Deletes a list of files on a background thread and reports the outcome on the main thread.
 * deleteAsync runs deleteAll on a new thread, then posts the failures to a main-looper Handler,
 * which calls onDeleteDone when there are none and onDeleteFailed otherwise.
 */
package net.elrenix.picker.browser;

import android.content.Context;
import android.os.Handler;

import androidx.core.os.HandlerCompat;

import com.androlua.LuaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDeleteTask {
  private DeleteCallback callback;
  private Handler handler;

  public FileDeleteTask(Context context) {
    handler = HandlerCompat.createAsync(context.getMainLooper());
  }

  /**
   * Every entry is tried. Those whose deletion returns false come back in input order, so an empty
   * result means all were removed.
   */
  public List<File> deleteAll(List<File> list) {
    List<File> failedList = new ArrayList<>();
    for (File file : list) {
      boolean successfully = file.isDirectory() ? LuaUtil.rmDir(file) : file.delete();
      if (!successfully) {
        failedList.add(file);
      }
    }
    return failedList;
  }

  /**
   * The callback is read on the main thread when the result arrives, so setCallback must have been
   * called by then.
   */
  public void deleteAsync(List<File> list) {
    new Thread() {
      @Override
      public void run() {
        super.run();
        List<File> failedList = deleteAll(list);
        handler.post(() -> notifyResult(failedList));
      }

      private void notifyResult(List<File> failedList) {
        if (failedList.size() == 0) {
          callback.onDeleteDone();
        } else {
          callback.onDeleteFailed(failedList);
        }
      }
    }.start();
  }

  public void setCallback(DeleteCallback callback) {
    this.callback = callback;
  }

  public interface DeleteCallback {
    void onDeleteFailed(List<File> undeletedFiles);

    void onDeleteDone();
  }
}
