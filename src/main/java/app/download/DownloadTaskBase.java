/*
 * Holds the steps that download tasks share: trimming a record's separator-joined resource list to
 * one half of its entries, testing whether a record needs that trimming, and passing a finished
 * record either to a media saver or straight to onDownloadFinished. Subclasses supply
 * onDownloadFinished and may override supportsResume. When listener is null, or its activity check
 * fails, prepareMediaAndDownload skips the saver and finishes the record directly.
 */
package app.download;

import android.text.TextUtils;

import com.mt.downloader.bean.InsBeanDao;

import com.obleria.downloader.bean.DownloadRecord;

import app.platform.SocialPlatform;

import h8.MediaFileSaver;

import java.io.File;

import l8.ActivityChecker;

public abstract class DownloadTaskBase {
    /**
     * May be null; the one use in this class checks it first.
     */
    public InsDownloadTask.DownloadListener listener;

    /**
     * 过滤资源列表
     * @param filterOdd true: 只保留索引为 0, 2, 4... 的资源
     *                 false: 只保留索引为 1, 3, 5... 的资源
     */
    public void trimResourceList(boolean filterOdd, DownloadRecord record) {
        // String.split drops trailing empty strings, so "aBreakChar" yields one entry, while empty
        // entries in the middle stay and are skipped below.
        String[] resources = record.getResource().split("BreakChar");
        StringBuilder preservedPaths = new StringBuilder();
        // 起始索引：filterOdd为true时从0开始，为false时从1开始
        int startInclex = filterOdd ? 0 : 1;

        // Stepping by two keeps every other entry: for "aBreakCharbBreakCharcBreakChard" and
        // filterOdd true the result is "aBreakCharc", and for false it is "bBreakChard".
        for(int i=startInclex; i<resources.length; i+=2) {
            if(!TextUtils.isEmpty(resources[i])) {
                preservedPaths.append(resources[i]);
                preservedPaths.append("BreakChar");
            }
        }

        // 如果没有保留任何资源，换另一半索引重试
        if(TextUtils.isEmpty(preservedPaths)) {
            // With every entry empty there is nothing to keep, and the record stays as it is.
            if(!TextUtils.isEmpty(record.getResource().replace("BreakChar", ""))) {
                // The retry ends after one turn: if this half held only empty entries but the
                // whole list does not, the other half holds a non-empty entry.
                trimResourceList(!filterOdd, record);
            }
        } else {
            // 9 is the length of "BreakChar", so this cuts the separator appended after the last
            // kept entry.
            record.setResource(preservedPaths.substring(0, preservedPaths.length() - 9));
        }
    }

    /**
     * A cancel from the saver also ends in onDownloadFinished, so the record is saved with its
     * current resource either way.
     */
    public void prepareMediaAndDownload(DownloadRecord record, InsBeanDao dao) {
        if(listener != null && ActivityChecker.isActivityRunning(listener.getActivity())) {
            MediaFileSaver.save(listener.getActivity(), record, new MediaFileSaver.SaveCallback() {
                @Override
                public void onCancel() {
                    onDownloadFinished(dao, record);
                }

                @Override
                public void onSaved(File file, String[] strings, long size) {
                    handleDownloadedFile(dao, record, file, strings, size);
                }
            });
        } else {
            onDownloadFinished(dao, record);
        }

    }

    public final void handleDownloadedFile(InsBeanDao dao, DownloadRecord record,
                                      File file, String[] filePaths,
                                      long totalSize) {
    }

    /**
     * True only for type 2 records whose platform is KUAISHOU or KWAI.
     */
    public boolean isPlatformRedirect(DownloadRecord insBean) {
        return insBean.getType() == 2 &&
                (insBean.getPlatformCode() == SocialPlatform.KUAISHOU.getPlatformId()
                        || insBean.getPlatformCode() == SocialPlatform.KWAI.getPlatformId());
    }

    public abstract void onDownloadFinished(InsBeanDao dao, DownloadRecord record);


    /**
     * Returns false here; when true, dispatchDownload applies half-list filtering and
     * finishResourceBatch may route the record through prepareMediaAndDownload.
     */
    public boolean supportsResume(DownloadRecord record){return false;}

}
