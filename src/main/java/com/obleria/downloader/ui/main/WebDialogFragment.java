/*
 * Shows a dialog that cannot be cancelled, holding a WebView that loads a URL passed in the
 * fragment arguments. When a finished page matches that URL, it waits mIntervalTime ms, then runs
 * a script that sends the page's whole html through the "java_obj" bridge. InJavaScriptLocalObj
 * passes the html to the IHtmlListener, clears the listener and closes the dialog. Because the
 * listener is cleared first, onDismiss calls IHtmlListener.dismiss only when the dialog closes
 * without delivering html, for example through the exit confirmation.
 */
package com.obleria.downloader.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.base.kit.util.log.AppLogger;
import lib.core.common.init.AppInitializer;
import app.platform.SocialPlatform;
import com.insapp.core.util.WebSettingsHelper;

import com.obleria.downloader.InsApplication;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.kstake.downloader.R;

import java.util.Map;
import java.util.Set;

public class WebDialogFragment extends BaseDialogFragment {

    /**
     * Tag passed to dialogShow when the fragment is added.
     */
    private static final String WEB_DIALOG = "web_dialog";

    private static final String KEY_INTENT_URL = "key_intent_url";
    private ProgressBar mProgressBar;
    private IHtmlListener mHtmlListener;
    private WebView mWebView;
    private ViewGroup mLoadingLayout;
    /**
     * Holds the URL actually loaded, after the protocol rewrite in initView. onPageFinished and
     * the one-time retry read it, and getSource sets it to null after a snapshot.
     */
    private String mWebUrl;
    //延时加载时间间隔
    public static long mIntervalTime = 1000;
    /**
     * Set after the first network error, so each fragment instance reloads at most once.
     */
    private boolean mRetryToast=false;

