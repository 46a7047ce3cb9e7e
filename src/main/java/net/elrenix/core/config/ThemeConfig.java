/*
 * Mirrors a theme file as nested beans, one per styled area: colors, drawer, toolbar and page
 * indicator. Every color is kept as the text from the file, and nothing here parses or checks it.
 * Only the drawer style has setters; the other sections are read-only through this API. A section
 * missing from the file stays null, so each outer getter may return null.
 */
package net.elrenix.core.config;

/**
 * A project theme file, theme/&lt;name&gt;.json.
 */
public class ThemeConfig {
    private ColorsBean colors;
    private DrawerStyleBean drawerStyle;
    private ToolbarStyleBean toolbarStyle;
    private IndicatorStyleBean indicatorStyle;

    public ColorsBean getColors() { return colors; }
    public DrawerStyleBean getDrawerStyle() { return drawerStyle; }
    public ToolbarStyleBean getToolbarStyle() { return toolbarStyle; }
    public IndicatorStyleBean getIndicatorStyle() { return indicatorStyle; }

    public static class ColorsBean {
        private String colorPrimary;
        private String colorPrimaryDark;
        private String colorAccent;
        private String textColorSecondary;

        public String getColorPrimary() { return colorPrimary; }
        public String getColorPrimaryDark() { return colorPrimaryDark; }
        public String getColorAccent() { return colorAccent; }
        public String getTextColorSecondary() { return textColorSecondary; }
    }

    public static class DrawerStyleBean {
        private String itemTextColor;
        /**
         * Kept as text like the colors, and replaceable at runtime through its setter.
         */
        private String itemIconTint;

        public String getItemTextColor() { return itemTextColor; }
        public void setItemTextColor(String itemTextColor) { this.itemTextColor = itemTextColor; }
        public String getItemIconTint() { return itemIconTint; }
        public void setItemIconTint(String itemIconTint) { this.itemIconTint = itemIconTint; }
    }

    public static class ToolbarStyleBean {
        private String toolbarTitleColor;

        public String getToolbarTitleColor() { return toolbarTitleColor; }
    }

    public static class IndicatorStyleBean {
        /**
         * Several colors as strings, in file order; null when the file has none.
         */
        private java.util.List<String> colors;
        private String normalColor;
        private String selectedColor;
        /**
         * An int, so it reads 0 when the file leaves it out.
         */
        private int textSize;

        public java.util.List<String> getColors() { return colors; }
        public String getNormalColor() { return normalColor; }
        public String getSelectedColor() { return selectedColor; }
        public int getTextSize() { return textSize; }
    }
}
