/*
 * Shows one item full-screen, choosing how from the media type that onCreate derives from the
 * item's url. onCreateView binds only the views for that type: a zoomable image for 1, a web view
 * for 3 and a text view for 4. onActivityCreated then loads the url or text into those views, so
 * the two type branches must stay in step. Type 2 binds no view and leaves playback to
 * startPlayVideo whenever the page becomes visible. Tapping the photo closes the hosting activity,
 * and the web view is destroyed together with the fragment's view.
 */
package com.obleria.downloader.ui.main;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.base.kit.util.log.AppLogger;
import uk.co.senab.photoview.PhotoViewAttacher;
import common.downloader.app.util.AdConfig;
import com.insapp.core.util.WebSettingsHelper;
import media.core.util.DownloadParams;
import com.kstake.downloader.R;

public class InsDetailFragment extends Fragment {

    /**
     * Argument keys written by newInstance; only the url key is read back, in onCreate.
     */
    public static final String KEY_INTENT_FROM = "key_intent_from";
    public static final String KEY_INTENT_URL = "key_intent_url";

    private String mMediaUrl;
    /**
     * Taken from the url in onCreate, as the detail screen types its pages. The "from" argument is
     * stored but never read.
     */
    private int mMediaType = 1;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private WebView mWebView;
    private TextView mContentTv;

    public InsDetailFragment() {
    }

    public static InsDetailFragment newInstance(String url, int from) {
        InsDetailFragment fragment = new InsDetailFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INTENT_FROM, from);
        args.putString(KEY_INTENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the view fields that onCreateView bound for this type are non-null here, so each
        // branch touches just its own views.
        if(mMediaType == 1) {
            Glide.with(this)
                    .load(mMediaUrl)
                    .into(new ImageViewTarget<Drawable>(mImageView) {
                @Override
                public void onStart() {
                    super.onStart();
                    // Shows the spinner only while the image view is still empty, so reloading
                    // over an existing picture does not flash it.
                    if(mImageView.getDrawable() == null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void setResource(Drawable resource) {
                    mImageView.setImageDrawable(resource);
                    mProgressBar.setVisibility(View.GONE);
                    // Refreshes the zoom attacher so its bounds match the drawable that was just
                    // set.
                    mAttacher.update();
                }
            });
        } else if(mMediaType == 2) {

            // Plays at once only if the page is already visible; otherwise setUserVisibleHint
            // starts playback when the page is shown.
            if(getUserVisibleHint()) {
                startPlayVideo();
            }

        } else if(mMediaType == 3) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mMediaUrl);
        } else if(mMediaType == 4) {

            mContentTv.setVisibility(View.VISIBLE);
            // Empty text shows a fixed placeholder. Text that AdConfig.isHtml accepts is rendered
            // as HTML, and anything else is shown as plain text.
            if(TextUtils.isEmpty(mMediaUrl)) {
                mContentTv.setText("暂无内容");
            } else if(AdConfig.isHtml(mMediaUrl)) {
                mContentTv.setText(Html.fromHtml(mMediaUrl));
            }else {
                mContentTv.setText(mMediaUrl);
            }
        }
    }

    private void startPlayVideo() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaUrl = (getArguments() != null) ? getArguments().getString(KEY_INTENT_URL) : null;
        mMediaType = DownloadParams.Builder.parse(mMediaUrl).getMediaType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.detail_fragment, container, false);
        if(mMediaType == 1) {
            mProgressBar = rootView.findViewById(R.id.progress_bar);
            mImageView = rootView.findViewById(R.id.iv_image);
            mAttacher = new PhotoViewAttacher(mImageView);
            // A single tap on the photo closes the hosting activity.
            mAttacher.setOnPhotoTapListener((view, x, y) -> getActivity().finish());
        } else if(mMediaType == 2) {

        } else if(mMediaType == 3) {
            mWebView = rootView.findViewById(R.id.web_view);
            WebSettings settings = mWebView.getSettings();
            // WebSettingsHelper supplies the settings, and MediaFragment configures its web view
            // the same way.
            WebSettingsHelper.apply(settings);
            mWebView.setWebChromeClient(new WebChromeClient() {

            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView wv, String url) {
                    super.onPageFinished(wv, url);
                    AppLogger.tag("InsDownload").e("InsDetailFragment onPageFinished:" + url);
                }

                @Override
                public void onPageStarted(WebView wv, String url, Bitmap favicon) {
                    super.onPageStarted(wv, url, favicon);
                    AppLogger.tag("InsDownload").e("InsDetailFragment onPageStarted:" + url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // When the hit test result is null, the page is reloaded and the navigation is
                    // consumed by returning true. Otherwise the default handling decides.
                    if(view.getHitTestResult() == null) {
                        view.reload();
                        AppLogger.tag("InsDownload").e("InsDetailFragment shouldOverrideUrlLoading:reload");
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        } else if(mMediaType == 4) {
            mContentTv = rootView.findViewById(R.id.tv_content);
        }

        return rootView ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only type 3 creates a web view, so this check covers the other types. The web view is
        // destroyed so it is released along with the fragment's view.
        if(mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before any view exists. Playback is started each time the page
        // becomes visible.
        if(isVisibleToUser) {
            startPlayVideo();
        }
    }
}
