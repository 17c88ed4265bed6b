package media.core.base;

import android.text.TextUtils;

import com.obleria.downloader.bean.InsBeanDao;

import app.platform.SocialPlatform;
import com.obleria.downloader.bean.DownloadRecord;
import media.core.util.DownloadParams;

/**
 * Download base of MainFragment: the program's place for the shared download steps
 * (app.download.DownloadTaskBase). Subclasses decide how a finished record is stored and how
 * progress is shown.
 */
public abstract class BaseFragment extends common.base.core.ui.fragment.BaseFragment {

    /**
     * Finalises a downloaded record: subclasses store it and show it.
     */
    public abstract void downloadSuccess(InsBeanDao insBeanDao, DownloadRecord insBean);

    /**
     * Progress of the running download, 0..100; a value below 0 or at 100 ends it.
     */
    public abstract void onDownloadProgressChanged(int progress);

    /**
     * DownloadTaskBase.supportsResume: no record is resumed after download.
     */
    public boolean supportActiveHighQuality(DownloadRecord insBean) {
        // Always false, so no record is resumed.
        return false;
    }

    /**
     * DownloadTaskBase.isPlatformRedirect: true only for video records (type 2) of
     * KUAISHOU or KWAI, whose media list holds pairs of addresses.
     */
    public boolean supportDirectHighQuality(DownloadRecord insBean) {
        // insBean must not be null. The record's platform code is compared with the SocialPlatform
        // ids.
        return insBean.getType() == DownloadParams.TYPE_VIDEO &&
                (insBean.getPlatformCode() == SocialPlatform.KUAISHOU.getPlatformId()
                        || insBean.getPlatformCode() == SocialPlatform.KWAI.getPlatformId());
    }

    /**
     * DownloadTaskBase.trimResourceList: keeps the entries at indexes 0, 2, 4... when status is
     * true, else 1, 3, 5...; when that half holds nothing, the other half is kept.
     */
    public void handleDownloadResource(boolean status, DownloadRecord insBean) {
        trimResourceList(status, insBean, false);
    }

    private void trimResourceList(boolean filterOdd, DownloadRecord insBean, boolean retried) {
        if (TextUtils.isEmpty(insBean.getResource())) {
            return;
        }
        // "BreakChar" separates entries; split drops trailing empty strings.
        // "aBreakCharbBreakCharcBreakChard" gives [a, b, c, d].
        String[] resources = insBean.getResource().split("BreakChar");
        StringBuilder preservedPaths = new StringBuilder();
        // filterOdd true starts at index 0: [a, b, c, d] keeps a and c. Empty entries are skipped.
        for (int i = filterOdd ? 0 : 1; i < resources.length; i += 2) {
            if (!TextUtils.isEmpty(resources[i])) {
                preservedPaths.append(resources[i]).append("BreakChar");
            }
        }
        // Recurses at most once because of retried; when both halves are empty, the resource stays
        // unchanged.
        if (preservedPaths.length() == 0) {
            // Nothing kept: the other half is tried once.
            if (!retried) {
                trimResourceList(!filterOdd, insBean, true);
            }
        } else {
            // 9 is the length of "BreakChar"; this drops the trailing separator, so a and c become
            // "aBreakCharc".
            insBean.setResource(preservedPaths.substring(0, preservedPaths.length() - 9));
        }
    }

    /**
     * DownloadTaskBase.prepareMediaAndDownload: no separate saver runs here, so the record is
     * finalised directly.
     */
    public void removeWaterMark(DownloadRecord insBean, InsBeanDao insBeanDao) {
        // The arguments reach downloadSuccess in its own order, dao first.
        downloadSuccess(insBeanDao, insBean);
    }
}
