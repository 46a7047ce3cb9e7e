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
     * @param name    name
     * @param icon    icon resId
     * @param summary summary
     * @return an EditorItem
     */
    public static EditorItem create(int type, int name, int icon, String summary) {
        return createWithFlag(type, name, icon, summary, false);
    }

    public static EditorItem create(int type, int name, int icon, String summary, String description) {
        EditorItem item = create(type, name, icon, summary);
        item.setDescription(description);
        return item;
    }

    /**
     * @param type    itemType
     * @param name    name resId
     * @param icon    icon
     * @param summary summary
     * @param flag    {@link #hasSwitch} is false,accept any value.
     * @return an EditorItem
     */
    public static EditorItem createWithFlag(int type, int name, int icon, String summary, boolean flag) {
        EditorItem item = new EditorItem(type);
        item.setIconRes(icon);
        item.setTitleRes(name);
        item.setSummary(summary);
        // For types without a switch, flag is ignored and the checked state keeps its default.
        if (hasSwitch(item)) {
            item.setChecked(flag);
        }
        return item;
    }

    /**
     * @param type    itemType
     * @param name    name
     * @param icon    icon
     * @param flag    switch state
     * @return an EditorItem
     */
    public static EditorItem createWithoutText(int type, int name, int icon, boolean flag) {
        // The summary is null, so a description view bound from it would show empty.
        return createWithFlag(type, name, icon, null, flag);
    }

    public static boolean hasSwitch(EditorItem item) {
        // Must stay in step with EditorItemAdapter.hasSwitch, which decides where a switch is
        // drawn.
        return item.getItemType() == 7
                || item.getItemType() == 5;
    }
}
