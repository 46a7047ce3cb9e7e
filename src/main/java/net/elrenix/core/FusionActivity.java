/*
 * Builds a runnable page at run time from two JSON sources. onCreate reads the page's view.json,
 * reads the theme through StorageLoader and resolves three colors. It then sets up the toolbar,
 * pages, drawer and FAB in that order, and finally runs main.lua if present. The colors and parsed
 * configs are fields that every setup method reads, so they must be set first. All user events go
 * through callLua, which does nothing until a script has been loaded.
 */
package net.elrenix.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elrenix.core.config.ThemeConfig;
import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.loader.IconLoader;
import net.elrenix.core.loader.StorageLoader;
import net.elrenix.core.ui.ViewShader;
import net.elrenix.core.ui.adapter.DrawerListAdapter;
import net.elrenix.core.ui.fragment.IFusionPage;
import net.elrenix.core.ui.fragment.WebPageFragment;
import net.elrenix.core.ui.indicator.IndicatorController;
import net.elrenix.core.ui.transformer.PageTransformerFactory;
import net.elrenix.core.ui.view.ExtendViewPager;
import net.elrenix.core.util.FileUtil;
import net.elrenix.project.ProjectPageInfo;
import net.elrenix.ui.adapter.PageFragmentAdapter;

/**
 * Runs a page of a project as its view.json and the project's theme describe it: the toolbar with
 * its menus, the web pages of the view pager with their tab indicator, the drawer and the FAB; then
 * the page's main.lua, whose global functions onOptionsItemSelected(item),
 * onDrawerItemClick(title, group, position) and onFabClick(view) receive the clicks.
 */
public class FusionActivity extends AppCompatActivity {
    /**
     * Both extras are required; getIntent(Context, String, String) fills them.
     */
    private static final String EXTRA_PROJECT_DIR = "project_dir", EXTRA_PAGE_NAME = "page_name";
    private ViewConfig viewConfig;
    private ThemeConfig theme;
    private StorageLoader loader;
    private LuaSupport luaSupport;
    private DrawerLayout drawerLayout;
    private ExtendViewPager viewPager;
    private final List<Fragment> pages = new ArrayList<>();
    /**
     * Resolved once in onCreate before any view is set up; each setup step reads them.
     */
    private int primaryColor, accentColor, titleColor;

