// Stands in for the LiteFileLoader file-browser library (hange.litefileloader, not served by any registry):
// the file list adapter. A tap opens a folder or reports a file; a long press goes to its listener and, when
// that does not take it, starts select mode, in which taps select rows. A tap on a row's icon also selects it.
package hange.litefileloader.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hange.litefileloader.FileItem;
import hange.litefileloader.FileManager;
import hange.litefileloader.ui.IconRegistry;
import hange.litefileloader.util.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {
  private final FileManager fileManager;
  private List<FileItem> data = new ArrayList<>();
  private final Set<FileItem> selected = new HashSet<>();
  private boolean selectMode;
  private OnFileClickListener onFileClickListener;
  private OnFileLongClickListener onFileLongClickListener;

  public interface OnFileClickListener {
    void onFileClick(RecyclerView.Adapter<?> adapter, View view, FileItem item, int position);
  }

  public interface OnFileLongClickListener {
    boolean onFileLongClick(RecyclerView.Adapter<?> adapter, View view, FileItem item, int position);
  }

  public FileAdapter(FileManager fileManager) {
    this.fileManager = fileManager;
  }

  public List<FileItem> getData() {
    return data;
  }

  @SuppressWarnings("NotifyDataSetChanged")
  public void setData(List<FileItem> data) {
    this.data = data;
    selected.clear();
    notifyDataSetChanged();
  }

  public boolean isSelectMode() {
    return selectMode;
  }

  @SuppressWarnings("NotifyDataSetChanged")
  public void exitSelectMode() {
    selectMode = false;
    selected.clear();
    notifyDataSetChanged();
  }

  public void setOnFileClickListener(OnFileClickListener listener) {
    onFileClickListener = listener;
  }

  public void setOnFileLongClickListener(OnFileLongClickListener listener) {
    onFileLongClickListener = listener;
  }

  private void onClick(Holder holder) {
    int position = holder.getBindingAdapterPosition();
    if (position == RecyclerView.NO_POSITION) return;
    FileItem item = data.get(position);
    if (selectMode) {
      if (!selected.remove(item)) selected.add(item);
      notifyItemChanged(position);
    } else if (item.getFile().isDirectory()) {
      fileManager.setCurrentDir(item.getFile());
    } else if (onFileClickListener != null) {
      onFileClickListener.onFileClick(this, holder.itemView, item, position);
    }
  }

  private boolean onLongClick(Holder holder) {
    int position = holder.getBindingAdapterPosition();
    if (position == RecyclerView.NO_POSITION) return false;
    FileItem item = data.get(position);
    if (!selectMode && onFileLongClickListener != null
        && onFileLongClickListener.onFileLongClick(this, holder.itemView, item, position)) {
      return true;
    }
    selectMode = true;
    selected.add(item);
    notifyItemChanged(position);
    return true;
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    Holder holder = new Holder(LayoutInflater.from(parent.getContext())
        .inflate(net.elrenix.R.layout.litefileloader_item_file, parent, false));
    holder.itemView.setOnClickListener(v -> onClick(holder));
    holder.itemView.setOnLongClickListener(v -> onLongClick(holder));
    holder.icon.setOnClickListener(v -> {
      selectMode = true;
      onClick(holder);
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    FileItem item = data.get(position);
    File file = item.getFile();
    holder.name.setText(file.getName());
    int icon = IconRegistry.getInstance().getIcon(FileNameUtils.getExtension(file.getName()));
    if (file.isDirectory()) holder.icon.setImageDrawable(placeholder(0xFFFFB300));
    else if (icon != 0) holder.icon.setImageResource(icon);
    else holder.icon.setImageDrawable(placeholder(0xFF90A4AE));
    holder.info.setText(file.isDirectory() ? ""
        : Formatter.formatShortFileSize(holder.itemView.getContext(), file.length()));
    holder.info.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);
    holder.itemView.setBackgroundColor(selected.contains(item) ? 0x3300897B : Color.TRANSPARENT);
  }

  private static GradientDrawable placeholder(int color) {
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(color);
    shape.setCornerRadius(6);
    return shape;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  public static class Holder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView name;
    final TextView info;

    Holder(View view) {
      super(view);
      icon = view.findViewById(net.elrenix.R.id.icon);
      name = view.findViewById(net.elrenix.R.id.name);
      info = view.findViewById(net.elrenix.R.id.info);
    }
  }
}
