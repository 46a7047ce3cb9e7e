package net.elrenix.editor.bean;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A settings row of the editor lists. The title is a string resource (name) or, for rows built
 * from data, a text (title). Row types: 1 text+value+icon, 3 icon value, 4 text+value, 5 switch,
 * 6 vertical text/value, 7 switch+description, 8 value+description.
 */
public class EditorItem implements MultiItemEntity {
    private final int itemType;
    private int name;
    private String title;
    private int icon;
    private String iconPath;
    private int iconValue;
    private String value;
    private String description;
    private boolean checked;

    public EditorItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() { return itemType; }

    /** The title text, else the string of the title resource. */
    public CharSequence getName(Context context) { return title != null ? title : context.getString(name); }
    public void setName(int name) { this.name = name; }
    public int getTitleRes() { return name; }
    public void setTitleRes(int titleRes) { name = titleRes; }
    public void setTitle(int titleRes) { name = titleRes; }
    public int getLabelRes() { return name; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getIconRes() { return icon; }
    public void setIconRes(int iconRes) { icon = iconRes; }

    /** An image file shown as the icon (Glide model). */
    public Object getIconSource() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }

    /** The drawable shown as the value of a type-3 row. */
    public int getIconValue() { return iconValue; }
    public void setDefaultIconRes(int iconValue) { this.iconValue = iconValue; }

    public String getValue() { return value; }
    public void setSummary(String summary) { value = summary; }
    public String getText() { return value; }
    public void setText(String text) { value = text; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isSwitchOn() { return checked; }
    public void setSwitchOn(boolean switchOn) { checked = switchOn; }
}