    /**
     * Posting on mLoadingLayout delays the snapshot so scripts on the page can finish changing the
     * DOM. Every qualifying onPageFinished schedules its own run.
     */
    private void getWholeHtml() {
        //网页加载好之后继续时间间隔
        mLoadingLayout.postDelayed(() -> {
            // evaluateJavascript exists from KITKAT; older versions run the same script as a
            // javascript: URL. The result callback is null because the html arrives through the
            // bridge instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("javascript:window.java_obj.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
            } else {
                mWebView.loadUrl("javascript:window.java_obj.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }, mIntervalTime);
    }

    /**
     * Turns off normal cancelling, so the back key and outside touches reach the confirmation in
     * showExit instead of closing the dialog silently.
     */
    private void initDialog() {
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Acts only on ACTION_UP. While the loading layout shows it asks to stop; otherwise it
        // steps back in WebView history. Returning false leaves the key to the dialog, which does
        // not cancel.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                        showExit();
                        return true;
                    } else if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
            }
            return false;
        });
        getDialog().getWindow().getDecorView().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch counts as inside with a margin of 10 px on three sides and 20 px below
                // mRootView. With a 600×800 root, a touch at x=615 is outside and opens the
                // confirmation. Every touch is consumed.
                if (!(event.getX() >= -10 && event.getY() >= -10 && event.getX() < (mRootView.getWidth() + 10)
                        && event.getY() < (mRootView.getHeight() + 20))) {
                    showExit();
                }
            }
            return true;
        });
    }

    /**
     * Appends one "name：value" line per header, using a full-width colon; a null map appends
     * nothing.
     */
    private void reBuilder(StringBuilder builder,Map<String, String> requestHeaders) {
        if (requestHeaders != null) {
            Set<String> strings = requestHeaders.keySet();
            for (String name : strings) {
                builder.append(name+"："+requestHeaders.get(name)+"\n");
            }
        }
    }

    /**
     * The URL goes into the arguments bundle, but the listener is only kept in a field, so a
     * fragment recreated from its arguments has no listener.
     */
    public static WebDialogFragment show(Context context, String url, IHtmlListener listener) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INTENT_URL, url);
        fragment.setArguments(bundle);
        fragment.setHtmlListener(listener);
        dialogShow(context, fragment, WEB_DIALOG);
        return fragment;
    }

    /**
     * Confirming closes the dialog without a snapshot, so onDismiss still calls the listener's
     * dismiss; cancelling leaves everything as it was.
     */
    private void showExit() {
        InsApplication.getInsApplication().showConfirmDialog(getActivity(), R.string.text_confirm_stop_download, new DialogCallback() {
            @Override
            public void onConfirm(Object content) {
                WebDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public int getInflateResource() {
        return R.layout.web_fragment;
    }

    @Override
    public void initView() {
        mProgressBar = (ProgressBar) findView(R.id.pb_progress);
        mWebView = (WebView) findView(R.id.web_view);
        mWebView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoadingLayout = (ViewGroup) findView(R.id.fl_loading);
        WebSettings webSettings = mWebView.getSettings();
        WebSettingsHelper.apply(webSettings);
        // The name "java_obj" must match window.java_obj in the script built by getWholeHtml.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SocialPlatform appSource= SocialPlatform.fromUrl(url);
                // A snapshot is taken when the finished URL equals mWebUrl, or belongs to either
                // of two SocialPlatform values, or ends with the same text after its last dot. For
                // example, ".../v/a.html" and ".../p/b.html" match on ".html". Once mWebUrl is
                // null, only the platform check can still match.
                if (url.equals(mWebUrl)||appSource== SocialPlatform.KUAISHOU
                        ||appSource== SocialPlatform.SNACKVIDEO|| (!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(mWebUrl)&&url.contains(".")&&mWebUrl.contains(".")
                        && url.substring(url.lastIndexOf(".")).equals(mWebUrl.substring(mWebUrl.lastIndexOf("."))))
                ){
                    getWholeHtml();
                }
                AppLogger.tag("InsDownload").e("WebDialogFragment onPageFinished:" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLogger.tag("InsDownload").e("WebDialogFragment onPageStarted:" + url);
                // Each new navigation shows the loading layout again, so the back key asks before
                // stopping.
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base class handles the SSL error; this override only adds a log line.
                super.onReceivedSslError(view, handler, error);
                AppLogger.tag("InsDownload").e("onReceivedSslError errorCode" + error.getPrimaryError()+error.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLogger.tag("InsDownload").e("onReceivedError errorCode" + errorCode+" description:"+description+" failingUrl:"+failingUrl);
                // The page is loaded once more on the first such error; a lasting error stays.
                if(errorCode< WebViewClient.ERROR_UNKNOWN){
                    if(!mRetryToast){
                        view.loadUrl(mWebUrl);
                        mRetryToast=true;
                        AppInitializer.getInstance().showToast(R.string.tip_query_fail);
                    }
                }
            }


            // Only logs the status, reason phrase and response headers; HTTP errors do not trigger
            // the retry.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                StringBuilder builder=new StringBuilder("onReceivedHttpError code:"+errorResponse.getStatusCode());
                builder.append(" ReasonPhrase:"+errorResponse.getReasonPhrase());
                reBuilder(builder,errorResponse.getResponseHeaders());
                AppLogger.tag("InsDownload").e("onReceivedHttpError"+builder.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                StringBuilder builder=new StringBuilder("WebDialogFragment shouldOverrideUrlLoading:");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.append(request.getUrl());
                    builder.append("\n");
                    builder.append(request.getMethod());
                    builder.append("\n");
                    reBuilder(builder,request.getRequestHeaders());
                }
                AppLogger.tag("InsDownload").e(builder.toString());
                // Returning true means the WebView does not load the requested URL itself; it
                // reloads the current page instead. Otherwise the default handling lets the
                // navigation proceed.
                if(view.getHitTestResult()==null){
                    //重定向的情况
                    view.reload();
                    AppLogger.tag("InsDownload").e("WebDialogFragment shouldOverrideUrlLoading:reload");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        mWebUrl = getArguments().getString(KEY_INTENT_URL);
        SocialPlatform appSource= SocialPlatform.fromUrl(mWebUrl);
        if(appSource!=null&&appSource==SocialPlatform.KUAISHOU){
            //强制使用过时协议
            mWebUrl=mWebUrl.replace("https","http");
        }
        mWebView.loadUrl(mWebUrl);
        mLoadingLayout.setVisibility(View.VISIBLE);
        AppLogger.tag("InsDownload").e("mWebUrl:" + mWebUrl);
        // Called after loadUrl, so the dialog reads the loading layout as visible from the start.
        initDialog();
    }

    /**
     * When html was delivered, getSource has already cleared the listener, so dismiss reaches only
     * listeners that got nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mHtmlListener != null) {
            mHtmlListener.dismiss();
            // A snapshot still pending on the bridge then delivers nothing.
            mHtmlListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed together with its view.
        mWebView.destroy();
    }

    public void setHtmlListener(IHtmlListener mHtmlListener) {
        this.mHtmlListener = mHtmlListener;
    }

    /**
     * receiveHtml is called at most once per listener, and dismiss is called only when the dialog
     * closes without html.
     */
    public interface IHtmlListener {
        void dismiss();

        void receiveHtml(String html);
    }

    public final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void getSource(String html) {
            if (mHtmlListener != null) {
                mHtmlListener.receiveHtml(html);
            }
            mHtmlListener = null;
            mWebUrl = null;
            WebDialogFragment.this.dismissAllowingStateLoss();
        }
    }

}
