/*
 * Mirrors the loading calls of a WebView: by URL, with extra request headers, from inline data
 * with or without a base URL, as a POST body, plus reload and stop.
 */
package net.elrenix.core.webcore;

import java.util.Map;

/** Loads content into a page's web view. */
public interface IUrlLoader {
    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> headers);

    void reload();

    void stopLoading();

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void postUrl(String url, byte[] params);
}
