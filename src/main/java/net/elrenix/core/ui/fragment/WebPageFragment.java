/*
 * Builds a web page screen from its arguments: onCreate resolves the URL and reads view.json and
 * control.json from the page directory, and onCreateView stacks a progress strip over a WebView,
 * applies the settings and starts the load. PageClient then handles each page: at every step it
 * first offers the event to the WebInterface, if one is set, and after a page finishes it injects
 * the script of every matching control rule. Links with non-web schemes go to other apps, directly
 * or after asking, as view.json decides. Most other methods reach the WebView and its helpers, so
 * they need the view to exist, between onCreateView and onDestroyView.
 */
package net.elrenix.core.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.config.WebControlBean;
import net.elrenix.core.util.FileUtil;
import net.elrenix.core.webcore.IUrlLoader;
import net.elrenix.core.webcore.OpenPageWays;
import net.elrenix.core.webcore.WebIndicator;
import net.elrenix.core.webcore.WebPageSettings;

/**
 * One web page of a running project page: its URL (relative URLs are files of the project), the
 * web settings of view.json, the control.json rules of the host it shows, the long-press menu and
 * the WebInterface callbacks.
 */
public class WebPageFragment extends ResultCallbackFragment implements IFusionPage {
    private static final String ARG_URL = "url", ARG_PAGE_DIR = "page_dir";
    private WebView webView;
    private WebIndicator webIndicator;
    private WebPageSettings settings;
    private WebViewMenuSupport menuSupport;
    private WebInterface webInterface;
    private ViewPager viewPager;
    private ViewConfig.WebViewBean webConfig;
    /**
     * Created with the fragment, so it exists before onCreate fills it and before any page
     * finishes.
     */
    private final WebControlState controlState = new WebControlState();
    /**
     * The resolved start URL; getUrl falls back to it until the WebView reports its own.
     */
    private String url;

