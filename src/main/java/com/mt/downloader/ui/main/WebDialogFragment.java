/*
 * Shows a dialog holding a WebView that loads the URL given to show(), reads the rendered page's
 * HTML and passes it to an IHtmlListener. When a matching page finishes loading, getWholeHtml
 * waits mIntervalTime ms and runs a script that calls the Bridge's getSource with the page markup.
 * getSource parses the markup with Jsoup and, for some URLs, keeps polling through getWholeHtml
 * until the expected video or image elements exist. On success the listener gets the HTML, is
 * cleared so later snapshots are ignored, the WebView is blanked and the dialog closes. Back while
 * loading, or a touch outside the content, asks the user to confirm stopping, and confirming calls
 * the listener's dismiss instead.
 */
package com.mt.downloader.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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

import com.kstake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.platform.SocialPlatform;
import webview.WebSettingsUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import log.Logger;

public class WebDialogFragment extends BaseDialogFragment {

    /**
     * show() stores the URL under this key in the arguments bundle, and initView reads it back.
     */
    private final static String KEY_INTENT_URL = "key_intent_url";
    private static final String WEB_DIALOG = "web_dialog";

    /**
     * receiveData gets the captured HTML at most once, and dismiss is called only when the user
     * confirms stopping.
     */
    public interface IHtmlListener {
        void dismiss();

        void receiveData(String html);
    }

    /**
     * Delay in milliseconds before each snapshot, which also sets the polling interval while
     * getSource waits for elements; being static, it is shared by every instance.
     */
    public static long mIntervalTime = 100;
    /**
     * Set by the first qualifying load error, so later errors neither reload nor toast again.
     */
    private boolean mRetryToast = false;
    private WebView mWebView;
    private ViewGroup mLoadingLayout;
    private ProgressBar mProgressBar;
    private IHtmlListener mHtmlListener;
    private String mWebUrl;

