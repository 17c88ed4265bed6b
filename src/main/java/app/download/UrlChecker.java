/*
 * Decides whether a link, or else the clipboard text, belongs to the KUAISHOU platform and hands
 * it on. checkAndRoute calls beforeCheck, then either executeNext with the extracted URL and
 * returns false, or afterCheck and returns true. With no text at all it calls neither and returns
 * true.
 */
package app.download;

import android.text.TextUtils;

import app.platform.SocialPlatform;

import common.app.downloader.util.ClipboardUtils;
import media.core.util.UrlUtils;

/**
 * 链接检测器
 */
public class UrlChecker {

    public boolean checkAndRoute(String url, CheckListener listener) {
        if (TextUtils.isEmpty(url)) {
            // The clipboard is read, then cleared only when it held text.
            url = ClipboardUtils.getText();
            if (!TextUtils.isEmpty(url)) {
                ClipboardUtils.clear();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.beforeCheck();
            }
            String processedUrl = UrlUtils.extractUrl(url);
            if (!TextUtils.isEmpty(processedUrl)) {
                SocialPlatform platform = SocialPlatform.fromUrl(processedUrl);
                if (matchesKuaishou(platform)) {
                    if (listener != null) {
                        listener.executeNext(processedUrl);
                    }
                    return false;
                }
            }
            if (listener != null) {
                listener.afterCheck();
            }
        }
        return true;
    }

    public final boolean matchesKuaishou(SocialPlatform platform) {
        return platform != null && platform == SocialPlatform.KUAISHOU;
    }

    public boolean isSupportedPlatform(SocialPlatform platform) {
        // Only KUAISHOU counts as supported.
        return matchesKuaishou(platform);
    }

    public interface CheckListener {
        void beforeCheck();

        void afterCheck();

        void executeNext(String url);
    }
}
