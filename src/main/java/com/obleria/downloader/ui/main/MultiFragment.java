/*
 * Shows saved download records in a list, either every record in the greenDAO table or one single
 * record held in mInsBean, and switches between the list and an empty-state text. initView reads
 * the two flags that getInstance stores in the arguments, builds the adapter, wires each per-item
 * action and then calls initData, which is the one place that reloads rows from the database.
 * Deleting changes both the adapter list and the stored rows, and deleting and adding end by
 * resetting list and empty-text visibility. Tapping an item's photo hands a MediaRequest to
 * produce in PostFragment, which queries in the background and opens the detail screen.
 */
package com.obleria.downloader.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import common.base.core.manager.MemoryManager;
import common.base.view.util.RecyclerUtils;
import com.bumptech.glide.Glide;
import com.obleria.downloader.bean.DownloadRecord;
import common.downloader.app.bean.MediaRequest;
import common.app.downloader.ui.adapter.MultiAdapter;
import common.app.downloader.util.ListUtils;
import core.app.downloader.util.FileUtils;
import common.app.downloader.util.PostActions;
import com.mt.downloader.utils.ShareUtils;
import common.downloader.app.util.AdConfig;
import media.core.util.DownloadParams;

import com.syrovio.framework.application.FrameworkApplication;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.bean.InsBeanDao;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.kstake.downloader.R;

import org.greenrobot.greendao.AbstractDao;

import java.io.File;
import java.util.List;

public class MultiFragment extends PostFragment {

    /**
     * Argument keys written by getInstance and read back in initView; they live in the arguments
     * bundle so the flags survive fragment recreation.
     */
    private static final String KEY_INTENT_SUPPORT_BIG_AD = "key_intent_support_big_ad";

    private static final String KEY_INTENT_SUPPORT_DELETE = "key_intent_support_delete";
    /**
     * Request code used both for the detail screen launched by PostFragment and for
     * ShareUtils.shareFile; PostFragment.onActivityResult acts only on results with this code.
     */
    public static final int REQUEST_CODE_DETAIL = 1001;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private MultiAdapter mMultiAdapter;

    private boolean mSupportDelete;

    private boolean mSupportBigAd;

    /**
     * When non-null, initData shows only this record instead of querying the table; it is set from
     * the MemoryManager cache in initView or by showPost.
     */
    private DownloadRecord mInsBean;

