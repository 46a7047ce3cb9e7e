/*
 * Holds one editable theme setting for a multi-type list adapter: the adapter picks the row layout
 * from the fixed item type, while key and value change as the user edits.
 */
package net.elrenix.editor.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the theme editor: a JSON key and its value as text. Types: 1 boolean, 2 integer,
 * 3 colour, 4 colour array.
 */
public class ConfigItem implements MultiItemEntity {
    /**
     * Set once in the constructor, so a row never changes its layout type.
     */
    private final int itemType;
    private String key;
    private String value;

    public ConfigItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() { return itemType; }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
