/*
 * Turns a pasted or clipboard link into a queued download task. It fetches the page in a web
 * dialog, parses the returned HTML into a DownloadRecord, saves each media part to storage and
 * then inserts the record into the local database. The URL queue is persisted as JSON in the
 * MemoryManager store; its head is the task in progress and is removed only by downloadFinish,
 * which then calls nextDownload to start the next one. mDownloadingStatus and
 * mApplyAppStoragePermission gate starting a task, and success, failure, an already-saved link and
 * a cancelled permission dialog all reach downloadFinish, which clears the status. Progress on the
 * bar comes both from real part completions and from a countdown timer that simulates progress
 * over a three-minute window.
 */
package com.obleria.downloader.ui.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.base.core.manager.MemoryManager;
import common.base.core.manager.task.BackgroundExecutor;
import lib.core.framework.util.ViewUtils;
import com.base.kit.util.log.AppLogger;
import lib.core.common.init.AppInitializer;
import com.obleria.downloader.bean.DownloadRecord;
import app.platform.SocialPlatform;
import media.core.base.BaseFragment;
import media.core.util.AddressInfo;
import common.downloader.app.util.AdConfig;
import media.core.util.AdConfigUtils;
import common.app.downloader.util.ClipboardUtils;
import media.core.util.DownloadParams;
import util.GsonHolder;
import media.core.util.MediaDownloader;
import media.core.util.ResponseParser;
import com.mt.downloader.utils.KuaishouParser;
import media.core.util.TimeFormat;
import media.core.util.UrlUtils;

import com.google.gson.reflect.TypeToken;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.MainActivity;
import com.obleria.downloader.bean.InsBeanDao;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.obleria.downloader.widget.ProgressDialog;
import com.kstake.downloader.R;

