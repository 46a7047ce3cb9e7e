/*
 * Maps a stored integer to one of three link choices by enum order; any out-of-range number means
 * ASK.
 */
package net.elrenix.core.webcore;

/** How a page opens a link into another app: the webView.openOtherPageWays index of view.json. */
public class OpenPageWays {
    public enum OpenPageWay {ASK, DIRECT, DISALLOW}

    public static OpenPageWay get(int type) {
        OpenPageWay[] ways = OpenPageWay.values();
        // For example, 1 gives DIRECT, while -1 or 3 give ASK.
        return type >= 0 && type < ways.length ? ways[type] : OpenPageWay.ASK;
    }
}
