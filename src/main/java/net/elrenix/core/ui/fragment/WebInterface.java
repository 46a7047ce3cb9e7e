/*
 * Callbacks a web page passes to its host while loading: page start and finish, title, each loaded
 * resource, request interception, URL loading and SSL errors. The caller acts on the values
 * returned by shouldInterceptRequest and the two boolean methods.
 */
package net.elrenix.core.ui.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Keep;

@Keep
public interface WebInterface{
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedTitle(WebView view, String title);

    void onLoadResource(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    boolean onUrlLoad(WebView view, String url);

    boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