    /**
     * Posting through mLoadingLayout runs the script on the UI thread even when the bridge thread
     * calls this. innerHTML leaves out the html element's own tag, so the script wraps the result
     * in html tags. evaluateJavascript needs KITKAT, and older versions run the same script as a
     * javascript: URL.
     */
    private void getWholeHtml() {
        if (mLoadingLayout != null) {
            mLoadingLayout.postDelayed(() -> {
                if (mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript("javascript:window.java_obj.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
                    } else {
                        mWebView.loadUrl("javascript:window.java_obj.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            }, mIntervalTime);
        }
    }

    @Override
    public int getInflateResource() {
        return R.layout.web_fragment;
    }


    private void initDialog() {
        // With cancel turned off, the dialog closes only through a confirmed showExit or a
        // successful capture.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Matching only ACTION_UP handles each press once, because both the down and the up
            // events reach this listener.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // While the loading layer shows, Back asks for confirmation; otherwise it steps
                // back through page history, and with no history returning false leaves the
                // non-cancelable dialog open.
                if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                    showExit();
                    return true;
                } else {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
            }
            return false;
        });

        getDialog().getWindow().
                getDecorView().
                setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Coordinates are relative to the decor view, with a 10 px margin on the
                        // left, top and right and 20 px at the bottom; for a 600x800 root, a tap
                        // at y=815 counts as inside and y=825 opens the exit prompt.
                        if (!((event.getX() >= -10 && event.getY() >= -10 && event.getX() < (mRootView.getWidth() + 10) && event.getY() < (mRootView.getHeight() + 20)))) {
                            showExit();
                        }
                    }

                    // Returning true consumes every touch on the decor view.
                    return true;
                });

    }

    /**
     * Registered as window.java_obj, so getSource runs on the WebView's JavaScript thread and not
     * the UI thread, which is why the blank page load is posted.
     */
    public final class Bridge {
        @JavascriptInterface
        public void getSource(String html) {
            if (mHtmlListener != null) {
                Document doc = Jsoup.parse(html);
                //检查元素是否存在
                if (mWebUrl.contains("videofk.com")) {
                    // For this host the first anchor with a class attribute must carry an href or
                    // a data-video value; otherwise another snapshot is scheduled.
                    final Element link = doc.selectFirst("a[class]");
                    if (link == null || (TextUtils.isEmpty(link.attr("href")) && TextUtils.isEmpty(link.attr("data-video")))) {
                        getWholeHtml();
                        return;
                    }
                } else if (SocialPlatform.fromUrl(mWebUrl) == SocialPlatform.KUAISHOU) {
                    // For KUAISHOU the three image classes are tried in turn, and the page is
                    // accepted once the video player or any of those images exists.
                    Element video = doc.select("video[id=video-player]").first();
                    ArrayList images = doc.select("img[class=object-fit-cover]");
                    if (images.size() == 0) {
                        images = doc.select("img[class=play-long-image]");
                    }

                    if (images.size() == 0) {
                        images = doc.select("img[class=object-fit-contain]");
                    }

                    if (video == null && images.size() == 0) {
                        getWholeHtml();
                        return;
                    }
                } else if (SocialPlatform.fromUrl(mWebUrl) == SocialPlatform.KWAI) {
                    // For KWAI the first video element must have a non-empty src.
                    final Element link = doc.selectFirst("video");
                    if (link == null || TextUtils.isEmpty(link.attr("src"))) {
                        getWholeHtml();
                        return;
                    }
                }

                // Other URLs are accepted on the first snapshot. Clearing the listener before
                // dismissal makes any snapshot that is already scheduled stop at the null check.
                mHtmlListener.receiveData(html);
                mHtmlListener = null;
                mWebView.post(() -> mWebView.loadUrl("about:blank"));
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Appends each header as a "name：value" line, using a full-width colon; a null map adds
     * nothing.
     */
    private void reBuilder(StringBuilder builder, Map<String, String> headers) {
        if (headers != null) {
            Set<String> set = headers.keySet();
            for (String s : set) {
                builder.append(s + "：" + headers.get(s) + "\n");
            }
        }
    }

    @Override
    public void initView() {
        // The bridge and both clients are attached before loadUrl, so events from the first page
        // are handled.
        mProgressBar = findView(R.id.pb_progress);
        mWebView = findView(R.id.web_view);
        mWebView.setBackgroundDrawable(new ColorDrawable(0));// 设置背景色
        mLoadingLayout = findView(R.id.fl_loading);
        WebSettings settings = mWebView.getSettings();
        WebSettingsUtil.apply(settings);
        // This name must match window.java_obj in the script built by getWholeHtml.
        mWebView.addJavascriptInterface(new Bridge(), "java_obj");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                mProgressBar.setProgress(newProgress);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                SocialPlatform fromUrl = SocialPlatform.fromUrl(url);
                if (url.equals(mWebUrl)
                        || fromUrl == SocialPlatform.KUAISHOU
                        || fromUrl == SocialPlatform.KWAI
                        || (!TextUtils.isEmpty(url)
                        && !TextUtils.isEmpty(mWebUrl)
                        && url.contains(".")
                        && mWebUrl.contains(".")
                        && url.substring(url.lastIndexOf(".")).equals(mWebUrl.substring(mWebUrl.lastIndexOf("."))))) {
                    getWholeHtml();
                }

                Logger.tag("InsDownload").debug("WebDialogFragment onPageFinished:" + url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.tag("MtDownload").debug("WebDialogFragment onPageStarted:" + url);
                // Showing the loading layer on every page start also sends Back to the confirm
                // prompt again.
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.tag("MtDownload").debug("onReceivedError errorCode" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
                // Only codes below -1 cause a reload of mWebUrl, and only on the first such error,
                // together with the toast; a lasting error stays.
                if (errorCode < -1) {
                    if (!mRetryToast) {
                        view.loadUrl(mWebUrl);
                        mRetryToast = true;
                        ToastManager.getInstance().showToast(R.string.tip_query_fail);
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors are only logged, and the page keeps loading.
                super.onReceivedHttpError(view, request, errorResponse);
                StringBuilder builder = new StringBuilder();
                builder.append("onReceivedHttpError code:" + errorResponse.getStatusCode());
                builder.append(" ReasonPhrase:" + errorResponse.getReasonPhrase());
                reBuilder(builder, errorResponse.getResponseHeaders());
                Logger.tag("MtDownload").debug("onReceivedHttpError" + builder.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the request; this override only adds a log line.
                super.onReceivedSslError(view, handler, error);
                Logger.tag("MtDownload").debug("onReceivedSslError errorCode" + error.getPrimaryError() + error.getUrl());
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                StringBuilder builder = new StringBuilder().append("WebDialogFragment shouldOverrideUrlLoading:");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.append(request.getUrl());
                    builder.append("\n");
                    builder.append(request.getMethod());
                    builder.append("\n");
                    reBuilder(builder, request.getRequestHeaders());
                }
                Logger.tag("MtDownload").debug(builder.toString());

                // A null hit-test result reloads the current page and blocks the navigation;
                // otherwise the default lets the WebView load it.
                if (view.getHitTestResult() == null) {
                    view.reload();
                    Logger.tag("MtDownload").debug("WebDialogFragment shouldOverrideUrlLoading:reload");
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        mWebUrl = getArguments().getString(KEY_INTENT_URL);
        SocialPlatform platform = SocialPlatform.fromUrl(mWebUrl);
        //快手链接改用http加载
        if (platform != null && platform == SocialPlatform.KUAISHOU) {
            mWebUrl = mWebUrl.replace("https", "http");
        }
        mWebView.loadUrl(mWebUrl);
        // The loading layer shows from the start, so an early Back asks for confirmation instead
        // of navigating.
        mLoadingLayout.setVisibility(View.VISIBLE);
        Logger.tag("MtDownload").debug("mWebUrl:" + mWebUrl);


        initDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with the view and cannot be reused afterwards.
        mWebView.destroy();
    }

    /**
     * The listener is held only in a field, not in the arguments bundle, so a fragment rebuilt
     * from its arguments has none.
     */
    public static WebDialogFragment show(Context context, String url, IHtmlListener listener) {
        WebDialogFragment dialogFragment = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INTENT_URL, url);
        dialogFragment.setArguments(bundle);
        dialogFragment.setHtmlListener(listener);
        dialogShow(context, dialogFragment, WEB_DIALOG);

        return dialogFragment;
    }

    /**
     * Confirming tells the listener to dismiss and closes the dialog, while cancelling leaves the
     * page loading and polling.
     */
    private void showExit() {
        InsApplication.getInsApplication().showConfirmDialog(getActivity(), R.string.text_confirm_stop_download, new ConfirmCallback() {
            @Override
            public void onConfirm(Object data) {
                if (mHtmlListener != null) {
                    mHtmlListener.dismiss();
                    // A snapshot still pending on the bridge then delivers nothing.
                    mHtmlListener = null;
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
    }


    public void setHtmlListener(IHtmlListener listener) {
        mHtmlListener = listener;
    }
}
