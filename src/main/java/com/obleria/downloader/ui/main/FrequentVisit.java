/*
 * Lists the accounts found in the download history in a grid, ordered by how often each appears,
 * with a preview card for a post. initView builds the grid and starts initData. initData reads
 * every stored record on a background thread, merges the records by account key in mVisitMap, adds
 * five fixed demo accounts not already present, sorts by visit count and hands the list to the
 * adapter on the UI thread. showPost adds the post's account if it is new, requests the ad again
 * and fills the card, which opens DetailActivity for that one record.
 */
package com.obleria.downloader.ui.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.base.core.manager.MemoryManager;
import common.base.core.manager.task.BackgroundExecutor;
import common.base.view.util.RecyclerUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.obleria.downloader.bean.DownloadRecord;
import common.downloader.app.bean.MediaRequest;
import app.platform.SocialPlatform;
import common.app.downloader.ui.adapter.FrequentAdapter;
import common.app.downloader.ui.adapter.MultiAdapter;
import common.app.downloader.ui.adapter.PostImages;
import common.downloader.app.util.AdConfig;

import com.obleria.downloader.InsApplication;
import com.obleria.downloader.bean.InsBeanDao;
import com.kstake.downloader.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 常用访问
 *
 */
public class FrequentVisit extends PostFragment {

    private FrequentAdapter mFrequentAdapter;
    private MultiAdapter.Holder mMultiHolder;
    private RecyclerView mRecyclerView;
    private ViewGroup mSmallAdLayout;
    /**
     * Maps the account key built by getKey to its grid entry. initData and addVisit share it so
     * that one account gets one entry.
     */
    private Map<String, MediaRequest> mVisitMap = new TreeMap<>();

    /**
     * Appends five fixed demo accounts, each only when its user id is not yet a key in mVisitMap.
     * On a first run the map is empty, so all five land after the stored records.
     */
    private void addAdAccount(List<DownloadRecord> list) {
        new DownloadRecord();
        DownloadRecord account;
        account = new DownloadRecord();
        account.setUserAvatar(String.valueOf(R.mipmap.img_puding));
        account.setUserName("demo_account_1");
        account.setUserId("10000000001");
        account.setPlatformCode(SocialPlatform.INSTAGRAM.getPlatformId());
        if (mVisitMap.get(account.getUserId()) == null) {
            list.add(account);
        }

        account = new DownloadRecord();
        account.setUserAvatar(String.valueOf(R.mipmap.img_yaoyao));
        account.setUserName("demo_account_2");
        account.setUserId("10000000002");
        account.setPlatformCode(SocialPlatform.INSTAGRAM.getPlatformId());
        if (mVisitMap.get(account.getUserId()) == null) {
            list.add(account);
        }

        account = new DownloadRecord();
        account.setUserAvatar(String.valueOf(R.mipmap.img_qingyan));
        account.setUserName("demo_account_3");
        account.setUserId("10000000003");
        account.setPlatformCode(SocialPlatform.INSTAGRAM.getPlatformId());
        if (mVisitMap.get(account.getUserId()) == null) {
            list.add(account);
        }

        account = new DownloadRecord();
        account.setUserAvatar(String.valueOf(R.mipmap.img_qiqi));
        account.setUserName("demo_account_4");
        account.setUserId("10000000004");
        account.setPlatformCode(SocialPlatform.INSTAGRAM.getPlatformId());
        if (mVisitMap.get(account.getUserId()) == null) {
            list.add(account);
        }

        account = new DownloadRecord();
        account.setUserAvatar(String.valueOf(R.mipmap.img_skyworth));
        account.setUserName("demo_account_5");
        account.setUserId("10000000005");
        account.setPlatformCode(SocialPlatform.INSTAGRAM.getPlatformId());
        if (mVisitMap.get(account.getUserId()) == null) {
            list.add(account);
        }
    }

    /**
     * Adds one entry for an account not yet in the grid; an account already present keeps its
     * count and place.
     */
    private void addVisit(DownloadRecord bean) {
        String key = getKey(bean);
        MediaRequest request = mVisitMap.get(key);
        if (request == null) {
            request = new MediaRequest(bean.getPlatformCode(), "", bean.getUserId(), bean.getUserName(), bean.getUserAvatar());
            List<MediaRequest> list = new ArrayList<>(1);
            list.add(request);
            mFrequentAdapter.addData(list);
            mVisitMap.put(key, request);
        }
    }

    public static FrequentVisit getInstance() {
        return new FrequentVisit();
    }

    /**
     * Falls back to the user name when the record has no user id, so such records still group per
     * account.
     */
    private String getKey(DownloadRecord bean) {
        String key = bean.getUserId();
        if (TextUtils.isEmpty(key)) {
            key = bean.getUserName();
        }
        return key;
    }

