/*
 * Runs one download from a page link: run opens the page in a web dialog, the returned HTML is
 * parsed into a DownloadRecord only for the KUAISHOU platform, and dispatchDownload picks a path
 * by the record's type, its entry count and the settings. For paired lists it may ask the user,
 * through a dialog and a reward flow, which half of the entries to keep. Each entry is then
 * downloaded with up to three attempts, and the saved paths are gathered in a TreeMap keyed by
 * position. Once every position has a value, the joined paths replace the record's resource and
 * the record is saved. Progress, loading, countdown and failure go to the DownloadListener.
 */
package app.download;

import android.app.Activity;
import android.text.TextUtils;

import com.kstake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.bean.InsBeanDao;
import com.mt.downloader.ui.main.WebDialogFragment;
import com.mt.downloader.utils.Downloader;
import com.mt.downloader.utils.FileDownloader;
import com.mt.downloader.utils.MediaTypeResolver;
import com.mt.downloader.widget.BaseDialogFragment;

import app.platform.SocialPlatform;

import com.obleria.downloader.bean.DownloadRecord;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import l8.ActivityChecker;
import l8.AppSettings;

import o8.ErrorReporter;
import o8.PrefsHolder;

import y8.Logger;

import com.mt.framework.view.widget.ToastManager;

/**
 * 通过 WebView 获取页面数据并下载其中的资源
 */
public class InsDownloadTask extends DownloadTaskBase implements Runnable {
    /**
     * Page opened in the web dialog, and the only field set on the records passed to downloadFail.
     */
    public String pageUrl;
    /**
     * Only KUAISHOU leads to parsing in receiveData; for any other value the received HTML is
     * ignored.
     */
    public SocialPlatform platform;
    public InsBeanDao dao;
    /**
     * When true, dispatchDownload keeps the even-index half without the dialog, onDownloadStatus
     * always forwards results, and finishResourceBatch may use the media saver even with auto-save
     * off.
     */
    public boolean highQualityRequested;

    public InsDownloadTask(
            String pageUrl,
            SocialPlatform platform,
            InsBeanDao dao,
            boolean highQualityRequested,
            DownloadListener listener
    ) {
        this.pageUrl = pageUrl;
        this.platform = platform;
        this.dao = dao;
        this.listener = listener;
        this.highQualityRequested = highQualityRequested;
    }

