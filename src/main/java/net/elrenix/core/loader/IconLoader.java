/*
 * Maps a fixed set of icon names to drawables bundled with the app, through one shared instance;
 * the match is an exact, case-sensitive string switch.
 */
package net.elrenix.core.loader;

import net.elrenix.R;

/**
 * The bundled drawables of the fixed toolbar icons a project may replace, by icon name.
 */
public class IconLoader {
    private static final IconLoader INSTANCE = new IconLoader();

    public static IconLoader getInstance() {
        return INSTANCE;
    }

    public int getIconResId(String name) {
        switch (name) {
            case "menu":
                return R.drawable.ic_menu_24dp;
            case "more_vert":
                return R.drawable.ic_more_vert_white_24dp;
            case "search":
                return R.drawable.ic_search_24;
            case "delete":
                return R.drawable.ic_delete_24dp;
            case "arrow_left":
                return R.drawable.ic_toolbar_arrow_back_24;
            // An unknown name gives 0, which is never a valid resource id, so callers can test for
            // it; a null name throws NullPointerException, because a String switch calls hashCode
            // on it.
            default:
                return 0;
        }
    }
}
