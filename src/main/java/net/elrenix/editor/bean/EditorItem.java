/*
 * Carries the data of one settings row for a multi-type list adapter, and the fixed item type
 * decides which fields the row uses. Every other field is mutable and starts at zero, null or
 * false, so a row shows only what its builder sets. getName falls back to the title resource only
 * when no text title was given.
 */
package net.elrenix.editor.bean;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A settings row of the editor lists. The title is a string resource (titleRes) or, for rows built
 * from data, a text (title). Row types: 1 text+value+icon, 3 icon value, 4 text+value, 5 switch,
 * 6 vertical text/value, 7 switch+description, 8 value+description.
 */
public class EditorItem implements MultiItemEntity {
    private final int itemType;
    /**
     * A string resource id, read only when title is null.
     */
    private int titleRes;
    private String title;
    /**
     * A drawable resource id for the icon, held separately from iconPath.
     */
    private int iconRes;
    /**
     * An image path for the icon, handed out through getIconSource.
     */
    private String iconPath;
    private int iconValue;
    private String summary;
    /**
     * Extra text for the rows with a description (types 7 and 8).
     */
    private String description;
    /**
     * The switch state of the switch rows (types 5 and 7).
     */
    private boolean checked;

    public EditorItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() { return itemType; }

    /** The title text, else the string of the title resource. */
    public CharSequence getName(Context context) { return title != null ? title : context.getString(titleRes); }
    public int getTitleRes() { return titleRes; }
    public void setTitleRes(int titleRes) { this.titleRes = titleRes; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getIconRes() { return iconRes; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; }

    /** An image file shown as the icon (Glide model). */
    public Object getIconSource() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }

    /** The drawable shown as the value of a type-3 row. */
    public int getIconValue() { return iconValue; }
    public void setIconValue(int iconValue) { this.iconValue = iconValue; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
