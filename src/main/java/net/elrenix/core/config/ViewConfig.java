/*
 * Models a page layout as one optional bean per widget: toolbar, drawer, view pager with its
 * pages, floating button and web view. A section absent from the file stays null. The list fields
 * of a constructed section start as empty lists, though their setters can still store null.
 * Booleans default to false and ints to 0 when not set, so every feature is off unless enabled.
 * Fields without setters change only through direct field access.
 */
package net.elrenix.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's view.json. The editor sets some fields by name through reflection, so the field names
 * are part of the file format.
 */
public class ViewConfig {
    private ToolbarBean toolbar;
    private DrawerBean drawer;
    private ViewPagerBean viewPager;
    private FabBean fab;
    private WebViewBean webView;

    public ToolbarBean getToolbar() { return toolbar; }
    public void setToolbar(ToolbarBean toolbar) { this.toolbar = toolbar; }
    public DrawerBean getDrawer() { return drawer; }
    public ViewPagerBean getViewPager() { return viewPager; }
    public FabBean getFab() { return fab; }
    public WebViewBean getWebView() { return webView; }

    public static class ToolbarBean {
        private boolean enabled;
        /**
         * Stored as a number with 0 as the default; no range is checked here.
         */
        private int style;
        private boolean autoHide;
        private boolean homeButtonEnabled;
        private boolean searchEnabled;
        private String title;
        private String subTitle;
        /**
         * Initialized so a toolbar built by its constructor returns an empty list rather than null
         * when it has no menus.
         */
        private List<MenusBean> menus = new ArrayList<>();

        public boolean isEnabled() { return enabled; }
        public boolean isAutoHide() { return autoHide; }
        public boolean isHomeButtonEnabled() { return homeButtonEnabled; }
        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public int getStyle() { return style; }
        public void setStyle(int style) { this.style = style; }
        public List<MenusBean> getMenus() { return menus; }
        public void setMenus(List<MenusBean> menus) { this.menus = menus; }

        public static class MenusBean {
            private String title;
            private String icon;
            /**
             * An int code, 0 when absent; titles and icons may each be null independently.
             */
            private int type;

            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getIcon() { return icon; }
            public void setIcon(String icon) { this.icon = icon; }
            public int getType() { return type; }
            public void setType(int type) { this.type = type; }
        }
    }

    public static class DrawerBean {
        private boolean enabled;
        private boolean wallpaperEnabled;
        private boolean avatarEnabled;
        private String headerMainText;
        private String headerSecondaryText;
        /**
         * Entries come in groups: each inner list is one group, in order, so [[a, b], [c]] is two
         * groups holding three entries.
         */
        private List<List<ListBean>> list = new ArrayList<>();

        public boolean isEnabled() { return enabled; }
        public boolean isWallpaperEnabled() { return wallpaperEnabled; }
        public boolean isAvatarEnabled() { return avatarEnabled; }
        public String getHeaderMainText() { return headerMainText; }
        public String getHeaderSecondaryText() { return headerSecondaryText; }
        public List<List<ListBean>> getList() { return list; }
        public void setList(List<List<ListBean>> list) { this.list = list; }

        public static class ListBean {
            private String title;
            private String icon;
            private int type;

            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getIcon() { return icon; }
            public void setIcon(String icon) { this.icon = icon; }
            public int getType() { return type; }
            public void setType(int type) { this.type = type; }
        }
    }

    public static class ViewPagerBean {
        private int indStyle;
        private int indGravity;
        /**
         * An int, so an omitted value reads 0; nothing here checks its range.
         */
        private int offscreenPageLimit;
        /**
         * False when the file leaves it out.
         */
        private boolean userInputEnabled;
        private int transformer;
        /**
         * Order of this list is the order of the pages; a constructed bean starts with none.
         */
        private List<PagesBean> pages = new ArrayList<>();

        public int getIndStyle() { return indStyle; }
        public int getIndGravity() { return indGravity; }
        public int getOffscreenPageLimit() { return offscreenPageLimit; }
        public void setOffscreenPageLimit(int offscreenPageLimit) { this.offscreenPageLimit = offscreenPageLimit; }
        public boolean isUserInputEnabled() { return userInputEnabled; }
        public void setUserInputEnabled(boolean userInputEnabled) { this.userInputEnabled = userInputEnabled; }
        public int getTransformer() { return transformer; }
        public List<PagesBean> getPages() { return pages; }

        /** Compared by identity: the editor tells a new page from an edited one with indexOf. */
        public static class PagesBean {
            /**
             * Each string may be null on its own; the setters let the editor change a page in
             * place without making a new object.
             */
            private String url;
            private String indTitle;
            private String indIcon;

            public String getUrl() { return url; }
            public void setUrl(String url) { this.url = url; }
            public String getIndTitle() { return indTitle; }
            public void setIndTitle(String indTitle) { this.indTitle = indTitle; }
            public String getIndIcon() { return indIcon; }
            public void setIndIcon(String indIcon) { this.indIcon = indIcon; }
        }
    }

    public static class FabBean {
        private boolean enabled;
        /**
         * Null until set, and enabled is false by default, so the button stays off unless both are
         * filled.
         */
        private String src;

        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public String getSrc() { return src; }
        public void setSrc(String src) { this.src = src; }
    }

    public static class WebViewBean {
        /**
         * An int code like openOtherPageWays, 0 when absent and not range-checked here.
         */
        private int darkMode;
        private int openOtherPageWays;
        private boolean colorMode;
        /**
         * Null when the file gives no user agent.
         */
        private String userAgent;
        private boolean pcMode;
        /**
         * False unless the file turns it on.
         */
        private boolean javaScriptEnabled;

        public int getDarkMode() { return darkMode; }
        public void setDarkMode(int darkMode) { this.darkMode = darkMode; }
        public int getOpenOtherPageWays() { return openOtherPageWays; }
        public void setOpenOtherPageWays(int openOtherPageWays) { this.openOtherPageWays = openOtherPageWays; }
        public boolean isColorMode() { return colorMode; }
        public String getUserAgent() { return userAgent; }
        public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
        public boolean isPcMode() { return pcMode; }
        public boolean isJavaScriptEnabled() { return javaScriptEnabled; }
    }
}
