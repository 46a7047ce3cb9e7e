/*
 * Declares what a web page fragment exposes to the rest of the app. Lifecycle calls are forwarded
 * to it. It gives access to its WebView, URL loader, indicator and settings. It takes hooks for a
 * long-press menu and for web callbacks. Key events go through onFragmentKeyDown, and a ViewPager
 * can be attached and read back.
 */
package net.elrenix.core.ui.fragment;

import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import net.elrenix.core.webcore.IUrlLoader;
import net.elrenix.core.webcore.WebIndicator;
import net.elrenix.core.webcore.WebPageSettings;
import net.elrenix.core.webcore.OpenPageWays;

@Keep
public interface IFusionPage {
    void onPause();

    void onResume();

    void onDestroyView();

    void toCleanWebCache();

    WebView getWebView();

    /**
     * a interface of menu(item create and click)
     */
    void setMenuInterface(WebViewMenuSupport.Interface menuInterface);

    boolean onFragmentKeyDown(int keyCode, KeyEvent event);

    /**
     * a interface of web callback
     */
    void setWebInterface(WebInterface webInterface);

    void setViewPager(ViewPager viewPager);

    String getUrl();

    IUrlLoader getUrlLoader();

    ViewPager getViewPager();

    OpenPageWays.OpenPageWay getOpenOtherPageWays(int type);

    WebIndicator getWebIndicator();

    WebPageSettings getSettings();
}
