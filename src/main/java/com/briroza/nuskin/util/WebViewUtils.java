package com.briroza.nuskin.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 设置
 */
public class WebViewUtils {

    /**
     * Turns on what web pages (the shop) need: JavaScript, DOM storage, caching, fitting the page
     * to the screen and zoom without the on-screen buttons. The WebViewClient is left as the caller
     * set it.
     */
    public static void init(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_DEFAULT uses the cache as the HTTP headers allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        // Together with overview mode, the page is laid out at its viewport width and zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom only, no buttons.
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        // Replaces any chrome client set before this call.
        webView.setWebChromeClient(new WebChromeClient());
    }
}
