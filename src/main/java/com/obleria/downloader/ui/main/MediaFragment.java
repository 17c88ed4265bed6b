/*
 * Displays one page of a saved post inside an ad-capable base fragment, as an image, a video, a
 * web page or text, chosen by the type passed in the arguments. onCreate reads the position,
 * record id, url, type and ad flag. initView then binds only that type's views unless the page is
 * an ad page, and onActivityCreated fills them. When a local image or video file has gone missing,
 * it is downloaded again and the stored record's path list is rewritten with the new file path.
 * Load and download outcomes go to the IDownloadListener, and video playback follows page
 * visibility and the fragment's pause and resume.
 */
package com.obleria.downloader.ui.main;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ImageViewTarget;
import common.base.core.util.DimenUtils;
import com.base.kit.util.log.AppLogger;
import uk.co.senab.photoview.PhotoViewAttacher;
import lib.core.common.init.AppInitializer;
import com.obleria.downloader.bean.DownloadRecord;
import media.core.util.AddressInfo;
import common.downloader.app.util.AdConfig;
import media.core.util.DownloadParams;
import com.bumptech.glide.Glide;
import media.core.util.MediaDownloader;
import media.core.util.TimeFormat;
import media.core.util.UrlUtils;
import com.insapp.core.util.WebSettingsHelper;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.bean.InsBeanDao;
import com.obleria.downloader.ui.main.DetailActivity.IDownloadListener;
import com.obleria.downloader.widget.SpecialVideoView;
import com.kstake.downloader.R;

import org.greenrobot.greendao.AbstractDao;

import java.io.File;
import java.util.List;

public class MediaFragment extends AdFragment {

    public static final String KEY_INTENT_FROM = "key_intent_from";
    public static final String KEY_INTENT_URL = "key_intent_url";
    public static final String KEY_INTENT_ID = "key_intent_id";
    public static final String KEY_INTENT_POSITION = "key_intent_position";
    public static final String KEY_INTENT_TYPE = "key_intent_type";
    public static final String KEY_INTENT_AD = "key_intent_ad";
    /**
     * Limits used by showImage. An image with a side of 4096 px or more, or with one side more
     * than 8 times the other by integer division, goes to the tiling view.
     */
    private static final int MAX_SCALE = 8;
    private static final int MAX_SIZE = 4096;

    /**
     * Holds the source url at first. checkLocalUrl and reDownload can replace it with a local file
     * path, which startPlayVideo then opens.
     */
    private String mMediaUrl;
    /**
     * Overwritten in onCreate when arguments exist. A missing type reads as 0, which matches no
     * branch, so no media view is bound or filled.
     */
    private int mMediaType = 4;
    /**
     * Id of the stored record that reDownload rewrites. mMediaPosition is this page's index in
     * that record's path list.
     */
    private long mMediaId = -1;
    private int mMediaPosition;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private SubsamplingScaleImageView mScaleIv;
    private PhotoViewAttacher mAttacher;
    private WebView mWebView;
    private TextView mContentTv;
    private SpecialVideoView mVideoView;
    private ScrollView mContentSv;
    private IDownloadListener mDownloadListener;
    /**
     * True for a page that carries an ad instead of media: no media views are bound, nothing is
     * loaded, and ads are allowed on it.
     */
    private boolean mShowPageAd;

    /**
     * Returns false only when the url is local and its file is missing; in that case it starts
     * reDownload, so the caller skips display and the download callback shows the media later.
     * Otherwise a local url is swapped for the file's path and true is returned. Remote urls pass
     * through unchanged.
     */
    private boolean checkLocalUrl() {
        if(UrlUtils.isLocal(mMediaUrl)) {
            File file = new File(getFilePath());
            if(!file.exists() && !file.isFile()) {
                reDownload();
                return false;
            }
            mMediaUrl = file.getPath();
        }
        return true;
    }

    /**
     * Builds the expected local path from the current url and type, using the extension
     * DownloadParams derives for them. The same path serves both to check for the file and as the
     * download target.
     */
    private String getFilePath() {
        String ext = DownloadParams.Builder.of(mMediaType, mMediaUrl).getFormat();
        return MediaDownloader.buildFilePath(mMediaUrl, mMediaType, ext);
    }

