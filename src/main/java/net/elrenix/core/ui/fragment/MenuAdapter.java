/*
 * Shows each string of a list as one row of the platform's simple one-line layout and forwards
 * taps with the adapter, the row view and the current position. The list is kept by reference, so
 * changes to it show through getItems and on the next refresh.
 */
package net.elrenix.core.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The rows of WebViewMenuSupport's popup menu: one text per item. */
class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> items;
    private final LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    MenuAdapter(List<String> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    List<String> getItems() {
        return items;
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of this platform layout is the TextView itself, which onBindViewHolder relies
        // on when it casts itemView.
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        view.setOnClickListener(v -> {
            // The position is read when tapped, so a recycled row reports the item it shows now.
            if (itemClickListener != null) itemClickListener.onItemClick(this, v, holder.getAdapterPosition());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    interface ItemClickListener {
        void onItemClick(RecyclerView.Adapter<?> adapter, View item, int position);
    }
}