    private void initData() {
        // Reads the database off the UI thread; the results reach the adapter through
        // mRecyclerView.post.
        BackgroundExecutor.execute(() -> {
            InsBeanDao insBeanDao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
            QueryBuilder<DownloadRecord> builder = insBeanDao.queryBuilder().orderDesc(InsBeanDao.Properties.Id);
            List<DownloadRecord> list = builder.list();

            addAdAccount(list);

            List<MediaRequest> dataList = new ArrayList<>();
            for (DownloadRecord bean : list) {
                String key = getKey(bean);
                MediaRequest request = mVisitMap.get(key);
                if (request == null) {
                    request = new MediaRequest(bean.getPlatformCode(), "", bean.getUserId(), bean.getUserName(), bean.getUserAvatar());
                } else {
                    // A repeated account is removed and re-added at the end with its count raised
                    // by one. Example: records u1, u2, u1 give entries u2 then u1, with u1 counted
                    // once more, and the sort puts u1 first.
                    dataList.remove(request);
                    mVisitMap.remove(key);
                    request.setVisitCount((request.getVisitCount() + 1));
                }

                mVisitMap.put(key, request);
                dataList.add(request);
            }

            // Highest count first. Collections.sort is stable, so equal counts keep the order
            // built above.
            Collections.sort(dataList, (o1, o2) -> o2.getVisitCount() - o1.getVisitCount());

            mRecyclerView.post(() -> mFrequentAdapter.setData(dataList));
        });
    }

    public String getAdUnitId() {
        return AdConfig.getBannerAdUnitId();
    }

    public int getLayoutResId() {
        return R.layout.frequest_visit;
    }

    public void initView() {
        super.initView();

        mRecyclerView = (RecyclerView) getElementView(R.id.recycler_view);

        mFrequentAdapter = new FrequentAdapter(getActivity(), R.layout.item_frequest_visit);
        // Clicking an account passes its request to produce.
        mFrequentAdapter.setOnItemClickListener(request -> produce(request));
        mRecyclerView.setAdapter(mFrequentAdapter);

        RecyclerUtils.initRecyclerView(getActivity(), mRecyclerView, RecyclerUtils.LayoutType.RECYCLE_GV, 4);

        // The preview card stays hidden until showPost has a record to show; fl_more is always
        // hidden here.
        mSmallAdLayout = (ViewGroup) getElementView(R.id.layout_small_view);
        mSmallAdLayout.setVisibility(View.GONE);
        getElementView(R.id.fl_more).setVisibility(View.GONE);

        // Holder over the root view that gives showPost the card's image, avatar, name, content
        // and tag views.
        mMultiHolder = new MultiAdapter.Holder(mRootView);

        // Runs last, because the background task posts to mRecyclerView and fills
        // mFrequentAdapter, both set above.
        initData();
    }

    public void onClick(View v) {
    }

    public void showPost(DownloadRecord bean) {
        addVisit(bean);
        // Requests the ad again only while no load has succeeded, as reloadAd checks.
        reloadAd();

        mSmallAdLayout.setVisibility(View.VISIBLE);
        mSmallAdLayout.setOnClickListener(v -> {
            List<DownloadRecord> insBeans = new ArrayList<>(1);
            insBeans.add(bean);
            // Same key as DetailActivity.EXTRA_DATA_LIST; DetailActivity finishes at once when
            // this entry is missing.
            MemoryManager.getInstance().getCache().put("extra_data_list", insBeans);
            startNewActivityForResult(new Intent(getActivity(), DetailActivity.class), MultiFragment.REQUEST_CODE_DETAIL);
        });

        final ImageView imageIv = mMultiHolder.getImageView();
        String url = PostImages.getImageUrl(bean);

        if (!TextUtils.isEmpty(url)) {
            // Loaded with the application context; when the load is cleared, the gray logo takes
            // its place.
            Glide.with(InsApplication.getInsApplication()).load(url).into(new CustomTarget<Drawable>() {
                public void onLoadCleared(Drawable placeholder) {
                    imageIv.setImageResource(R.mipmap.ic_logo_gray);
                }

                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    if (drawable != null) {
                        imageIv.setImageDrawable(drawable);
                    }
                }

            });
        } else {
            imageIv.setImageResource(R.mipmap.ic_logo_gray);
        }

        ImageView profileIv = mMultiHolder.getAvatarView();
        Glide.with(InsApplication.getInsApplication()).load(bean.getUserAvatar()).into(profileIv);

        mMultiHolder.getNameView().setText(bean.getUserName());

        TextView contentTv = mMultiHolder.getContentView();
        TextView tagsTv = mMultiHolder.getTagsView();
        contentTv.setVisibility(!TextUtils.isEmpty(bean.getContent()) ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(bean.getContent())) {
            // Content is shown as HTML when AdConfig.isHtml says so, and as plain text otherwise.
            if (AdConfig.isHtml(bean.getContent())) { // 超文本内容按 HTML 显示
                contentTv.setText(Html.fromHtml(bean.getContent()));
            } else {
                contentTv.setText(bean.getContent());
            }
            tagsTv.setVisibility(View.VISIBLE);
        } else {
            tagsTv.setVisibility(View.GONE);
        }

        // The label decides the tag view's final visibility, overriding what the content branch
        // set. A blank or whitespace-only label hides it; any other label is shown trimmed.
        String text = bean.getLabel();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            tagsTv.setVisibility(View.GONE);
        } else {
            tagsTv.setVisibility(View.VISIBLE);
            tagsTv.setText(bean.getLabel().trim());
        }
    }

    /**
     * Selects the big ad slot, sized to the screen width minus its margin.
     */
    public boolean showBigAd() {
        return true;
    }
}
