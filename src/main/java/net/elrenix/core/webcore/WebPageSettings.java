/*
 * Applies a page's web view settings once, in the constructor, and keeps the WebSettings for later
 * changes. DOM storage and file access are always turned on, while JavaScript and the user agent
 * follow the config.
 */
package net.elrenix.core.webcore;

import android.webkit.WebSettings;
import android.webkit.WebView;

import net.elrenix.core.config.ViewConfig;

/** A page's web settings, set from the page's webView section of view.json. */
public class WebPageSettings {
    static final String PC_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    private final WebSettings webSettings;

    public WebPageSettings(WebView webView, ViewConfig.WebViewBean config) {
        webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Without a config, JavaScript stays at the WebView default and the user agent is left
        // untouched.
        if (config == null) return;
        webSettings.setJavaScriptEnabled(config.isJavaScriptEnabled());
        // PC mode wins over a custom user agent, and an empty custom agent keeps the default.
        if (config.isPcMode()) webSettings.setUserAgentString(PC_USER_AGENT);
        else if (config.getUserAgent() != null && !config.getUserAgent().isEmpty())
            webSettings.setUserAgentString(config.getUserAgent());
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }
}
