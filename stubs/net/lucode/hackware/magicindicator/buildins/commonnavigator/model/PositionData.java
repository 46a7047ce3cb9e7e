// Stand-in for MagicIndicator (hackware1993): where one title and its content (text) lie in the strip.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int left, top, right, bottom;
    public int contentLeft, contentTop, contentRight, contentBottom;

    public float centerX() {
        return (left + right) / 2f;
    }
}
