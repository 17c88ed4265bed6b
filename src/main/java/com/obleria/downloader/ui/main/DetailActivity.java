/*
 * Full-screen pager that shows the media of one or more download records handed over in the memory
 * cache under extra_data_list. initData splits each record's resource paths into MediaItem pages
 * and interleaves ad pages when ads have loaded before. initView then wires the toolbar actions to
 * the page at mCurrentIndex and keeps that index in step through the page listener. Each
 * MediaFragment page reports back through IDownloadListener, which switches the toolbar per page.
 * finish always returns RESULT_OK with whether a purchase was confirmed, whether no ad page was
 * seen, and the last index.
 */
package com.obleria.downloader.ui.main;

import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import common.base.core.manager.MemoryManager;
import com.obleria.downloader.bean.DownloadRecord;
import common.app.downloader.bean.MediaItem;
import common.app.downloader.model.ClipListener;
import common.app.downloader.util.ClipboardUtils;
import common.app.downloader.util.PostActions;
import com.mt.downloader.utils.ShareUtils;
import media.core.util.DownloadParams;
import common.app.downloader.util.ScreenUtils;

import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.uilibrary.senab.photoview.HackyViewPager;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.kstake.downloader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 查看图片界面
 *
 */
public class DetailActivity extends BaseActivity {

    public static final String EXTRA_DATA_INDEX = "extra_data_index";
    public static final String EXTRA_DATA_LIST = "extra_data_list";
    public static final String INTENT_ACTION_PURCHASE = "intent_action_purchase";
    public static final String INTENT_PAGE_AD = "intent_page_ad";
    /**
     * Counts real pages across all records while ad_display_success is set; every third one is
     * followed by an ad page.
     */
    private int mAdCount;
    private ImagePagerAdapter mAdapter;
    /**
     * Set only when the purchase dialog opened from the ad title is confirmed; sent back in
     * finish.
     */
    private boolean mConfirmPurchase;
    private ImageView mCopyIv;
    /**
     * Index into mUrls of the page that every toolbar action works on. It is set from the intent,
     * from a saved state, or by onPageSelected.
     */
    private int mCurrentIndex;
    private ImageView mDownloadIv;
    private TextView mIndicatorTv;
    private ImageView mInfoIv;
    private List<DownloadRecord> mInsBeans;
    private ImageView mOriginIv;
    private HackyViewPager mPager;
    private ImageView mRepostIv;
    private ImageView mShareIv;
    private TextView mTitleTv;
    /**
     * Pages in pager order, with real and ad items mixed; the adapter holds this same list.
     */
    private List<MediaItem> mUrls = new ArrayList<>(8);
    /**
     * Maps record id to record, so toolbar actions can get from a page's post id back to its
     * record. Ad pages reuse their record's id, so they resolve too.
     */
    private Map<Long, DownloadRecord> mInsBeanMap = new HashMap<>(8);
    /**
     * Starts true and turns false once any ad page is shown; returned as INTENT_PAGE_AD.
     */
    private boolean mShowAdPage = true;
    /**
     * Returned as key_intent_operate; nothing here changes it from 0.
     */
    private int mTempOperateType = 0;
    private IDownloadListener mDownloadListener = new IDownloadListener() {
        // Posted to the view so it runs on the UI thread. While progress shows, the button is
        // INVISIBLE and keeps its space.
        public void onDownload(final boolean showProgress) {
            mDownloadIv.post(() -> mDownloadIv.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE));
        }

