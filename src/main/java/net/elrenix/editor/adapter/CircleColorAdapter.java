package net.elrenix.editor.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.elrenix.R;
import net.elrenix.util.ColorUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows each entry of a JSON array of color strings as a filled image, one item per array index.
 */
public class CircleColorAdapter extends RecyclerView.Adapter<CircleColorAdapter.ColorViewHolder> {
    private JSONArray colors;

    public CircleColorAdapter(JSONArray colors) {
        this.colors = colors;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // If the entry cannot be read or is not a color, the drawable stays null and the image is
        // cleared, so a recycled holder never keeps an old color.
        ColorDrawable drawable = null;
        try {
            String colorString = colors.getString(position);
            // Color.parseColor accepts forms like "#RRGGBB"; ColorUtil says which strings it takes.
            if (ColorUtil.isValidColor(colorString)) drawable = new ColorDrawable(Color.parseColor(colorString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.getImageView().setImageDrawable(drawable);
    }

    @Override
    public int getItemCount() {
        // The array must be non-null before the adapter is attached, or this throws.
        return colors.length();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_circle_image, parent, false);
        return new ColorViewHolder(v);
    }

    /**
     * Update colors.
     */
    public void setColors(JSONArray colors) {
        // clear old data
        this.colors = null;
        this.colors = colors;
        // The whole list is redrawn because the new array may differ in length and content at
        // every index.
        notifyDataSetChanged();
    }
    public static class ColorViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.value);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
