/*
 * Flattens a list of groups into one RecyclerView sequence: positions run through group 0, then
 * group 1, and so on, and locate maps a position back to a group and an index. The checked item is
 * held by reference and compared with == on each bind, so it must be the same object that sits in
 * the data. A tap on a type 1 item marks it checked and redraws every row; every tap, checkable or
 * not, is then reported to the listener with its group and item indexes.
 */
package net.elrenix.core.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elrenix.core.R;
import net.elrenix.core.config.ThemeConfig;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.loader.StorageLoader;
import net.elrenix.core.ui.ViewShader;

/** The drawer's items, group after group. A tap on a checkable item (type 1) checks it. */
public class DrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final StorageLoader loader;
    private final ThemeConfig.DrawerStyleBean style;
    private final ViewShader shader;
    private List<List<ViewConfig.DrawerBean.ListBean>> data;
    private OnDrawerItemClickListener listener;
    /**
     * The last tapped type 1 item; null until one is tapped, and setData does not clear it.
     */
    private ViewConfig.DrawerBean.ListBean checked;

    public DrawerListAdapter(Activity activity, List<List<ViewConfig.DrawerBean.ListBean>> data, StorageLoader loader,
                             ThemeConfig.DrawerStyleBean style, ViewShader shader) {
        this.activity = activity;
        this.data = data;
        this.loader = loader;
        this.style = style;
        this.shader = shader;
    }

    /**
     * No notify call is made here, so rows keep showing the old data until the adapter is
     * refreshed.
     */
    public void setData(List<List<ViewConfig.DrawerBean.ListBean>> data) {
        this.data = data;
    }

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        this.listener = listener;
    }

    /** {group, item} of the adapter position. */
    private int[] locate(int position) {
        for (int group = 0; group < data.size(); group++) {
            if (position < data.get(group).size()) return new int[]{group, position};
            position -= data.get(group).size();
        }
        throw new IndexOutOfBoundsException();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.list_item_drawer, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        // The position is read at tap time, not when the holder is created, because a recycled
        // holder shows different items over its life.
        view.setOnClickListener(v -> {
            int[] at = locate(holder.getAdapterPosition());
            ViewConfig.DrawerBean.ListBean bean = data.get(at[0]).get(at[1]);
            if (bean.getType() == 1) {
                checked = bean;
                // Every row is rebound because the row checked before, wherever it is, has to lose
                // its highlight.
                notifyDataSetChanged();
            }
            if (listener != null) listener.onDrawerItemClick(data, at[0], at[1]);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ViewConfig.DrawerBean.ListBean bean = data.get(at[0]).get(at[1]);
        TextView title = holder.itemView.findViewById(R.id.title);
        ImageView icon = holder.itemView.findViewById(R.id.icon);
        title.setText(bean.getTitle());
        loader.loadImage(icon, bean.getIcon());
        shader.shade(holder.itemView, title, icon, bean == checked,
                Color.parseColor(style.getItemTextColor()), Color.parseColor(style.getItemIconTint()));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (List<ViewConfig.DrawerBean.ListBean> group : data) count += group.size();
        return count;
    }
}
