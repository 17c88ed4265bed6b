/*
 * Shows a URL, passed in the "url" extra, in a full-screen WebView with a loading layout. Before
 * loading, it applies shared WebSettings and sets a fixed cookie for that URL. Page start and
 * finish are logged, and a navigation with no hit-test result reloads the current page instead.
 * The Back key opens an ExitDialog: cancelling moves back in WebView history or closes when there
 * is none, and confirming closes.
 */
package com.obleria.downloader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.kit.util.log.AppLogger;
import com.insapp.core.util.WebSettingsHelper;

import com.syrovio.framework.view.activity.BaseActivity;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.obleria.downloader.widget.ExitDialog;
import com.kstake.downloader.R;

public class WebActivity extends BaseActivity {
    private WebView mWebView;
    private ViewGroup mLoadingLayout;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity Context, such as the
     * application.
     */
    public static void launch(Context activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        String url = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.web_view);
        mLoadingLayout = findViewById(R.id.fl_loading);
        WebSettings settings = mWebView.getSettings();
        WebSettingsHelper.apply(settings);
        // Cookie handling is set up and synced before loadUrl, so the first request to the URL
        // already carries the cookie.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "name=xxx;age=18");
        CookieSyncManager.getInstance().sync();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLogger.tag("InsDownload").e("WebDialogFragment onPageFinished:" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLogger.tag("InsDownload").e("WebDialogFragment onPageStarted:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // A null hit-test result makes the page reload, and returning true stops the
                // WebView from loading the requested URL itself. Any other result falls back to
                // the default handling.
                if (hitTestResult == null) {
                    view.reload();
                    AppLogger.tag("InsDownload").e("WebDialogFragment shouldOverrideUrlLoading:reload");
                    return true;
                } else {
                    AppLogger.tag("InsDownload").e("WebDialogFragment shouldOverrideUrlLoading:" + mWebView.getUrl());
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLogger.tag("InsDownload").e("WebDialogFragment onKeyDown:" + mWebView.getUrl());
            // Back is always consumed here, so only the dialog's callbacks can go back or close
            // the activity.
            ExitDialog.show(this, 1, new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancel() {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onConfirm(Object data) {
                    finish();
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