    /**
     * Confirm leads to the reward flow, whose callback reports the chosen quality; cancel goes
     * straight to downloadWithFilter with false, which keeps the odd-index half.
     */
    private void showWatermarkDialog(DownloadRecord record, InsBeanDao dao){
        InsApplication.getInsApplication().showNormalDialog(
                listener.getActivity(),
                R.string.text_no_watermark,
                R.string.text_no_watermark_video,
                null,
                new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm(Object result) {
                        InsApplication.getInsApplication().showAdReward(
                                listener.getActivity(),
                                isHighQuality -> onQualityChosen(record, dao, isHighQuality),
                                true
                        );
                    }

                    @Override
                    public void onCancel() {
                        downloadWithFilter(false, record, dao, false);
                    }

                    private void onQualityChosen(DownloadRecord recordx, InsBeanDao daox, boolean isHighQuality) {
                        if (isHighQuality) {
                            // The choice is stored, and the watermark dialog setting that
                            // dispatchDownload checks before offering this dialog is turned off.
                            PrefsHolder.getInstance().getPrefs().put("high_quality", Boolean.TRUE);
                            AppSettings.setWatermarkDialogEnabled(false);
                        }
                        downloadWithFilter(isHighQuality, recordx, daox, true);
                    }
                },
                null
        );
    }

    public final void dispatchDownload(InsBeanDao dao, DownloadRecord record) {
        if (listener != null) {
            listener.dismissLoading();
        }

        // Type 4 marks a record with nothing to fetch; it then falls through to
        // onDownloadFinished below.
        if (TextUtils.isEmpty(record.getResource())) {
            record.setType(4);
        }

        // Checked after the type change, so even a record with no resource throws here when it has
        // no user; from receiveData this ends in downloadFail.
        if (TextUtils.isEmpty(record.getUserId()) && TextUtils.isEmpty(record.getUserName())) {
            throw new NullPointerException("userId or userName cannot be null");
        }

        // A type 3 record reaches this point only with a non-empty resource, because an empty one
        // was just turned into type 4 and goes to onDownloadFinished instead of downloading its
        // cover.
        if (record.getType() == 3) {
            // 状态为3：只下载单个资源
            downloadSingle(dao, record);
            return;
        }

        if (!TextUtils.isEmpty(record.getResource())) {
            if ((supportsResume(record)) || isPlatformRedirect(record)) {
                if (AppSettings.isWatermarkDialogEnabled()) {
                    // Entries are treated as pairs. With an odd count, say 3, the dialog is
                    // skipped and the settings below choose the half; trailing empty entries are
                    // dropped by split before counting.
                    int mediaCount = record.getResource().split("BreakChar").length;
                    if (mediaCount % 2 == 0) {
                        // 检查Activity是否在运行
                        if (ActivityChecker.isActivityRunning(listener.getActivity())) {
                            boolean userRequestedQuality = highQualityRequested;
                            if (userRequestedQuality) {
                                // 用户请求高质量：保留索引为偶数的资源后下载
                                downloadWithFilter(true, record, dao, true);
                            } else {
                                // 提示用户是否需要无水印版本
                                listener.getActivity().runOnUiThread(() -> showWatermarkDialog(record, dao));
                            }
                        } else {
                            if (listener != null) {
                                listener.downloadFail(new Exception("isActivityRunning false"), record);
                            }
                        }
                        return;
                    }
                }

                // 不弹窗时根据设置决定保留哪一半资源，然后下载
                boolean enableFilter = AppSettings.isHighQualityEnabled() || AppSettings.isNoWatermarkEnabled() || highQualityRequested;
                // Trimming happens only when isPlatformRedirect holds, so a record that reached
                // here through supportsResume alone keeps all its entries.
                downloadWithFilter(enableFilter, record, dao, false);

            } else {
                // 直接下载全部资源
                startResourceDownloads(dao, record, false);
            }
        } else {
            onDownloadFinished(dao, record);
        }
    }


    @Override
    public void onDownloadFinished(InsBeanDao dao, DownloadRecord record) {
        // Any exception in these steps, including from saveRecord, switches the listener call from
        // showMedia to onDownloaded and shows a different toast.
        try {
            long firstDownloadTime = PrefsHolder.getInstance().getPrefs().get("first_download_time", 0L);
            if (0 == firstDownloadTime) {
                PrefsHolder.getInstance().getPrefs().put("first_download_time", System.currentTimeMillis());
            }
            // "2" marks the record as finished, against the "1" set when downloads start. The
            // first-download time above is written once, while the stored value is still 0.
            record.setExtra("2");
            dao.saveRecord(record);
            Logger.tag("MtDownload").d("InsBean Id:" + record.getRecordId());
            ToastManager.getInstance().show(R.string.tip_download_success);
            if (listener != null) {
                listener.showMedia(record);
            }
        } catch (Exception e) {
            Logger.tag("MtDownload").d("downloadSuccess:" + e.getMessage());
            if (listener != null) {
                listener.onDownloaded(record);
            }
            ToastManager.getInstance().show(R.string.tip_download_yet);
        }
    }

    /**
     * 下载资源：
     * 1. 显示进度条；
     * 2. 将资源分割为单个链接列表，并按数量调整倒计时间隔；
     * 3. 启动每个资源的下载，处理进度、完成与失败逻辑。
     */
    public final void startResourceDownloads(InsBeanDao dao, DownloadRecord record, boolean supportFading) {
        // 1. 显示进度条
        if (record.getType() == 2) {
            ToastManager.getInstance().show(R.string.tip_is_downloading);
        }

        // Marks the record as in progress; onDownloadFinished later replaces this with "2".
        record.setExtra("1");
        if (listener != null) {
            listener.showProgressBar(record);
            if (ActivityChecker.isActivityRunning(listener.getActivity())) {
                listener.getActivity().runOnUiThread(() -> showProgressOnUi(supportFading));
            }
        }

        // 2. 分割资源列表：resource = "url1BreakCharurl2BreakChar..."
        List<String> downloadList = java.util.Arrays.asList(record.getResource().split("BreakChar"));

        // 3. 逐个下载链接，最终用 TreeMap 保持顺序
        TreeMap<Integer, String> downloadMap = new TreeMap<>();

        // 按资源数量调整倒计时间隔
        if (downloadList.size() <= 4 && record.getType() != 2) {
            if (listener != null) listener.changeCountDownIntervalTime(false);
        } else {
            if (listener != null) listener.changeCountDownIntervalTime(true);
        }

        // All callbacks write into the one downloadMap, but each position gets its own retry
        // counter starting at 1, so failures of one entry do not use up another's attempts.
        for (int i = 0; i < downloadList.size(); i++) {
            int index = i;
            downloadResource(
                    downloadList.get(index),
                    index,
                    downloadMap,
                    downloadList.size(),
                    dao,
                    new AtomicInteger(1),
                    record
            );
        }

        // 只有一项资源且状态为1时启动计时器
        if (record.getType() == 1 && downloadList.size() == 1) {
            if (listener != null) {
                listener.startCountDownTimer(record);
            }
        }
    }

    private void showProgressOnUi(boolean isDownloading) {
    }

    /**
     * 单个资源下载：
     * - 根据状态和链接取得下载参数；
     * - 下载成功后记录保存路径；
     * - 失败则重试或记录原始 URL。
     */
    public final void downloadResource(String url,
                                  Integer index,
                                  Map<Integer, String> downloadMap,
                                  int totalCount,
                                  InsBeanDao dao,
                                  AtomicInteger retryCounter,
                                  DownloadRecord record) {
        // The media type comes from the record's type and the URL, and decides both the type given
        // to the downloader and the type and extension used to build the target path.
        MediaTypeResolver.MediaType uaInfo = MediaTypeResolver.MediaType.fromStatus(record.getType(), url);

        // 执行下载
        FileDownloader.download(
                uaInfo.getType(),
                url,
                FileDownloader.createFilePath(url, uaInfo.getType(), uaInfo.getExtension()),
                new Downloader.Callback() {
                    @Override
                    public void onDownloadProgress(int progress) {
                        notifyProgress(progress, record);
                    }

                    @Override
                    public void onDownloadStatus(boolean ok, String savedPath, Exception ex) {
                        if (listener != null) {
                            // 未请求高质量且已不在下载中时关闭进度条
                            if (!highQualityRequested && !listener.isDownloadingStatus()) {
                                listener.hideProgressBar();
                            } else {
                                onResourceResult(ok, downloadMap, index, savedPath, record, totalCount, dao, retryCounter, url, ex);
                            }
                        }
                    }

                    @Override
                    public void onFakeDownload() {
                        if (listener != null) {
                            listener.startCountDownTimer(record);
                        }
                    }
                }
        );
    }

    @Override
    public void run() {
        fetchPageHtml();
    }

    /**
     * Type 3 path: downloads the cover only and appends the saved path to resource with the
     * separator. The record is saved whether the download succeeds or fails.
     */
    public final void downloadSingle(InsBeanDao dao, DownloadRecord record) {
        String url = record.getCover();
        if (TextUtils.isEmpty(url)) {
            onDownloadFinished(dao, record);
            return;
        }

        if (listener != null) {
            listener.startCountDownTimer(record);
        }

        // The type here comes from the URL alone, unlike downloadResource, which also uses the
        // record's type.
        MediaTypeResolver.MediaType ua = MediaTypeResolver.MediaType.fromUrl(url);
        FileDownloader.download(
                ua.getType(),
                url,
                FileDownloader.createFilePath(url, ua.getType(), ua.getExtension()),
                new Downloader.Callback() {
                    @Override
                    public void onDownloadProgress(int progress) {
                        notifyProgress(progress, record);
                    }

                    @Override
                    public void onDownloadStatus(boolean ok, String path, Exception ex) {
                        if (ok) {
                            String old = record.getResource();
                            // A resource "a" becomes "aBreakChar" plus the path; the added entry
                            // also lets notifyProgress report, since the list now has two entries.
                            record.setResource(old + "BreakChar" + path);
                        } else {
                            ErrorReporter.getInstance().report(ex);
                        }
                        // Progress 100 is sent before finishing, on both success and failure.
                        notifyProgress(100, record);
                        onDownloadFinished(dao, record);
                    }

                    @Override
                    public void onFakeDownload() {
                        // no op
                    }
                }
        );
    }

    /**
     * Does nothing when listener is null. Closing the dialog reports a cancel, and HTML for any
     * platform other than KUAISHOU gets no further callback.
     */
    public void fetchPageHtml() {
        if (listener != null) {
            listener.showLoading();
            // 检查 Activity 是否可用
            if (ActivityChecker.isActivityRunning(listener.getActivity())) {
                WebDialogFragment.show(listener.getActivity(), pageUrl, new WebDialogFragment.IHtmlListener() {
                    @Override
                    public void dismiss() {
                        if (listener != null) {
                            listener.downloadFail(new Exception("cancel download"), new DownloadRecord().setSourceUrl(pageUrl));
                        }
                    }

                    @Override
                    public void receiveData(String html) {
                        try {
                            // Logs whether this callback runs on the main thread; dispatchDownload
                            // and the listener calls below run on whichever thread delivers it.
                            Logger.tag("InsDownload").d("receiveHtml 运行在主线程：" + (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()));
                            if (platform == SocialPlatform.KUAISHOU) {
                                // Errors from parsing and from dispatchDownload, such as the
                                // missing-user exception, are caught below and reported with a
                                // record holding only pageUrl.
                                DownloadRecord record = com.mt.downloader.utils.KuaishouParser.parse(html);
                                record.setSourceUrl(pageUrl);
                                dispatchDownload(dao, record);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.downloadFail(e, new DownloadRecord().setSourceUrl(pageUrl));
                            }
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.downloadFail(new Exception("activity is not running"), new DownloadRecord().setSourceUrl(pageUrl));
                }
            }
        }
    }

    /**
     * Trimming applies only to type 2 records from KUAISHOU or KWAI; all others download every
     * entry.
     */
    public final void downloadWithFilter(boolean enableFilter, DownloadRecord record, InsBeanDao dao, boolean supportFading) {
        if (isPlatformRedirect(record)) {
            // Changes the record's resource in place before startResourceDownloads reads it.
            trimResourceList(enableFilter, record);
        }
        startResourceDownloads(dao, record, supportFading);
    }

    public final void onResourceResult(boolean ok,
                                  Map<Integer, String> downloadMap,
                                  Integer index,
                                  String savedPath,
                                  DownloadRecord record,
                                  int totalCount,
                                  InsBeanDao dao,
                                  AtomicInteger retryCounter,
                                  String rawUrl,
                                  Exception error) {
        if (ok) {
            // 成功：把保存路径塞进 TreeMap，计算百分比
            downloadMap.put(index, savedPath);
            // Integer division: 1 of 3 done gives 33, and 3 of 3 gives 100.
            int percent = downloadMap.size() * 100 / totalCount;
            notifyProgress(percent, record);

            // Completion is detected by map size, and the TreeMap keeps paths ordered by position
            // whatever order the downloads finish in.
            if (downloadMap.size() == totalCount) {
                // 全部下载完毕，把所有路径拼起来后启动后续流程
                finishResourceBatch(downloadMap, dao, record);
            }
        } else {
            // 失败：根据重试次数决定是重试还是兜底
            int tryTime = retryCounter.incrementAndGet();
            // The counter starts at 1: the first failure gives 2 and the second gives 3, both
            // retried, while the third gives 4 and gives up, so each entry gets three attempts.
            if (tryTime > 3) {
                // 超过3次 -> 直接用原始 URL
                downloadMap.put(index, rawUrl);
                int percent = downloadMap.size() * 100 / totalCount;
                notifyProgress(percent, record);

                // 下载失败兜底
                DownloadRecord fail = new DownloadRecord();
                // The failure record carries only pageUrl, not the record being downloaded.
                fail.setSourceUrl(pageUrl);
                if (listener != null) {
                    listener.downloadFail(error, fail);
                }
                // A resource given up on last finishes the batch too, with its URL kept.
                if (downloadMap.size() == totalCount) {
                    finishResourceBatch(downloadMap, dao, record);
                }
            } else {
                // 重试之前先停掉倒计时器
                if (listener != null) {
                    listener.cancelCountDownTimer(record);
                }
                // The same counter is passed on so attempts add up across retries of this
                // position.
                downloadResource(rawUrl, index, downloadMap, totalCount, dao, retryCounter, record);
            }
        }
    }

    public final void finishResourceBatch(Map<Integer, String> downloadMap,
                                     InsBeanDao dao,
                                     DownloadRecord record) {
        // 1. 先把所有路径拼成字符串
        StringBuilder insResult = new StringBuilder();
        // Keys come in ascending order, so paths join in the original entry order; empty values
        // are left out.
        Iterator<Integer> keyIterator = downloadMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            Integer idx = keyIterator.next();
            String p = downloadMap.get(idx);
            if (!TextUtils.isEmpty(p)) {
                insResult.append(p).append("BreakChar");
            }
        }

        // 2. 把拼好的结果写回记录并启动后续流程
        String mergedLocal = insResult.toString();
        // If every value was empty, the failure branch runs and no record is saved.
        if (record != null && !TextUtils.isEmpty(mergedLocal)) {
            // 去掉末尾的 "BreakChar"
            record.setResource(mergedLocal.substring(0, mergedLocal.length() - 9));

            if (supportsResume(record) && (AppSettings.isAutoSaveEnabled() || highQualityRequested)) {
                ToastManager.getInstance().show(R.string.tip_is_downloading);
                if (listener != null) {
                    // The timer is cancelled and the progress bar reset before handing off to the
                    // media saver.
                    listener.cancelCountDownTimer(record);
                    listener.resetProgressBar(record);
                }
                prepareMediaAndDownload(record, dao);
            } else {
                onDownloadFinished(dao, record);
            }
        } else {
            // 没有任何路径时走失败流程
            NullPointerException npe = new NullPointerException("insertResource result is Empty");
            if (listener != null) {
                DownloadRecord fail = new DownloadRecord();
                fail.setSourceUrl(pageUrl);
                listener.downloadFail(npe, fail);
            }
        }
    }

    public void notifyProgress(int percent, DownloadRecord record) {
        // && binds tighter than ||. Progress is reported for type 2, or when resource has more
        // than one entry.
        if (record.getType() == 2 ||
                !TextUtils.isEmpty(record.getResource()) &&
                        record.getResource().split("BreakChar").length > 1) {
            // A single-entry record whose type is not 2 never reports progress here.
            if (listener != null) {
                listener.onDownloadProgressChanged(percent, record);
            }
        }
    }

    /**
     * Callbacks from the task to the screen that started it; getActivity is also used to check the
     * activity and to run dialogs and UI work.
     */
    public interface DownloadListener {
        void cancelCountDownTimer(DownloadRecord record);

        void changeCountDownIntervalTime(boolean shouldShow);

        void showProgressBar(DownloadRecord record);

        void onDownloadProgressChanged(int progress, DownloadRecord record);

        void resetProgressBar(DownloadRecord record);

        void startCountDownTimer(DownloadRecord record);

        void hideProgressBar();

        boolean isDownloadingStatus();

        void downloadFail(Exception e, DownloadRecord record);

        Activity getActivity();

        void onDownloaded(DownloadRecord record);

        void dismissLoading();

        void showMedia(DownloadRecord record);

        void showLoading();
    }
}