    /**
     * The directory travels as its absolute path and is turned back into a File in onCreate.
     */
    public static WebPageFragment newInstance(String url, File pageDir) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_PAGE_DIR, pageDir.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    /** A URL with no scheme names a file of the project (the page dir's grandparent). */
    static String resolveUrl(String url, File pageDir) {
        // A null or empty URL gives a blank page rather than an error.
        if (url == null || url.isEmpty()) return "about:blank";
        // Anything Uri finds a scheme in, such as http:, file: or javascript:, is used as given.
        if (Uri.parse(url).getScheme() != null) return url;
        return Uri.fromFile(new File(pageDir.getParentFile().getParentFile(), url)).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was not made through newInstance.
        File pageDir = new File(requireArguments().getString(ARG_PAGE_DIR));
        url = resolveUrl(requireArguments().getString(ARG_URL), pageDir);
        Gson gson = new Gson();
        try {
            // Only the webView object of view.json is read. On any failure webConfig stays null,
            // and the dark mode and link handling code below checks for null before reading it.
            webConfig = gson.fromJson(gson.fromJson(FileUtil.read(new File(pageDir, "view.json")), JsonObject.class).get("webView"), ViewConfig.WebViewBean.class);
        } catch (Exception ignored) {
        }
        try {
            // A missing file, bad JSON or a literal null all end in an empty rule list, never
            // null.
            WebControlBean[] controls = gson.fromJson(FileUtil.read(new File(pageDir, "control.json")), WebControlBean[].class);
            controlState.setControls(controls == null ? Collections.emptyList() : Arrays.asList(controls));
        } catch (Exception e) {
            controlState.setControls(Collections.emptyList());
        }
        controlState.setEnabled(true);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        webIndicator = new WebIndicator(requireContext());
        // The strip is 3 dp tall, truncated to whole pixels: at density 2.625 that is 7.875, so 7
        // px.
        root.addView(webIndicator, ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density));
        webView = new WebView(requireContext());
        root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        settings = new WebPageSettings(webView, webConfig);
        // Force dark is set through WebSettings only from API 29 on.
        if (webConfig != null && Build.VERSION.SDK_INT >= 29) {
            int[] modes = {WebSettings.FORCE_DARK_OFF, WebSettings.FORCE_DARK_AUTO, WebSettings.FORCE_DARK_ON};
            // darkMode is clamped to 0..2 and used as an index: 0 off, 1 auto, 2 on; -1 becomes
            // off and 5 becomes on.
            settings.getWebSettings().setForceDark(modes[Math.min(Math.max(webConfig.getDarkMode(), 0), 2)]);
        }
        menuSupport = new WebViewMenuSupport(this, webView);
        // Touch and long click both go to the same menu support object, which handles the
        // long-press menu.
        webView.setOnTouchListener(menuSupport.getTouchListener());
        webView.setOnLongClickListener(menuSupport.getLongClickListener());
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webIndicator.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webInterface != null) webInterface.onReceivedTitle(view, title);
            }
        });
        // The load starts only after both clients are set, so the first page's events reach
        // PageClient and the progress strip.
        webView.loadUrl(url);
        return root;
    }

    /** The script that hides the rule's selectors, then the rule's own script. */
    static String controlScript(WebControlBean control) {
        StringBuilder js = new StringBuilder();
        if (control.getRemoves() != null && !control.getRemoves().trim().isEmpty()) {
            js.append("(function(){var s=document.createElement('style');s.innerHTML=")
                    .append(new Gson().toJson(control.getRemoves() + "{display:none !important}"))
                    .append(";(document.head||document.documentElement).appendChild(s);})();");
        }
        // The rule's own script follows the style code raw, in the same evaluation.
        if (control.getScript() != null) js.append(control.getScript());
        return js.toString();
    }

    /** A rule applies to its host and its sub domains; a rule with no host applies to every page. */
    static boolean matches(WebControlBean control, String url) {
        String ruleHost = control.getHost() == null ? "" : control.getHost().trim();
        String host = Uri.parse(url).getHost();
        // Example: rule host a.b matches a.b and x.a.b but not xa.b, since a suffix match needs
        // the leading dot. A URL without a host matches only rules without a host, and the
        // comparison is case-sensitive.
        return ruleHost.isEmpty() || host != null && (host.equals(ruleHost) || host.endsWith("." + ruleHost));
    }

    /**
     * Forwards page events to webInterface when one is set, and adds the control rules and the
     * link policy of its own.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webInterface != null) webInterface.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Rules run after every finished load, reloads and each navigation included, so a
            // rule's script may run on the same document more than once.
            if (controlState.isEnabled()) {
                for (WebControlBean control : controlState.getControls()) {
                    // Each matching rule is evaluated on its own, with no result callback, in
                    // control.json order.
                    if (matches(control, url)) view.evaluateJavascript(controlScript(control), null);
                }
            }
            // The listener hears of the finish after the rule scripts are queued.
            if (webInterface != null) webInterface.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (webInterface != null) webInterface.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A null response lets the WebView fetch the request itself.
            return webInterface != null ? webInterface.shouldInterceptRequest(view, request) : null;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // webInterface returns true when it has dealt with the error; otherwise the default
            // WebViewClient handling runs, which cancels the load.
            if (webInterface == null || !webInterface.onReceivedSslError(view, handler, error)) super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // webInterface gets the URL first; true means it took it and the WebView does nothing
            // more.
            if (webInterface != null && webInterface.onUrlLoad(view, url)) return true;
            String scheme = Uri.parse(url).getScheme();
            // Schemes starting with http (so http and https), file, about, and URLs with no scheme
            // stay in the WebView.
            if (scheme == null || scheme.startsWith("http") || scheme.equals("file") || scheme.equals("about")) return false;
            // Any other scheme is never loaded in the page, and true is returned whatever way is
            // chosen; without a web config the type passed is 0. A way other than DIRECT or ASK
            // leaves the link unopened.
            OpenPageWays.OpenPageWay way = getOpenOtherPageWays(webConfig == null ? 0 : webConfig.getOpenOtherPageWays());
            if (way == OpenPageWays.OpenPageWay.DIRECT) openOtherApp(url);
            else if (way == OpenPageWays.OpenPageWay.ASK) new AlertDialog.Builder(requireContext()).setMessage(url)
                    .setPositiveButton(android.R.string.ok, (d, w) -> openOtherApp(url))
                    .setNegativeButton(android.R.string.cancel, null).show();
            return true;
        }
    }

    private void openOtherApp(String url) {
        try {
            // When no app handles the URL the exception is swallowed, so the tap simply does
            // nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a fragment whose view is gone but which still gets lifecycle
        // calls.
        if (webView != null) webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view and the field cleared, so later calls see null.
        if (webView != null) webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void toCleanWebCache() {
        // true also deletes the disk cache files, not only memory.
        if (webView != null) webView.clearCache(true);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setMenuInterface(WebViewMenuSupport.Interface menuInterface) {
        // menuSupport is created in onCreateView, so this needs the view to have been built.
        menuSupport.setMenuInterface(menuInterface);
    }

    /** Back goes back in the page's history while it has one. */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // false leaves the key to the caller when there is no page history to go back through.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setWebInterface(WebInterface webInterface) {
        this.webInterface = webInterface;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public String getUrl() {
        // Before the WebView reports a URL, and after the view is gone, the resolved start URL is
        // returned.
        return webView != null && webView.getUrl() != null ? webView.getUrl() : url;
    }

    @Override
    public IUrlLoader getUrlLoader() {
        // Each method reads the webView field when it is called, not when the loader is created.
        return new IUrlLoader() {
            public void loadUrl(String url) { webView.loadUrl(url); }
            public void loadUrl(String url, Map<String, String> headers) { webView.loadUrl(url, headers); }
            public void reload() { webView.reload(); }
            public void stopLoading() { webView.stopLoading(); }
            public void loadData(String data, String mimeType, String encoding) { webView.loadData(data, mimeType, encoding); }
            public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
                webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            }
            public void postUrl(String url, byte[] params) { webView.postUrl(url, params); }
        };
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public OpenPageWays.OpenPageWay getOpenOtherPageWays(int type) {
        return OpenPageWays.get(type);
    }

    @Override
    public WebIndicator getWebIndicator() {
        return webIndicator;
    }

    @Override
    public WebPageSettings getSettings() {
        return settings;
    }
}
