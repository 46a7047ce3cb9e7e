/*
 * Looks up the name, summary and tag text views of an API list row once, by id, so an adapter can
 * fill each recycled row without searching its view tree again.
 */
package net.elrenix.devutil.apireader;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.elrenix.R;

public class ApiItemViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView summaryView;
    public TextView tagView;

    public ApiItemViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        summaryView = itemView.findViewById(R.id.summary);
        tagView = itemView.findViewById(R.id.tag);
    }

}