    /**
     * The listener is set on the instance directly rather than stored in the arguments, so only
     * the instance built here has it.
     */
    public static MediaFragment newInstance(int position, long id, String url, int from, int mediaType, boolean showAd, IDownloadListener listener) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INTENT_POSITION, position);
        args.putLong(KEY_INTENT_ID, id);
        args.putInt(KEY_INTENT_FROM, from);
        args.putInt(KEY_INTENT_TYPE, mediaType);
        args.putString(KEY_INTENT_URL, url);
        args.putBoolean(KEY_INTENT_AD, showAd);
        fragment.setDownloadListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    private void showImage(String url) {
        // An empty url is reported to the listener as a failed load.
        if(TextUtils.isEmpty(url)) {
            if(mDownloadListener != null) {
                mDownloadListener.onDownload(false);
            }
            return ;
        }
        int[] size = AddressInfo.getImageSize(url);
        // Missing or zero dimensions end the call without notifying the listener. The zero check
        // also keeps the ratio divisions below from dividing by zero.
        if(size == null) return ;
        int width = size[0];
        int height = size[1];
        if(width==0 || height==0) return ;

        // 超大或超长的图片改用分块加载的控件显示
        if (height >= MAX_SIZE || (height / width > MAX_SCALE) || width >= MAX_SIZE || (width / height > MAX_SCALE)) {
            // Ratios use integer division. A 400 x 3600 image gives 9 > 8 and takes this branch. A
            // 400 x 3500 image gives 8, and since both sides are under 4096 it goes to Glide.
            mImageView.setVisibility(View.GONE);
            mScaleIv.setVisibility(View.VISIBLE);

            // The tiling view starts at the scale AddressInfo computes for the file, with centre
            // point (0, 0) and orientation 0.
            float scale = AddressInfo.getInitialScale(url);
            mScaleIv.setImage(ImageSource.uri(url), new ImageViewState(scale, new PointF(0, 0), 0));
            mAttacher.update();
        } else {
            Glide.with(getActivity()).load(url).into(new ImageViewTarget<Drawable>(mImageView) {
                @Override
                public void onStart() {
                    super.onStart();
                    if(mImageView.getDrawable() == null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void setResource(Drawable resource) {
                    // A null resource is ignored, which leaves the spinner showing.
                    if(resource != null) {
                        mImageView.setImageDrawable(resource);
                        mAttacher.update();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Success is reported as soon as loading has started, before Glide delivers the image.
        if(mDownloadListener != null) {
            mDownloadListener.onDownload(true);
        }
    }

    private void startPlayVideo() {
        // Returns early when no video view is bound. That is true for every type other than 2, for
        // ad pages, and before initView runs; setUserVisibleHint relies on this.
        if(mVideoView == null) return;
        // The url is opened as a file. If no such file exists, the view is still made visible but
        // gets no video path.
        File file= new File(mMediaUrl);
        String fileLastModifiedTime = TimeFormat.format(file.lastModified());
        AppLogger.tag("InsDownload").e("date:" + fileLastModifiedTime);
        if(file.exists()) {
            mVideoView.setVideoPath(mMediaUrl);
        }
        mVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getAdUnitId() {
        return AdConfig.getAdUnitId();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.media_fragment;
    }

    @Override
    public void initView() {
        mProgressBar = (ProgressBar) getElementView(R.id.progress_bar);
        // Ad pages skip all media view binding, leaving only the progress bar bound.
        if(!mShowPageAd) {
            if(mMediaType == 1) {
                mImageView = (ImageView) getElementView(R.id.iv_image);
                mScaleIv = (SubsamplingScaleImageView) getElementView(R.id.iv_scale);
                mAttacher = new PhotoViewAttacher(mImageView);
                mAttacher.setOnPhotoTapListener((view, x, y) -> getActivity().finish());
            } else if(mMediaType == 2) {
                mVideoView = (SpecialVideoView) getElementView(R.id.video_view);
            } else if(mMediaType == 3) {
                // The web view gets the same settings and client behaviour as in
                // InsDetailFragment. The client logs page start and finish and reloads when a
                // navigation has no hit test result.
                mWebView = (WebView) getElementView(R.id.web_view);
                WebSettings settings = mWebView.getSettings();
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
                        if(view.getHitTestResult() == null) {
                            view.reload();
                            AppLogger.tag("InsDownload").e("InsDetailFragment shouldOverrideUrlLoading:reload");
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });
            } else if(mMediaType == 4) {
                mContentTv = (TextView) getElementView(R.id.tv_content);
                mContentSv = (ScrollView) getElementView(R.id.sv_content);
                // Lets the content fill the scroll view's height even when the text is short.
                mContentSv.setFillViewport(true);
            }
        }
        // Ads are forbidden on media pages and allowed only on ad pages.
        setForbidAd(mShowPageAd ? false : true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!mShowPageAd) {
            if(mMediaType == 1) {
                // Images and videos first make sure a local file exists. When it is missing, the
                // download callback displays the media instead.
                if(!checkLocalUrl()) return;
                showImage(mMediaUrl);
            } else if(mMediaType == 2) {
                if(!checkLocalUrl()) return;
                // Plays now only if the page is visible; otherwise setUserVisibleHint starts
                // playback later.
                if(getUserVisibleHint()) {
                    startPlayVideo();
                }
            } else if(mMediaType == 3) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mMediaUrl);
            } else if(mMediaType == 4) {

                mContentSv.setVisibility(View.VISIBLE);
                // Empty text shows a fixed placeholder. HTML as judged by AdConfig.isHtml is
                // rendered, and anything else is shown as plain text.
                if(TextUtils.isEmpty(mMediaUrl)) {
                    mContentTv.setText("暂无内容");
                } else if(AdConfig.isHtml(mMediaUrl)) {
                    mContentTv.setText(Html.fromHtml(mMediaUrl));
                }else {
                    mContentTv.setText(mMediaUrl);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape drops the video's bottom margin, and portrait restores a 25 dp margin. The
        // cast expects the video view's layout params to be FrameLayout params.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(mVideoView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                params.bottomMargin = 0;
                mVideoView.setLayoutParams(params);
            }
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(mVideoView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                params.bottomMargin = DimenUtils.dp2px(25.0F);
                mVideoView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView and onActivityCreated, which both branch on the values read here.
        if(getArguments() != null) {
            mMediaId  = getArguments().getLong(KEY_INTENT_ID);
            mMediaPosition  = getArguments().getInt(KEY_INTENT_POSITION);
            mMediaUrl = getArguments().getString(KEY_INTENT_URL);
            mMediaType = getArguments().getInt(KEY_INTENT_TYPE);
            mShowPageAd = getArguments().getBoolean(KEY_INTENT_AD);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Video and web views are released together with the fragment's view; either may be null
        // depending on the type.
        if(mVideoView != null) {
            mVideoView.onDestroy();
        }
        if(mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mVideoView != null) {
            mVideoView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when this page is the visible one, so off-screen pages stay paused.
        if(mVideoView != null && getUserVisibleHint()) {
            mVideoView.onResume();
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Shows the spinner and downloads to the path getFilePath gives. The callback below displays
     * the result, updates the stored record and reports to the listener.
     */
    public void reDownload() {
        mProgressBar.setVisibility(View.VISIBLE);
        String filePath = getFilePath();
        MediaDownloader.download(mMediaType, mMediaUrl, filePath, new AddressInfo.DownloadCallback() {
            @Override
            public void onFakeDownload() { }

            @Override
            public void onDownloadStatus(boolean success, String filePath) {
                if (success) {
                    if (mMediaType == 1) {
                        // UI work is posted through the progress bar so it runs on the main
                        // thread.
                        mProgressBar.post(() -> showImage(filePath));
                    } else if (mMediaType == 2) {
                        // The video's url becomes the downloaded file so that startPlayVideo can
                        // open it.
                        mMediaUrl = filePath;
                        mProgressBar.post(() -> startPlayVideo());
                    }

                    // 用新的本地路径替换记录中对应位置的地址
                    AbstractDao dao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
                    // Looks up the saved record by mMediaId and replaces only the entry at this
                    // page's index among the post's paths.
                    List<DownloadRecord> list = dao.queryRaw("where " + InsBeanDao.Properties.Id.columnName + "=?",
                            String.valueOf(mMediaId));
                    // Only the first matching record is updated.
                    if (list.size() > 0) {
                        DownloadRecord bean = list.get(0);
                        String urls = bean.getResource();
                        if (!TextUtils.isEmpty(urls)) {
                            String[] array = urls.split("BreakChar");
                            // A position beyond the stored list leaves the record unchanged.
                            if(array.length > mMediaPosition) {
                                array[mMediaPosition] = filePath;
                                StringBuilder keyWordBuilder = new StringBuilder();
                                for (String s : array) {
                                    keyWordBuilder.append(s).append("BreakChar");
                                }
                                // Joining appends the separator after every entry, and then the
                                // nine characters of the trailing "BreakChar" are cut. For
                                // example, paths a and b become "aBreakCharbBreakChar" and then
                                // "aBreakCharb".
                                String key = keyWordBuilder.toString();
                                // 去掉末尾多余的分隔符
                                bean.setResource(key.substring(0, key.length() - 9));
                                dao.update(bean);
                            }
                        }
                    }
                } else {
                    // A failure shows a toast. The listener call and the spinner hiding below run
                    // for both outcomes.
                    AppInitializer.getInstance().showToast(R.string.tip_download_fail);
                }

                // The listener receives the raw download result, whether or not a record was found
                // and updated.
                if(mDownloadListener != null) {
                    mDownloadListener.onDownload(success);
                }
                // Hidden through a post so the change runs on the main thread.
                mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
            }

            @Override
            public void onDownloadProgress(int progress) {

            }
        });
    }

    public void setDownloadListener(IDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    /**
     * Replaces the url without reloading anything; the new value is used by the next display or
     * download call.
     */
    public void setMediaUrl(String mediaUrl) {
        mMediaUrl = mediaUrl;
    }

    @Override
    public boolean showBigAd() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible page starts playback, which does nothing without a video view. A hidden page
        // pauses its video, so only the page on screen plays.
        if(isVisibleToUser) {
            startPlayVideo();
        } else {
            if(mVideoView != null) {
                mVideoView.onPause();
            }
        }
    }
}