        // Called for each selected page. Ad pages hide share, copy and origin and show the
        // purchase title, and info shows only on real video or image pages. The download button is
        // always hidden here and reappears only through onDownload.
        public void onShowAd(MediaItem mediaItem) {
            boolean showAd = mediaItem.isAd();
            mShareIv.setVisibility(showAd ? View.GONE : View.VISIBLE);
            mCopyIv.setVisibility(showAd ? View.GONE : View.VISIBLE);
            mOriginIv.setVisibility(showAd ? View.GONE : View.VISIBLE);
            mTitleTv.setVisibility(showAd ? View.VISIBLE : View.GONE);
            mDownloadIv.setVisibility(View.GONE);

            if (!showAd && (mediaItem.getMediaType() == DownloadParams.TYPE_VIDEO || mediaItem.getMediaType() == DownloadParams.TYPE_IMAGE)) {
                mInfoIv.setVisibility(View.VISIBLE);
            } else {
                mInfoIv.setVisibility(View.GONE);
            }

            if (showAd) {
                mShowAdPage = false;
            }
        }
    };

    /**
     * Must run before initView, which builds the adapter from mUrls and reads mCurrentIndex.
     */
    private void initData(Bundle savedInstanceState) {
        mCurrentIndex = getIntent().getIntExtra(EXTRA_DATA_INDEX, 0);
        // The cast is unchecked; onCreate has already finished the activity when this entry is
        // null.
        mInsBeans = (List<DownloadRecord>) MemoryManager.getInstance().getCache().get(EXTRA_DATA_LIST);

        for (int i = 0; i < mInsBeans.size(); i++) {
            DownloadRecord insBean = mInsBeans.get(i);
            if (!TextUtils.isEmpty(insBean.getResource())) {
                // A resource may hold several paths joined by BreakChar, and each path becomes its
                // own page.
                String[] urls = insBean.getResource().split("BreakChar");
                for (int j = 0; j < urls.length; j++) {
                    String itemUrl = urls[j];
                    DownloadParams.Builder parseInfo = DownloadParams.Builder.parse(itemUrl);
                    MediaItem mediaItem = new MediaItem(insBean.getRecordId(), itemUrl, insBean.getPlatformCode(), parseInfo.getMediaType());
                    mUrls.add(mediaItem);

                    // Example with ads enabled: seven real pages reach mAdCount 3 and 6 after the
                    // third and sixth, so the list is 1 2 3 ad 4 5 6 ad 7, nine pages. Ad items
                    // use the record's source url and stored type rather than the parsed path.
                    if (MemoryManager.getInstance().getSettings().get("ad_display_success", false)) {
                        mAdCount++;
                        if (mAdCount % 3 == 0) { // 每3个图片添加一个广告
                            mediaItem = new MediaItem(insBean.getRecordId(), insBean.getSourceUrl(), insBean.getPlatformCode(), insBean.getType(), true);
                            mUrls.add(mediaItem);
                        }
                    }
                }
            } else {
                // A record without resource paths is shown from its source url as a single page,
                // with the same ad counting.
                DownloadParams.Builder parseInfo = DownloadParams.Builder.parse(insBean.getSourceUrl());
                MediaItem mediaItem = new MediaItem(insBean.getRecordId(), insBean.getSourceUrl(), insBean.getPlatformCode(), parseInfo.getMediaType());
                mUrls.add(mediaItem);

                if (MemoryManager.getInstance().getSettings().get("ad_display_success", false)) {
                    mAdCount++;
                    if (mAdCount % 3 == 0) { // 每3个图片添加一个广告
                        mediaItem = new MediaItem(insBean.getRecordId(), insBean.getSourceUrl(), insBean.getPlatformCode(), insBean.getType(), true);
                        mUrls.add(mediaItem);
                    }
                }
            }

            mInsBeanMap.put(insBean.getRecordId(), insBean);
        }

        // With two real pages mAdCount never reaches 3, so this inserts an ad copied from the
        // second page at index 1, giving page, ad, page.
        if (mUrls.size() == 2 && MemoryManager.getInstance().getSettings().get("ad_display_success", false)) {
            // 只有两个图片时，强制加个广告
            MediaItem mediaItem = mUrls.get(1);
            mediaItem = new MediaItem(mediaItem.getPostId(), mediaItem.getUrl(), mediaItem.getPlatform(), mediaItem.getMediaType(), true);
            mUrls.add(1, mediaItem);
        }

        // A saved index wins over the intent's, so recreation returns to the page last shown.
        if (savedInstanceState != null) { // 恢复重建
            mCurrentIndex = savedInstanceState.getInt(EXTRA_DATA_INDEX);
        }
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_title);
        mDownloadIv = findViewById(R.id.iv_download);
        mShareIv = findViewById(R.id.iv_share);
        mCopyIv = findViewById(R.id.iv_copy);
        mOriginIv = findViewById(R.id.iv_origin);
        mRepostIv = findViewById(R.id.iv_repost);

        mInfoIv = findViewById(R.id.iv_info);
        // Info opens the detail dialog only for video or image pages, matching when onShowAd shows
        // the button.
        mInfoIv.setOnClickListener(v ->  {
            MediaItem item = mUrls.get(mCurrentIndex);
            if (item.getMediaType() == DownloadParams.TYPE_VIDEO || item.getMediaType() == DownloadParams.TYPE_IMAGE) {
                InsApplication.getInsApplication().showDetailDialog(this, item.getUrl(), item.getMediaType() == DownloadParams.TYPE_VIDEO);
            }
        });

        mDownloadIv.setOnClickListener(v -> {
            // Goes through getItem, which returns the cached fragment for this position or creates
            // one.
            MediaFragment detailFragment = mAdapter.getItem(mCurrentIndex);
            detailFragment.reDownload();
        });

        mCopyIv.setOnClickListener(v -> PostActions.copy(mInsBeanMap.get(mUrls.get(mCurrentIndex).getPostId())));

        // Repost takes the url from the pager's current item and the record from mCurrentIndex;
        // both point to the same page once onPageSelected has run.
        mRepostIv.setOnClickListener(v -> PostActions.repost(mInsBeanMap.get(mUrls.get(mCurrentIndex).getPostId()), this, mUrls.get(mPager.getCurrentItem()).getUrl()));

        mShareIv.setOnClickListener(v -> ShareUtils.shareFile(this, 1001, mUrls.get(mCurrentIndex).getUrl()));

        mOriginIv.setOnClickListener(v -> PostActions.openOrigin(mInsBeanMap.get(mUrls.get(mCurrentIndex).getPostId()), this));

        mPager = findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mUrls);
        mPager.setAdapter(mAdapter);
        mIndicatorTv = findViewById(R.id.indicator);
        // Keeps mCurrentIndex, the one-based indicator and the toolbar state in step with the
        // selected page.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCurrentIndex = position;
                CharSequence text = getString(R.string.sen_indicator, position + 1, mPager.getAdapter().getCount());
                mIndicatorTv.setText(text);
                mDownloadListener.onShowAd(mUrls.get(mCurrentIndex));
            }
        });

        // Example: starting at index 2 of 9 pages shows 3 and 9 through R.string.sen_indicator.
        CharSequence text = getString(R.string.sen_indicator, mCurrentIndex + 1, mPager.getAdapter().getCount());
        mIndicatorTv.setText(text);
        mPager.setCurrentItem(mCurrentIndex);

        mTitleTv.setOnClickListener(v ->
                InsApplication.getInsApplication().showConfirmDialog(DetailActivity.this, R.string.text_purchase_content, new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(Object obj) {
                        mConfirmPurchase = true;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                })
        );

        // Applies the toolbar state for the first page directly, because ViewPager does not call
        // onPageSelected when setCurrentItem targets the item already current, as index 0 is at
        // first.
        mDownloadListener.onShowAd(mUrls.get(mCurrentIndex));
    }

    public void actionClose(View view) {
        finish();
    }

    /**
     * Always sets RESULT_OK, even when onCreate finishes early because the cache held no list. The
     * caller reads the purchase flag, the ad-page flag, the operate type and the index from the
     * extras.
     */
    public void finish() {
        Intent mIntent = new Intent();
        mIntent.putExtra(INTENT_ACTION_PURCHASE, mConfirmPurchase);
        mIntent.putExtra(INTENT_PAGE_AD, mShowAdPage);
        mIntent.putExtra("key_intent_operate", mTempOperateType);
        mIntent.putExtra(EXTRA_DATA_INDEX, mCurrentIndex);
        setResult(Activity.RESULT_OK, mIntent);
        super.finish();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Landscape hides the title bar and indicator; portrait brings them back. Any other
        // orientation leaves them as they are.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            mIndicatorTv.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            mIndicatorTv.setVisibility(View.VISIBLE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        setInitStatusBar(false);
        // Window flags are set before super.onCreate and setContentView, so the first layout is
        // already full screen and keeps the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        // After the process was ended the memory cache holds no list, so there is nothing to show.
        if (MemoryManager.getInstance().getCache().get(EXTRA_DATA_LIST) == null) {
            finish();
            return;
        }
        initData(savedInstanceState);
        initView();
    }

    public void onResume() {
        super.onResume();

        // The activity closes whenever the clipboard check reports a non-empty result.
        ClipboardUtils.checkClipboard(mPager, new ClipListener() {
            @Override
            public void isEmptyWithHtml(boolean isEmpty) {
                if (!isEmpty) {
                    finish();
                }
            }

            public void onClipBoardChanged() {
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back by initData on recreation.
        outState.putInt(EXTRA_DATA_INDEX, mPager.getCurrentItem());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus change, whether focus is gained or lost.
        ScreenUtils.applyFullScreen(getWindow());
    }

    /**
     * Callbacks from each page fragment back to this activity; the activity also calls onShowAd
     * itself.
     */
    public interface IDownloadListener {
        void onDownload(boolean showProgress);
        void onShowAd(MediaItem item);
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<MediaItem> fileList;
        /**
         * Fragments by page position, filled by getItem and by instantiateItem, so a page asked
         * for twice gets the same fragment.
         */
        public Map<Integer, MediaFragment> mMap = new HashMap();

        public ImagePagerAdapter(FragmentManager fm, List fileList) {
            super(fm);
            this.fileList = fileList;
        }

        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        /**
         * Pages restored from saved state are created without getItem, so the ones the pager
         * uses are taken into the cache here, with the listener they lost.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MediaFragment fragment = (MediaFragment) super.instantiateItem(container, position);
            // The listener is set on every instantiation, not only on restore.
            fragment.setDownloadListener(mDownloadListener);
            mMap.put(position, fragment);
            return fragment;
        }

        public MediaFragment getItem(int i) {
            MediaFragment mediaFragment = mMap.get(i);
            if (mediaFragment == null) {
                MediaItem item = fileList.get(i);
                // The item's index among its post's paths, which reDownload replaces.
                int position = 0;
                // Example: for pages A0 A1 A2 ad B0, A2 gets 2 and B0 gets 0. Ad pages are skipped
                // in the count but still get an index of their own.
                for (int k = 0; k < i; k++) {
                    MediaItem earlier = fileList.get(k);
                    if (!earlier.isAd() && Objects.equals(item.getPostId(), earlier.getPostId())) {
                        position++;
                    }
                }
                mediaFragment = MediaFragment.newInstance(position, item.getPostId(), item.getUrl(), item.getPlatform(), item.getMediaType(), item.isAd(), mDownloadListener);
                mMap.put(i, mediaFragment);
            }
            return mediaFragment;
        }
    }
}