    /**
     * Reads the record at position before the dialog opens and captures it, so the files and the
     * row deleted on confirm are those of the pressed item.
     */
    private void deletePost(int position) {
        DownloadRecord data = mMultiAdapter.getData().get(position);
        InsApplication.getInsApplication().showConfirmDialog(getActivity(), R.string.text_confirm_delete, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Object bean) {
                // Files are removed only when the "theme_delete" preference is false and the
                // record has a resource; otherwise they stay on disk.
                if (!MemoryManager.getInstance().getPreferences().get("theme_delete", false) && !TextUtils.isEmpty(data.getResource())) {
                    // The resource holds one or more file paths joined by the literal "BreakChar",
                    // so "/x/a.jpgBreakChar/x/b.jpg" splits into two paths and both are deleted.
                    String[] paths = data.getResource().split("BreakChar");
                    for (String v : paths) {
                        FileUtils.deleteFile(v);
                    }
                }
                // The row is deleted even when the files are kept, so with "theme_delete" true
                // only the record disappears from the app.
                InsApplication.getInsApplication().getDaoSession().getInsBeanDao().deleteByKey(data.getRecordId());
                removeData(position);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public static MultiFragment getInstance(boolean supportDelete, boolean supportAd) {
        MultiFragment fragment = new MultiFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INTENT_SUPPORT_DELETE, supportDelete);
        bundle.putBoolean(KEY_INTENT_SUPPORT_BIG_AD, supportAd);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns early when called before initView has built the adapter.
     */
    private void initData() {
        if (mMultiAdapter == null) {
            return;
        }
        // In big-ad mode the fragment only ever shows a single record; with none set yet, nothing
        // is loaded and the current views stay as they are.
        if (mSupportBigAd) {
            if (mInsBean == null) {
                return;
            }
        }
        AbstractDao userDao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
        // Clearing first makes a single record replace whatever was shown before, rather than
        // being appended to it.
        mMultiAdapter.getData().clear();
        List<DownloadRecord> dataList ;
        if (mInsBean != null) {
            mMultiAdapter.addData(mInsBean);
        } else {
            // The adapter's sort mode picks the order: user names ascending, or highest id first
            // so the newest records lead.
            if (mMultiAdapter.isSortByUserName()) {
                dataList = (List<DownloadRecord>) userDao.queryBuilder().orderAsc(InsBeanDao.Properties.UserName).list();
            } else {
                dataList = (List<DownloadRecord>) userDao.queryBuilder().orderDesc(InsBeanDao.Properties.Id).list();
            }
            // Groups are built from the same list that then becomes the adapter's data.
            mMultiAdapter.setGroups(ListUtils.group(dataList));
            mMultiAdapter.setList(dataList);
        }
        mMultiAdapter.notifyDataSetChanged();
        mMultiAdapter.notifyDataSetChanged();
        if (mMultiAdapter.getData().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the row at position from the adapter, then shows the empty text if that was the last
     * row, for example when deleting the only record.
     */
    private void removeData(int position) {
        mMultiAdapter.removeAt(position);
        if (mMultiAdapter.getData().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts the record at the top and scrolls there so it is visible; it writes nothing to the
     * database.
     */
    public void addData(DownloadRecord insBean) {
        mMultiAdapter.addData(0, insBean);
        if (mMultiAdapter.getData().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public String getAdUnitId() {
        return AdConfig.getMultiAdUnitId();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.multi_fragment;
    }

    public MultiAdapter getMultiAdapter() {
        return mMultiAdapter;
    }

    /**
     * super.initView starts PostFragment's worker thread and handlers, which produce needs later.
     * The arguments must be set as getInstance sets them, or the getBoolean calls fail.
     */
    @Override
    public void initView() {
        super.initView();
        mSupportDelete = getArguments().getBoolean(KEY_INTENT_SUPPORT_DELETE);

        mSupportBigAd = getArguments().getBoolean(KEY_INTENT_SUPPORT_BIG_AD);

        mMultiAdapter = new MultiAdapter(R.layout.media_item_cascade, mSupportDelete);

        // The listener is PostFragment's public field; it must be set before initView runs,
        // otherwise the adapter receives null.
        mMultiAdapter.setMediaMultiActionListener(mMediaMultiActionListener);

        mRecyclerView = (RecyclerView) getElementView(R.id.recycler_view);
        mEmptyView = (TextView) getElementView(R.id.tv_empty);
        mRecyclerView.setAdapter(mMultiAdapter);
        // Long-press deletion is wired only when deletion is enabled; the adapter also gets the
        // flag for its own item layout.
        if (mSupportDelete) {
            mMultiAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                deletePost(position);
                return true;
            });
        }
        mMultiAdapter.setActionListener(new MultiAdapter.ActionListener() {
            @Override
            public void onAvatarClicked(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                // Tries to open the user's page on the record's platform; when ShareUtils reports
                // it could not, the tap falls back to the normal item click, which opens the
                // detail query.
                boolean notOpened = !ShareUtils.openPlatformLink(getActivity(), data.getPlatformCode(), data.getUserId(), data.getUserName());
                if (notOpened) {
                    onItemClicked(position);
                }
            }

            @Override
            public void onCopy(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                PostActions.copy(data);
            }

            @Override
            public void onDelete(int position) {
                deletePost(position);
            }

            @Override
            public void onDetail(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                // Only video and image records open the detail dialog; any other type does
                // nothing.
                if (data.getType() == DownloadParams.TYPE_VIDEO || data.getType() == DownloadParams.TYPE_IMAGE) {
                    InsApplication.getInsApplication().showDetailDialog(getActivity(), data.getResource(), data.getType() == DownloadParams.TYPE_VIDEO);
                }
            }

            @Override
            public void onItemClicked(int position) {
                onPhotoClicked(position);
            }

            @Override
            public void onOrigin(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                PostActions.openOrigin(data, getActivity());
            }

            @Override
            public void onPhotoClicked(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                // Builds the query from the record's platform code, source url, user id, user name
                // and avatar; produce shows progress and looks up the user's records off the main
                // thread.
                MediaRequest request = new MediaRequest(data.getPlatformCode(), data.getSourceUrl(), data.getUserId(), data.getUserName(), data.getUserAvatar());
                produce(request);
            }

            @Override
            public void onRename(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                // A post of several files renames its first one, as share and repost use it.
                String first = data.getResource().split("BreakChar")[0];
                File file = new File(first);
                InsApplication.getInsApplication().showEditDialog(getActivity(), file.getName(), new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(@Nullable Object bean) {
                        if (bean != null) {
                            String name = bean.toString();
                            if (!TextUtils.isEmpty(name)) {
                                // The new path keeps the old folder, so /x/a.jpg renamed to b.jpg
                                // becomes /x/b.jpg.
                                final String newName = file.getParentFile().getPath() + "/" + name;
                                File newFile = new File(newName);
                                if (file.renameTo(newFile)) {
                                    // Asks the media scanner to index the file under its new path.
                                    FrameworkApplication.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newName)));
                                    // Only the first path is swapped and the rest of the joined
                                    // string is kept, e.g. "/x/a.jpgBreakChar/x/c.jpg" with first
                                    // "/x/a.jpg" becomes "/x/b.jpgBreakChar/x/c.jpg".
                                    data.setResource(newName + data.getResource().substring(first.length()));
                                    mMultiAdapter.getData().get(position).setResource(data.getResource());
                                    // The record is saved only after a successful rename; a failed
                                    // rename leaves both file and record unchanged.
                                    InsApplication.getInsApplication().getDaoSession().getInsBeanDao().update(data);
                                }
                            }
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onRepost(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                // Reposts the first stored file, or passes an empty path when the record has no
                // files.
                String path = "";
                if (!TextUtils.isEmpty(data.getResource())) {
                    String[] paths = data.getResource().split("BreakChar");

                    if (paths != null && paths.length > 0) {
                        path = paths[0];
                    }
                }
                PostActions.repost(data, getActivity(), path);
            }

            @Override
            public void onShare(int position) {
                DownloadRecord data = mMultiAdapter.getData().get(position);
                // Shares the first local file; with no local files it falls back to sharing the
                // source url, and with neither it does nothing.
                if (!TextUtils.isEmpty(data.getResource())) {
                    String[] paths = data.getResource().split("BreakChar");
                    if (paths != null && paths.length > 0) {
                        ShareUtils.shareFile(getActivity(), REQUEST_CODE_DETAIL, paths[0]);
                    }
                } else if (!TextUtils.isEmpty(data.getSourceUrl())) {
                    ShareUtils.shareFile(getActivity(), REQUEST_CODE_DETAIL, data.getSourceUrl());
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Glide loads pause while the list moves and resume once it is idle, so images
                // load only for rows the list stops on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(mContext.get()).resumeRequests();
                } else {
                    Glide.with(mContext.get()).pauseRequests();
                }
            }
        });
        RecyclerUtils.initRecyclerView(getActivity(), mRecyclerView, RecyclerUtils.LayoutType.RECYCLE_LV, 0);
        // A record cached under "buck_name" becomes the single record shown, and it must be read
        // before initData runs.
        if (MemoryManager.getInstance().getCache().contains("buck_name")) {
            mInsBean = (DownloadRecord) MemoryManager.getInstance().getCache().get("buck_name");
        }
        initData();
    }

    /**
     * Forwards both values unchanged to the adapter as start position and item count, then resets
     * list and empty-text visibility.
     */
    public void notifyItemRangeChanged(int endIndex, int offsetSize) {
        mMultiAdapter.notifyItemRangeChanged(endIndex, offsetSize);
        if (mMultiAdapter.getData().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean showBigAd() {
        return mSupportBigAd;
    }

    /**
     * Reloads the ad, stores data.clone() as the single record to show and rebuilds the list from
     * it.
     */
    public void showPost(DownloadRecord data) {
        reloadAd();
        mInsBean = data.clone();
        initData();
    }
}
