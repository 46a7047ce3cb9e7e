// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry):
// the fragment that shows a FileManager's current directory in a list.
package hange.litefileloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hange.litefileloader.FileItem;
import hange.litefileloader.FileManager;
import hange.litefileloader.OnLoadListener;
import hange.litefileloader.ui.adapter.FileAdapter;

import java.io.File;
import java.util.List;

public class FileListFragment extends Fragment {
  private OnLoadListener onLoadListener;
  private final FileManager fileManager = new FileManager(new OnLoadListener() {
    @Override
    public void onLoaded(File dir, List<FileItem> items) {
      adapter.setData(items);
      if (onLoadListener != null) onLoadListener.onLoaded(dir, items);
    }

    @Override
    public void onLoadStart() {
      if (onLoadListener != null) onLoadListener.onLoadStart();
    }

    @Override
    public void onLoadError(File dir) {
      if (onLoadListener != null) onLoadListener.onLoadError(dir);
    }
  });
  private final FileAdapter adapter = new FileAdapter(fileManager);

  public static FileListFragment newInstance() {
    return new FileListFragment();
  }

  public FileManager getFileManager() {
    return fileManager;
  }

  public FileAdapter getAdapter() {
    return adapter;
  }

  public void setOnLoadListener(OnLoadListener listener) {
    onLoadListener = listener;
  }

  public void setOnItemLongClickListener(FileAdapter.OnFileLongClickListener listener) {
    adapter.setOnFileLongClickListener(listener);
  }

  @NonNull
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RecyclerView list = new RecyclerView(requireContext());
    list.setLayoutManager(new LinearLayoutManager(requireContext()));
    list.setAdapter(adapter);
    return list;
  }
}
