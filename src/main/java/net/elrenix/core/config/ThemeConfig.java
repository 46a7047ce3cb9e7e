package net.elrenix.core.config;

/**
 * A project theme file, theme/&lt;name&gt;.json.
 */
public class ThemeConfig {
    private ColorsBean colors;
    private DrawerStyleBean drawerStyle;

    public ColorsBean getColors() { return colors; }
    public DrawerStyleBean getDrawerStyle() { return drawerStyle; }

    public static class ColorsBean {
        private String colorPrimary;
        private String colorAccent;
        private String textColorSecondary;

        public String getColorPrimary() { return colorPrimary; }
        public String getColorAccent() { return colorAccent; }
        public String getTextColorSecondary() { return textColorSecondary; }
    }

    public static class DrawerStyleBean {
        private String itemTextColor;
        private String itemIconTint;

        public String getItemTextColor() { return itemTextColor; }
        public void setItemTextColor(String itemTextColor) { this.itemTextColor = itemTextColor; }
        public String getItemIconTint() { return itemIconTint; }
        public void setItemIconTint(String itemIconTint) { this.itemIconTint = itemIconTint; }
    }
}
