/*
 * Style 4 and up shows icons, and style 6 and up also allows an empty title.
 */
package net.elrenix.project;

public class IndicatorStyles {

    /**
     * Both limits are inclusive, so a style of exactly 4 passes here.
     */
    public static boolean showsIcons(int style) {
        return style >= 4;
    }

    public static boolean allowsEmptyTitle(int style) {
        return style >= 6;
    }

}
