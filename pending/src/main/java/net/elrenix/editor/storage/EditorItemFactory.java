package net.elrenix.editor.storage;

import net.elrenix.editor.bean.EditorItem;

/**
 * Builds EditorItems so the checked flag is only stored for types that have a switch.
 */
public class EditorItemFactory {
    /**
     * 快速构建
     *
     * @param type    itemType
     * @param icon    icon resId
     * @param name    name
     * @param summary summary
     * @return an EditorItem
     */
    public static EditorItem create(int type, int icon, int name, String summary) {
        return createWithFlag(type, icon, name, summary, false);
    }

    /**
     * @param type    itemType
     * @param icon    icon
     * @param name    name resId
     * @param summary summary
     * @param flag    {@link #hasSwitch} is false,accept any value.
     * @return an EditorItem
     */
    public static EditorItem createWithFlag(int type, int icon, int name, String summary, boolean flag) {
        EditorItem item = new EditorItem(type);
        item.setIcon(icon);
        item.setName(name);
        item.setSummary(summary);
        // For types without a switch, flag is ignored and the checked state keeps its default.
        if (hasSwitch(item)) {
            item.setChecked(flag);
        }
        return item;
    }

    /**
     * @param type    itemType
     * @param icon    icon
     * @param name    name
     * @param flag    switch state
     * @return an EditorItem
     */
    public static EditorItem createWithoutText(int type, int icon, int name, boolean flag) {
        // The summary is null, so a description view bound from it would show empty.
        return createWithFlag(type, icon, name, null, flag);
    }

    /**
     *
     * @param item EditorItem
     * @return if have switch
     */
    public static boolean hasSwitch(EditorItem item) {
        // Must stay in step with EditorItemAdapter.hasSwitch, which decides where a switch is
        // drawn.
        return item.getItemType() == 7
                || item.getItemType() == 5;
    }
}