    public static Intent getIntent(Context context, String projectDir, String pageName) {
        return new Intent(context, FusionActivity.class).putExtra(EXTRA_PROJECT_DIR, projectDir).putExtra(EXTRA_PAGE_NAME, pageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String projectDir = getIntent().getStringExtra(EXTRA_PROJECT_DIR);
        ProjectPageInfo page = new ProjectPageInfo(new File(projectDir), getIntent().getStringExtra(EXTRA_PAGE_NAME));
        Gson gson = new Gson();
        try {
            // Any failure to read or parse view.json shows a toast and closes the page; the return
            // keeps later steps from running without a config.
            viewConfig = gson.fromJson(FileUtil.read(page.getViewConfigJsonFile()), ViewConfig.class);
        } catch (Exception e) {
            Toast.makeText(this, R.string.prompt_page_not_available, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loader = new StorageLoader(this, projectDir, page.getPageName());
        theme = gson.fromJson(loader.getThemeString(), ThemeConfig.class);
        // Each color falls back when the theme leaves it out or gives an unparsable string:
        // "#FF0000" parses, while null or "blue-ish" yields the fallback.
        primaryColor = color(theme.getColors() == null ? null : theme.getColors().getColorPrimary(), 0xff3f51b5);
        accentColor = color(theme.getColors() == null ? null : theme.getColors().getColorAccent(), 0xffff4081);
        titleColor = color(theme.getToolbarStyle() == null ? null : theme.getToolbarStyle().getToolbarTitleColor(), Color.WHITE);
        // The status bar changes only when a dark color is given; an unparsable one uses the
        // primary color.
        if (theme.getColors() != null && theme.getColors().getColorPrimaryDark() != null)
            getWindow().setStatusBarColor(color(theme.getColors().getColorPrimaryDark(), primaryColor));
        setContentView(R.layout.activity_fusion);
        // Found before setupToolbar, because the navigation button opens this drawer.
        drawerLayout = findViewById(R.id.drawer_layout);
        setupToolbar();
        setupPages(page.getDir());
        setupDrawer();
        setupFab();
        // main.lua is optional; without it luaSupport stays null and every callLua returns at
        // once.
        if (page.getMainLuaFile().exists()) {
            luaSupport = new LuaSupport(this);
            // The script runs last, after every view has been set up.
            luaSupport.initialize();
            luaSupport.configure(page.getDir().getAbsolutePath());
            try {
                luaSupport.doFile(page.getMainLuaFile().getAbsolutePath());
            } catch (RuntimeException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static int color(String value, int fallback) {
        try {
            // Color.parseColor throws for null as well as for a bad string, and both become the
            // fallback.
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A fixed icon: the project's own (images/private_app/&lt;name&gt;) or the bundled one. */
    private Drawable fixedIcon(String name) {
        File file = loader.getImageFile("private_app" + File.separator + name);
        // createFromPath gives null for a file it cannot decode, which also falls back to the
        // bundled icon.
        Drawable icon = file.exists() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
        return icon != null ? icon : ContextCompat.getDrawable(this, IconLoader.getInstance().getIconResId(name));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewConfig.ToolbarBean bar = viewConfig.getToolbar();
        // With no toolbar no action bar is set, and onCreateOptionsMenu adds nothing.
        if (bar == null || !bar.isEnabled()) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        setSupportActionBar(toolbar);
        findViewById(R.id.app_bar).setBackgroundColor(primaryColor);
        toolbar.setTitleTextColor(titleColor);
        toolbar.setSubtitleTextColor(titleColor);
        getSupportActionBar().setTitle(bar.getTitle());
        // An empty subtitle becomes null, so no blank subtitle line is shown.
        getSupportActionBar().setSubtitle(bar.getSubTitle() == null || bar.getSubTitle().isEmpty() ? null : bar.getSubTitle());
        // Auto-hide makes the toolbar scroll away with the content and come back on any upward
        // scroll; the cast needs the toolbar's parent to be the AppBarLayout.
        if (bar.isAutoHide()) ((AppBarLayout.LayoutParams) toolbar.getLayoutParams())
                .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        boolean drawer = viewConfig.getDrawer() != null && viewConfig.getDrawer().isEnabled();
        // The drawer wins: when it is enabled, the button shows the menu icon and opens it;
        // otherwise a home button closes the page.
        if (drawer || bar.isHomeButtonEnabled()) {
            toolbar.setNavigationIcon(fixedIcon(drawer ? "menu" : "arrow_left"));
            toolbar.setNavigationOnClickListener(v -> {
                if (drawer) drawerLayout.openDrawer(GravityCompat.START);
                else finish();
            });
        }
        // Set whether or not any menu has an icon, so the overflow matches the other fixed icons.
        toolbar.setOverflowIcon(fixedIcon("more_vert"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // viewConfig is null when onCreate left early, and the menu is skipped then.
        ViewConfig.ToolbarBean bar = viewConfig == null ? null : viewConfig.getToolbar();
        if (bar == null || !bar.isEnabled()) return false;
        for (int i = 0; i < bar.getMenus().size(); i++) {
            ViewConfig.ToolbarBean.MenusBean bean = bar.getMenus().get(i);
            // Item id and order are the index in the menus list, so the third menu reaches Lua
            // with id 2.
            MenuItem item = menu.add(Menu.NONE, i, i, bean.getTitle());
            File icon = loader.getImageFile(String.valueOf(bean.getIcon()));
            // Only type 0 entries with an existing icon file become action icons; the rest stay in
            // the overflow with their title.
            if (bean.getType() == 0 && icon.isFile()) {
                item.setIcon(Drawable.createFromPath(icon.getAbsolutePath()));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        callLua("onOptionsItemSelected", item);
        // Every item counts as handled, whether or not main.lua defines the function.
        return true;
    }

    private void setupPages(File pageDir) {
        viewPager = findViewById(R.id.view_pager);
        ViewConfig.ViewPagerBean config = viewConfig.getViewPager();
        // Without a view pager section the pager gets no adapter and shows nothing.
        if (config == null) return;
        for (ViewConfig.ViewPagerBean.PagesBean bean : config.getPages()) {
            WebPageFragment fragment = WebPageFragment.newInstance(bean.getUrl(), pageDir);
            // Each fragment is given the pager it lives in.
            fragment.setViewPager(viewPager);
            pages.add(fragment);
        }
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), pages));
        // At least 1, so a missing or 0 limit still keeps one neighbouring page.
        viewPager.setOffscreenPageLimit(Math.max(1, config.getOffscreenPageLimit()));
        viewPager.setUserInputEnabled(config.isUserInputEnabled());
        ViewPager.PageTransformer transformer = PageTransformerFactory.create(config.getTransformer());
        if (transformer != null) viewPager.setPageTransformer(false, transformer);
        // A single page needs no tabs, so the indicator stays hidden.
        if (pages.size() < 2) return;
        // indGravity 1 puts the tabs at the bottom; any other value puts them at the top.
        MagicIndicator indicator = findViewById(config.getIndGravity() == 1 ? R.id.bottom_indicator : R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setBackgroundColor(primaryColor);
        IndicatorController controller = new IndicatorController(this, viewPager, config.getPages(), config.getIndStyle());
        ThemeConfig.IndicatorStyleBean style = theme.getIndicatorStyle();
        List<Integer> colors = new ArrayList<>();
        // Each listed color is parsed on its own, and a bad one becomes the title color; an empty
        // or missing list gives just the title color.
        if (style != null && style.getColors() != null) for (String c : style.getColors()) colors.add(color(c, titleColor));
        if (colors.isEmpty()) colors.add(titleColor);
        controller.setColors(colors);
        // The default normal color is the title color with its alpha masked by 0xb3: white
        // 0xffffffff becomes 0xb3ffffff, about 70 percent opaque.
        controller.setNormalColor(color(style == null ? null : style.getNormalColor(), titleColor & 0xb3ffffff));
        controller.setSelectedColor(color(style == null ? null : style.getSelectedColor(), titleColor));
        // Text size changes only when the style gives a positive value.
        if (style != null && style.getTextSize() > 0) controller.setTextSize(style.getTextSize());
        controller.setLoader(loader);
        controller.attachTo(indicator);
        // Bottom tabs get matching bottom padding on the pager, sized to the navigator's height.
        if (config.getIndGravity() == 1) viewPager.setPadding(0, 0, 0, controller.getNavigatorHeight());
        // Last step, after the navigator is attached.
        IndicatorController.bindViewPager(viewPager, indicator);
    }

    private void setupDrawer() {
        ViewConfig.DrawerBean drawer = viewConfig.getDrawer();
        if (drawer == null || !drawer.isEnabled()) {
            // Locked closed, so an edge swipe cannot open the empty drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        ((View) findViewById(R.id.drawer_wallpaper).getParent()).setBackgroundColor(primaryColor);
        ((TextView) findViewById(R.id.drawer_title)).setText(drawer.getHeaderMainText());
        ((TextView) findViewById(R.id.drawer_subtitle)).setText(drawer.getHeaderSecondaryText());
        if (drawer.isWallpaperEnabled()) loader.loadImage(findViewById(R.id.drawer_wallpaper), "private_app" + File.separator + "drawer_wallpaper");
        if (drawer.isAvatarEnabled()) {
            ImageView avatar = findViewById(R.id.drawer_avatar);
            avatar.setVisibility(View.VISIBLE);
            loader.loadImage(avatar, "private_app" + File.separator + "drawer_avatar");
        }
        RecyclerView list = findViewById(R.id.drawer_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        DrawerListAdapter adapter = new DrawerListAdapter(this, drawer.getList(), loader, theme.getDrawerStyle(), new ViewShader(primaryColor, accentColor));
        adapter.setOnDrawerItemClickListener((items, group, position) -> {
            // Lua receives the item's title and the zero-based group and position; the drawer
            // closes whatever the script does.
            callLua("onDrawerItemClick", items.get(group).get(position).getTitle(), group, position);
            drawerLayout.closeDrawers();
        });
        list.setAdapter(adapter);
    }

    private void setupFab() {
        ViewConfig.FabBean config = viewConfig.getFab();
        if (config == null || !config.isEnabled()) return;
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        loader.loadImage(fab, config.getSrc());
        // The view itself is passed to onFabClick.
        fab.setOnClickListener(v -> callLua("onFabClick", v));
    }

    /** Calls the global function of main.lua if it defines one. */
    private void callLua(String name, Object... args) {
        if (luaSupport == null) return;
        // The function name goes first: onDrawerItemClick with ("Home", 0, 2) becomes the array
        // {"onDrawerItemClick", "Home", 0, 2}.
        Object[] all = new Object[args.length + 1];
        all[0] = name;
        System.arraycopy(args, 0, all, 1, args.length);
        try {
            // The chunk reads the name as its first vararg and looks it up with rawget, so _G
            // metamethods are skipped. It then calls the function with the rest via select(2,
            // ...); a missing global is a silent no-op.
            luaSupport.doString("local f = rawget(_G, ...) if f then return f(select(2, ...)) end", all);
        } catch (RuntimeException e) {
            // Errors from the chunk or from the script's function are toasted rather than thrown.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Back closes the drawer, then goes back in the current web page, then leaves. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key closes an open drawer; other keys go on.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return true;
        }
        // The bound check skips an empty pager, whose current item 0 has no page; otherwise the
        // current page gets every key and may consume it.
        if (viewPager != null && viewPager.getCurrentItem() < pages.size()
                && ((IFusionPage) pages.get(viewPager.getCurrentItem())).onFragmentKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
}
