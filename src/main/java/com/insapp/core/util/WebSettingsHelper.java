package com.insapp.core.util;

import android.webkit.WebSettings;

/**
 * The app's WebView settings: JavaScript and DOM storage on, pages fit the view, zoom without
 * on-screen controls, mixed content allowed for media pages.
 */
public class WebSettingsHelper {

    private WebSettingsHelper() {
    }

    public static void apply(WebSettings settings) {
        if (settings == null) {
            return;
        }
        // All settings are applied on each call. A null settings object is ignored.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport plus overview mode scales pages to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        // Media on a page may start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // This allows an https page to load some http content.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