import com.permission.check.PermissionListener;
import com.permission.check.PermissionUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class MainFragment extends BaseFragment {

    public static MainFragment newInstance() {
        return new MainFragment();
    }
    public static final int REQUEST_CODE_NOTICE = 1002;
    public static final int REQUEST_CODE_SETTING = 1003;
    private MainActivity.MediaSelectionListener mMediaMultiActionListener;
    private MainActivity.DownloadStatusListener mDownloadStatusListener;
    private EditText mUrlEt;
    private TextView mCopyTv;
    private ProgressBar mDownProgressBar;
    private FrequentVisit mFrequentVisit;
    private UsageFragment mUsageFragment;
    /**
     * FIFO of pending URLs whose head is the task being processed: it is peeked when the task
     * starts and polled only when it finishes. The field is replaced by the restored queue in
     * onCreateView.
     */
    private ConcurrentLinkedQueue<String> mDownloadQueue = new ConcurrentLinkedQueue<>();
    private ProgressDialog mProgressDialog;
    /**
     * Set while a task runs; volatile because download callbacks read it, and when it is false
     * late download results are ignored.
     */
    private volatile boolean mDownloadingStatus = false;
    /**
     * Time at which the status was set to true, or 0 when cleared; isDownloading measures the
     * timeout from it.
     */
    private long mDownloadingTime = 0;
    /**
     * 180000 ms, used both as the stale-status limit in isDownloading and as the total length of
     * the simulated-progress countdown.
     */
    private final long mDownloadingTimeout = 3 * 60 * 1000;
    private final long mCountDownMaxProgress = 99;
    /**
     * 20 * 60000 / 1000 = 1200 ms between countdown ticks; halved in onCreateView and reassigned
     * for every task in continueDownload.
     */
    private long mCountDownIntervalTime = 20 * 60000 / 1000;
    private CountDownTimer mCountDownTimer;
    /**
     * Delay in ms before the clipboard is read on resume and before an already-saved record is
     * shown.
     */
    private final long mCheckClipBoardTime = 200;
    /**
     * True while the go-to-settings dialog for denied storage permission is open; canExecuteNext
     * refuses new tasks meanwhile.
     */
    private boolean mApplyAppStoragePermission = false;
    private final int REQUEST_CODE_DOWNLOAD = 1001;

    /**
     * Treats a status older than the three-minute timeout as finished, so a task whose callbacks
     * never arrive stops blocking the paste button; a false status keeps time 0, so the check only
     * clears it again.
     */
    private boolean isDownloading(){
        if(System.currentTimeMillis() - mDownloadingTime > mDownloadingTimeout){
            setDownloadingStatus(false);
        }
        return mDownloadingStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_fragment, container, false);

        mUrlEt = root.findViewById(R.id.et_url);
        // The cursor is hidden whenever a task puts a URL into the field and comes back when the
        // user taps it.
        mUrlEt.setOnClickListener(v -> mUrlEt.setCursorVisible(true));
        mCopyTv = root.findViewById(R.id.tv_paste);
        mDownProgressBar = root.findViewById(R.id.pb_download_progress);
        root.findViewById(R.id.tv_paste).setOnClickListener(this);
        showFrequentVisit();

        // Records the first launch time once; showExtraDialog derives its cycle count from this
        // stamp.
        long show_dialog_time = MemoryManager.getInstance().getStore()
                .get("show_dialog_time", 0L);
        if (show_dialog_time == 0) {
            MemoryManager.getInstance().getStore().put("show_dialog_time",
                    System.currentTimeMillis());
        }

        String downloadTaskStore = MemoryManager.getInstance().getStore()
                .get("download_task", "");
        // Restores tasks left from an earlier session; an empty stored string makes Gson return
        // null, so the fresh empty queue is kept.
        ConcurrentLinkedQueue<String> downloadQueue = GsonHolder.getGson().fromJson(downloadTaskStore, new TypeToken<ConcurrentLinkedQueue<String>>() {}.getType());
        if(null != downloadQueue){
            mDownloadQueue = downloadQueue;
        }

        // Outside fast mode the default tick becomes 600 ms, though continueDownload sets it again
        // for every task.
        if(!AdConfigUtils.isFastMode()){
            mCountDownIntervalTime /= 2;
        }
        return root;
    }

    /**
     * Sends external text down the same path as a paste; empty text makes it read the clipboard
     * instead.
     */
    public void setMediaUrl(String mediaUrl) {
        checkCopyBoard(mediaUrl);
    }

    public void setDownloadStatusListener(MainActivity.DownloadStatusListener listener) {
        mDownloadStatusListener = listener;
    }

    public void setMediaMultiActionListener(MainActivity.MediaSelectionListener listener) {
        mMediaMultiActionListener = listener;
    }

    /**
     * Shows UsageFragment in the content container, reusing one instance and skipping the
     * transaction when it is already visible.
     */
    public void showHow2Use() {
        if (mUsageFragment == null) {
            mUsageFragment = UsageFragment.getInstance();
        }
        if(null != getFragmentManager() && !mUsageFragment.isVisible()) {
            getFragmentManager().beginTransaction().replace(R.id.fl_content, mUsageFragment).commit();
        }
    }

    /**
     * Replaces the content container with a new PrivacyFragment that reports back through the
     * given listener.
     */
    public void showPrivacy(MainActivity.CompletionListener listener) {
        if(null != getFragmentManager()) {
            PrivacyFragment privacyFragment = PrivacyFragment.getInstance(listener);
            getFragmentManager().beginTransaction().replace(R.id.fl_content, privacyFragment).commit();
        }
    }

    /**
     * Creates FrequentVisit once, handing it the selection listener held at that moment, and puts
     * it in the content container unless already visible; handleDownloadTask calls this again to
     * bring it back.
     */
    private void showFrequentVisit() {
        if (mFrequentVisit == null) {
            mFrequentVisit = FrequentVisit.getInstance();
            mFrequentVisit.setMediaMultiActionListener(mMediaMultiActionListener);
        }
        if(null != getFragmentManager() && !mFrequentVisit.isVisible()) {
            getFragmentManager().beginTransaction().replace(R.id.fl_content, mFrequentVisit).commit();
        }
    }

    public void reloadAd() {
        if (mFrequentVisit != null) {
            mFrequentVisit.reloadAd();
        }
    }

    /**
     * Posted to the UI thread because download callbacks call it too. A value below 0 or of 100
     * and up hides the bar; otherwise this method only moves the bar forward, so simulated and
     * real progress never pull it back, e.g. a bar at 66 ignores a later 40.
     */
    @Override
    public void onDownloadProgressChanged(int progress) {
        mUrlEt.post(() -> {
            if (progress < 0 || progress >= 100) {
                mDownProgressBar.setVisibility(View.GONE);
            } else {
                mDownProgressBar.setVisibility(View.VISIBLE);
                if (mDownProgressBar.getProgress() < progress) {
                    mDownProgressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_paste) {
            // While a task is running within the timeout, a new paste is refused with a toast.
            if(isDownloading()){
                AppInitializer.getInstance().showToastLong(R.string.tip_is_downloading);
                return;
            }
            ViewUtils.hideKeyboard(v);
            String insUrl = mUrlEt.getText().toString();
            // An empty field shows the empty-link toast but still reaches checkCopyBoard, which
            // then falls back to the clipboard.
            if (TextUtils.isEmpty(insUrl)) {
                AppInitializer.getInstance().showToast(R.string.tip_empty_link);
            }
            checkCopyBoard(insUrl);
        }
    }

    /**
     * Reads and clears the clipboard when no text is given, so the same copied link is not picked
     * up again on the next resume. A link of the one platform accepted into the queue is enqueued
     * and the method returns, leaving addDownloadQueue to decide whether to start; any other text
     * clears the field, shows the unsupported toast and enqueues nothing.
     */
    private void checkCopyBoard(String insUrl) {
        if (TextUtils.isEmpty(insUrl)) {
            insUrl = ClipboardUtils.getText();
            ClipboardUtils.clear();
        }
        if (!TextUtils.isEmpty(insUrl)) {
            showLoading();
            String url = UrlUtils.extractUrl(insUrl);
            if (!TextUtils.isEmpty(url)) {
                SocialPlatform appSource = SocialPlatform.fromUrl(url);
                if (null != appSource) {
                    // Only this platform's links enter the queue; the next branch sends two other
                    // platforms to an app details page through InsApplication and still falls
                    // through to the unsupported toast.
                    if (appSource == SocialPlatform.KUAISHOU) {
                        addDownloadQueue(url);
                        return;
                    }else if(appSource == SocialPlatform.KWAI || appSource == SocialPlatform.SNACKVIDEO){
                        InsApplication.getInsApplication().goAppDetail("com.kwtake.downloader");
                    }
                }
            }
            mUrlEt.setText("");
            mUrlEt.setCursorVisible(false);
            AppInitializer.getInstance().showToast(R.string.tip_link_not_supported);
        }
        // Also runs with no input at all, which is how onResume resumes a persisted queue; when
        // nothing can start, the extra dialog may be offered.
        nextDownload();
        if(!canExecuteNext()) {
            showExtraDialog();
        }
    }

    /**
     * Marks the task as running before the permission check so no second task starts while the
     * permission dialog is up. Without storage permission it hides the loading dialog and requests
     * both permissions with REQUEST_CODE_DOWNLOAD, whose answer arrives in
     * onRequestPermissionsResult; when nothing can start it only hides the loading dialog.
     */
    private void nextDownload() {
        if (canExecuteNext()) {
            setDownloadingStatus(true);
            if (PermissionUtils.hasPermissions(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                executeDownloadTask();
            } else {
                dismissLoading();
                PermissionUtils.with(this)
                        .permission(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .requestCode(REQUEST_CODE_DOWNLOAD)
                        .rationale((requestCode, rationale) ->
                                PermissionUtils.rationaleDialog(getActivity(), rationale).show())
                        .send();
            }
        }else{
            dismissLoading();
        }
    }

    /**
     * Routes the system result through PermissionUtils; a grant for the download request code
     * resumes the queue head through executeDownloadTask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (requestCode == REQUEST_CODE_DOWNLOAD) {
                    executeDownloadTask();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Blocks canExecuteNext until the user answers the settings dialog. Both dialog
                // callbacks clear it again. A plain denial ends the task.
                if(PermissionUtils.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)){
                    mApplyAppStoragePermission = true;
                    InsApplication.getInsApplication().showConfirmDialog(getActivity(), R.string.tip_grant_permission, new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm(Object content) {
                            // Opens this app's details page in system settings so the user can
                            // grant storage access there.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
                            mApplyAppStoragePermission = false;
                        }

                        @Override
                        public void onCancel() {
                            mApplyAppStoragePermission = false;
                            downloadFail();
                        }
                    });
                } else {
                    downloadFail();
                }
            }
        });
    }

    /**
     * Works on the queue head without removing it. For one platform the URL is used as is; for the
     * rest UrlUtils.parseUrl runs on the background executor and the result is posted back to the
     * UI thread, falling back to the original URL when it is empty.
     */
    private void executeDownloadTask() {
        String url = mDownloadQueue.peek();
        SocialPlatform appSource = SocialPlatform.fromUrl(url);
        if (appSource == SocialPlatform.SNACKVIDEO) {
            handleDownloadTask(url, appSource);
        } else {
            showLoading();
            BackgroundExecutor.execute(() -> {
                final String parseUrl = UrlUtils.parseUrl(url);
                mUrlEt.post(() -> handleDownloadTask(!TextUtils.isEmpty(parseUrl) ? parseUrl : url, appSource));
            });
        }
    }

    /**
     * Shows the URL in the field scrolled to its start and, when more than one task is queued,
     * reports the queue size, e.g. 3 queued shows 3.
     */
    private void handleDownloadTask(String url, SocialPlatform appSource) {
        mUrlEt.setText(url);
        mUrlEt.setSelection(0);
        mUrlEt.setCursorVisible(false);

        if(mDownloadQueue.size() > 1){
            AppInitializer.getInstance().showToast(AdConfig.formatString(R.string.tip_download_task_left, mDownloadQueue.size()));
        }

        showLoading();
        showFrequentVisit();
        InsBeanDao insBeanDao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
        List<DownloadRecord> insBeans;
        // For the queued platform the lookup is a LIKE match on the text from the last dot before
        // the query string, e.g. "a/b/clip.mp4?t=1" gives "%.mp4%"; a URL without "?" matches on
        // the whole URL. Other platforms need an exact match on the Url column.
        if (appSource == SocialPlatform.KUAISHOU) {
            String fileName = url;
            if(url.contains("?")){
                String tempUrl = url.substring(0, url.indexOf("?"));
                fileName = tempUrl.substring(tempUrl.lastIndexOf("."));
            }
            insBeans = insBeanDao.queryBuilder()
                    .where(InsBeanDao.Properties.Url.like("%" + fileName + "%"))
                    .list();
        } else {
            insBeans = insBeanDao.queryRaw("where " + InsBeanDao.Properties.Url.columnName + "=?", url);
        }
        // A saved record means the link was downloaded before: after 200 ms the first match is
        // shown, and showMedia's call to downloadFinish removes the task and moves on.
        if (insBeans.size() > 0) {
            mUrlEt.postDelayed(() -> {
                showMedia(insBeans.get(0));
                AppInitializer.getInstance().showToast(R.string.tip_download_yet);
            }, mCheckClipBoardTime);
        } else {
            executeDownload(appSource, url, insBeanDao);
        }
    }

    /**
     * Adds a URL only once and persists the queue at once so it survives a restart. A new URL
     * starts immediately if idle and no settings dialog is open, otherwise it waits with a toast;
     * a duplicate shows the same toast and calls nextDownload, which starts the head if possible
     * or just hides the loading dialog.
     */
    private void addDownloadQueue(String url) {
        if (!mDownloadQueue.contains(url)) {
            mDownloadQueue.add(url);
            MemoryManager.getInstance().getStore().put("download_task",
                    GsonHolder.getGson().toJson(mDownloadQueue));
            if(!mDownloadingStatus && !mApplyAppStoragePermission) {
                nextDownload();
            }else {
                AppInitializer.getInstance().showToast(R.string.tip_link_add_download_queue);
                dismissLoading();
            }
        } else {
            AppInitializer.getInstance().showToast(R.string.tip_link_add_download_queue);
            nextDownload();
        }
    }

    /**
     * A task may start only when none runs, the permission-settings dialog is not open and the
     * queue is non-empty.
     */
    private boolean canExecuteNext() {
        return !mDownloadingStatus && !mApplyAppStoragePermission
                && mDownloadQueue.size() > 0;
    }

    /**
     * Stamps the start time on true and resets it to 0 on false, feeding isDownloading's timeout.
     */
    private void setDownloadingStatus(boolean status) {
        mDownloadingStatus = status;
        mDownloadingTime = status ? System.currentTimeMillis() : 0;
    }

    /**
     * Applies TimeFormat.toCycles to the stored dialog stamp. A nonzero count divisible by 3 shows
     * the group dialog; otherwise, until the rate dialog has been confirmed, one divisible by 7
     * shows it, and either branch resets the stamp. E.g. 6 gives the group dialog, 14 the rate
     * dialog, and 21 the group dialog because the first test wins.
     */
    private void showExtraDialog() {
        long cycles = TimeFormat.toCycles(MemoryManager.getInstance()
                .getStore().get("show_dialog_time", 0L));
        if (cycles != 0 && cycles % 3 == 0) {
            MemoryManager.getInstance().getStore().put("show_dialog_time",
                    System.currentTimeMillis());
            InsApplication.getInsApplication()
                    .showGroupDialog(getActivity(), R.string.text_app_group_tip,
                            new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onConfirm(Object content) {
                                    InsApplication.getInsApplication().goFamilyApp();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
        } else if (!MemoryManager.getInstance().getStore()
                .get("show_rate_flag", false) && cycles != 0 && cycles % 7 == 0) {
            MemoryManager.getInstance().getStore()
                    .put("show_dialog_time", System.currentTimeMillis());
            InsApplication.getInsApplication()
                    .showGroupDialog(getActivity(), R.string.text_app_rate_tip,
                            new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onConfirm(Object content) {
                                    // Remembers the confirmation so the rate branch is never taken
                                    // again.
                                    MemoryManager.getInstance().getStore()
                                            .put("show_rate_flag", true);
                                    InsApplication.getInsApplication().showRateDialog(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
        }
    }

    /**
     * Shows the loading dialog and hands the URL to the web path, the only fetch used here.
     */
    private void executeDownload(SocialPlatform appSource, String insUrl,
                                 InsBeanDao insBeanDao) {
        showLoading();
        downloadWithWeb(appSource, insBeanDao, insUrl);
    }

    /**
     * WebDialogFragment loads the page and returns its HTML; closing it ends the task through
     * downloadFinish, and parsing runs on the background executor.
     */
    private void downloadWithWeb(SocialPlatform appSource, InsBeanDao insBeanDao,
                                 String mediaUrl) {
        WebDialogFragment.show(getActivity(), mediaUrl,
                new WebDialogFragment.IHtmlListener() {
                    @Override
                    public void dismiss() {
                        downloadFinish();
                    }

                    @Override
                    public void receiveHtml(String html) {
                        // Any exception, including saveResource's check for missing user data, is
                        // logged, ends the task and shows the failure toast.
                        BackgroundExecutor.execute(() -> {
                            try {
                                DownloadRecord insBean = null;
                                if (appSource == SocialPlatform.KUAISHOU) {
                                    insBean = KuaishouParser.parse(html);
                                } else if (appSource == SocialPlatform.SNACKVIDEO) {
                                    insBean = ResponseParser.parseSnack(html);
                                    // When the parsed record has no user id, the userId query
                                    // parameter of the page URL fills it, which lets
                                    // saveResource's check pass.
                                    if (TextUtils.isEmpty(insBean.getUserId())) {
                                        insBean.setUserId(Uri.parse(mediaUrl).getQueryParameter("userId"));
                                    }
                                }
                                insBean.setSourceUrl(mediaUrl);
                                saveResource(insBeanDao, insBean);
                            } catch (Exception e) {
                                AppLogger.tag("InsDownload").e(e.getMessage());
                                downloadFinish();
                                AppInitializer.getInstance().showToast(R.string.tip_download_fail);
                            }
                        });
                    }
                });
    }

    /**
     * Runs on the background thread. A record without resource is saved as text straight away; one
     * with resource goes to continueDownload unless a high-quality option applies, in which case
     * the reward flow decides the status passed to executeRewardResult.
     */
    private void saveResource(InsBeanDao insBeanDao, DownloadRecord insBean) {
        if (TextUtils.isEmpty(insBean.getResource())) {
            insBean.setType(DownloadParams.TYPE_TEXT);
        }
        if (TextUtils.isEmpty(insBean.getUserId()) && TextUtils.isEmpty(insBean.getUserName())) {
            throw new NullPointerException("userId or userName cannot be null");
        }
        if (!TextUtils.isEmpty(insBean.getResource())) {
            dismissLoading();
            if (!supportActiveHighQuality(insBean) && !supportDirectHighQuality(insBean)) {
                continueDownload(insBeanDao, insBean);
            } else {
                if (AdConfigUtils.isNeedReward()) {
                    // The reward dialog is offered only when the BreakChar-separated resource has
                    // an even number of entries, e.g. 2 or 4; an odd count proceeds as if
                    // rewarded.
                    String[] urls = insBean.getResource().split("BreakChar");
                    if (urls.length % 2 == 0) {
                        // Posted because this runs on the background executor and the dialog needs
                        // the UI thread.
                        mUrlEt.post(() -> InsApplication.getInsApplication()
                                .showNormalDialog(getActivity(),
                                        R.string.text_no_watermark, R.string.text_no_watermark_video,
                                        null,
                                        new BaseDialogFragment.DialogCallback() {
                                            @Override
                                            public void onConfirm(Object content) {
                                                InsApplication.getInsApplication().showAdReward(getActivity(),
                                                        status -> {
                                                            // A completed reward stores the high_quality flag
                                                            // and calls setHighQualityUnlocked(false) before
                                                            // continuing.
                                                            if(status){
                                                                MemoryManager.getInstance().getStore().put("high_quality", true);
                                                                AdConfigUtils.setHighQualityUnlocked(false);
                                                            }
                                                            executeRewardResult(status, insBean, insBeanDao);
                                                        }, true);
                                            }

                                            @Override
                                            public void onCancel() {
                                                executeRewardResult(false, insBean, insBeanDao);
                                            }
                                        }, null));
                    } else {
                        executeRewardResult(true, insBean, insBeanDao);
                    }
                } else {
                    executeRewardResult(true, insBean, insBeanDao);
                }
            }
        } else {
            downloadSuccess(insBeanDao, insBean);
        }
    }

    /**
     * With direct high quality, handleDownloadResource receives the reward status before any file
     * is fetched; the download itself runs either way.
     */
    private void executeRewardResult(boolean status, DownloadRecord insBean,
                                     InsBeanDao insBeanDao) {
        if (supportDirectHighQuality(insBean)) {
            handleDownloadResource(status, insBean);
        }
        continueDownload(insBeanDao, insBean);
    }

    /**
     * Resets the bar to 0 on the UI thread, then picks the countdown tick: up to 4 parts of a
     * non-video type use 600 ms outside fast mode or 1200 ms in it, anything else 1200 ms or 1800
     * ms. Each part gets its own attempt counter starting at 1, while all parts share one TreeMap
     * of results keyed by index.
     */
    private void continueDownload(InsBeanDao insBeanDao, DownloadRecord insBean) {
        AppInitializer.getInstance().showToast(R.string.tip_is_downloading);
        mUrlEt.post(() -> {
            mDownProgressBar.setVisibility(View.VISIBLE);
            mDownProgressBar.setProgress(0);
            //展示大屏广告
            InsApplication.getInsApplication().showAdPage();
        });

        List<String> selectedUrls = Arrays.asList(insBean.getResource().split("BreakChar"));
        TreeMap<Integer, String> treeMap = new TreeMap<>();

        if (selectedUrls.size() <= 4 && insBean.getType() != DownloadParams.TYPE_VIDEO) {
            if(!AdConfigUtils.isFastMode()) {
                mCountDownIntervalTime = 20 * 60000 / (1000 * 2);
            }else{
                mCountDownIntervalTime = 20 * 60000 / 1000;
            }
        } else {

            if(!AdConfigUtils.isFastMode()) {
                mCountDownIntervalTime = 20 * 60000 / 1000;
            }else{
                mCountDownIntervalTime = 30 * 60000 / 1000;
            }
        }
        // Issues every part's download in turn without waiting; completion is detected in the
        // callbacks once the map holds one entry per part.
        for (int progress = 0; progress < selectedUrls.size(); progress++) {
            download(selectedUrls.get(progress), progress, treeMap,
                    selectedUrls.size(), insBeanDao, new AtomicInteger(1), insBean);
        }
    }

    /**
     * Runs for the three-minute timeout with ticks every mCountDownIntervalTime, turning elapsed
     * time into a percentage: with 60000 ms left, (180000 - 60000) * 100 / 180000 = 66. It cancels
     * itself once the bar passes 99.
     */
    private void startCountDownTimer() {
        cancelCountDownTimer();
        mCountDownTimer = new CountDownTimer(mDownloadingTimeout, mCountDownIntervalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mDownProgressBar.getProgress() > mCountDownMaxProgress) {
                    cancelCountDownTimer();
                    return;
                }
                int progress = (int) ((mDownloadingTimeout - millisUntilFinished) * 100 / mDownloadingTimeout);
                onDownloadProgressChanged(progress);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Nulls the field so onFakeDownload can start a fresh timer.
     */
    private void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Posted to the UI thread since background work calls it; the dialog is created once and shown
     * only if not already showing.
     */
    private void showLoading() {
        mUrlEt.post(() -> {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity())
                        .setContent(R.string.tip_is_querying);
            }
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
        });
    }

    private void dismissLoading() {
        mUrlEt.post(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Builds the destination path from the URL and the media type and format given by
     * DownloadParams, then starts MediaDownloader with a callback that reports this part's
     * progress and result.
     */
    private void download(String url, Integer progress,
                          Map<Integer, String> treeMap, int size, InsBeanDao insBeanDao,
                          AtomicInteger atomicInteger, DownloadRecord insBean) {
        DownloadParams.Builder download = DownloadParams.Builder.of(insBean.getType(), url);
        String dstPath = MediaDownloader.buildFilePath(url, download.getMediaType(), download.getFormat());
        MediaDownloader.download(download.getMediaType(), url, dstPath, new AddressInfo.DownloadCallback() {
            @Override
            public void onDownloadProgress(int i) {
                MainFragment.this.onDownloadProgressChanged(i);
            }

            @Override
            public void onDownloadStatus(boolean success, String savePath) {
                // Results arriving after the task was finished or timed out are dropped and only
                // hide the bar.
                if(mDownloadingStatus) {
                    // The counter starts at 1 and rises on each failure, so the first and second
                    // failures retry (the toast shows attempts 2 and 3) and the third gives up,
                    // storing the original URL for that index.
                    if (!success) {
                        //retry 3 times
                        if (atomicInteger.incrementAndGet() > 3) {
                            treeMap.put(progress, url);
                            // Completed share of parts, e.g. 2 of 3 gives 2 * 100 / 3 = 66, which
                            // the bar takes only if higher.
                            int finishProgress = treeMap.size() * 100 / size;
                            onDownloadProgress(finishProgress);
                            AppInitializer.getInstance().showToast(R.string.tip_download_fail);
                            // A part given up on last settles the task too, with its URL kept.
                            if (treeMap.size() == size) {
                                insertResource(treeMap, insBeanDao, insBean);
                            }
                        } else {
                            // The timer is cancelled so onFakeDownload during the retry can start
                            // it again.
                            cancelCountDownTimer();
                            AppInitializer.getInstance().showToast(AdConfig.formatString(R.string.tip_download_retry, progress + 1, atomicInteger.get()));
                            download(url, progress, treeMap, size, insBeanDao, atomicInteger, insBean);
                        }
                        return;
                    }
                    // Keyed by part index so insertResource rebuilds the resource in the original
                    // order whatever order parts finish in.
                    treeMap.put(progress, savePath);
                    int finishProgress = treeMap.size() * 100 / size;
                    onDownloadProgress(finishProgress);

                    if (treeMap.size() == size) {
                        insertResource(treeMap, insBeanDao, insBean);
                    }
                }else{
                    mUrlEt.post(() -> mDownProgressBar.setVisibility(View.GONE));
                }
            }

            // Starts the simulated countdown on the UI thread only if none is running, so repeated
            // calls do not restart it.
            @Override
            public void onFakeDownload() {
                if (mCountDownTimer == null) {
                    mUrlEt.post(MainFragment.this::startCountDownTimer);
                }
            }
        });
    }

    /**
     * Joins the map's non-empty values in ascending index order, each followed by BreakChar, e.g.
     * {0: p0, 1: p1} ends as "p0BreakCharp1" after trimming. With active high quality and
     * watermark removal enabled the bar is reset and removeWaterMark takes over; otherwise the
     * record is saved, and an empty join fails the task.
     */
    private void insertResource(Map<Integer, String> treeMap, InsBeanDao insBeanDao, DownloadRecord insBean) {
        Iterator<Integer> iterator = treeMap.keySet().iterator();
        StringBuilder urlBuilder = new StringBuilder();
        String value;
        while (iterator.hasNext()) {
            value = treeMap.get(iterator.next());
            if (!TextUtils.isEmpty(value)) {
                urlBuilder.append(value).append("BreakChar");
            }
        }
        String urls = urlBuilder.toString();
        if (null != insBean && !TextUtils.isEmpty(urls)) {
            // drop the trailing "BreakChar" separator
            insBean.setResource(urls.substring(0, urls.length() - 9));
            if (supportActiveHighQuality(insBean) && AdConfigUtils.isWatermarkRemovalEnabled()) {
                AppInitializer.getInstance().showToast(R.string.tip_is_downloading);
                cancelCountDownTimer();
                mUrlEt.post(() -> {
                    mDownProgressBar.setVisibility(View.VISIBLE);
                    mDownProgressBar.setProgress(0);
                });
                removeWaterMark(insBean, insBeanDao);
            } else {
                downloadSuccess(insBeanDao, insBean);
            }
        } else {
            downloadFail();
        }
    }

    /**
     * The insert returns the new row id, kept as the record id; then on the UI thread the listener
     * is told and the record is shown, which ends the task.
     */
    @Override
    public void downloadSuccess(InsBeanDao insBeanDao, DownloadRecord insBean) {
        insBean.setRecordId(insBeanDao.insert(insBean));
        AppInitializer.getInstance().showToast(R.string.tip_download_success);
        mUrlEt.post(() -> {
            if (mDownloadStatusListener != null) {
                mDownloadStatusListener.onMediaAdded(insBean);
            }
            showMedia(insBean);
        });
    }

    /**
     * Clears the field and ends the task first, so the next queued link can start. It then records
     * the first download time once, shows the post in FrequentVisit and offers the extra dialog
     * only when the queue cannot continue and UrlUtils.isBatchUrls rejects the resource.
     */
    private void showMedia(DownloadRecord insBean) {
        mUrlEt.setText("");
        mUrlEt.setCursorVisible(false);
        downloadFinish();
        long first_download_time = MemoryManager.getInstance().getStore()
                .get("first_download_time", 0L);
        if (first_download_time == 0) {
            MemoryManager.getInstance().getStore().put("first_download_time",
                    System.currentTimeMillis());
        }
        mFrequentVisit.showPost(insBean);
        if (!canExecuteNext() && !UrlUtils.isBatchUrls(insBean.getResource())) {
            showExtraDialog();
        }
    }

    /**
     * Ends the task the same way a success does, but with a failure toast.
     */
    private void downloadFail() {
        downloadFinish();
        AppInitializer.getInstance().showToast(R.string.tip_download_fail);
    }

    /**
     * Order matters: the head is polled and the shortened queue persisted before the status is
     * cleared, and nextDownload must come last because canExecuteNext needs the status false.
     * Passing 100 hides the bar.
     */
    private void downloadFinish() {
        cancelCountDownTimer();
        onDownloadProgressChanged(100);
        mDownloadQueue.poll();
        MemoryManager.getInstance().getStore().put("download_task",
                GsonHolder.getGson().toJson(mDownloadQueue));
        dismissLoading();
        setDownloadingStatus(false);
        nextDownload();
    }

    /**
     * On Android 10 and later the clipboard read waits 200 ms, giving the window time to gain
     * focus, since clipboard access there is limited to the focused app. Passing empty text makes
     * checkCopyBoard read the clipboard and also resume any persisted queue.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mCopyTv.postDelayed(() -> checkCopyBoard(""), mCheckClipBoardTime);
        } else {
            checkCopyBoard("");
        }
    }

    /**
     * Stops the countdown so its ticks no longer touch the views once the fragment is detached.
     */
    @Override
    public void onDetach() {
        cancelCountDownTimer();
        super.onDetach();
    }
}
