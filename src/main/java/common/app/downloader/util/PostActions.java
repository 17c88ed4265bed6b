/*
 * Static actions on a saved DownloadRecord: copy builds clipboard text, repost aims an ACTION_SEND
 * intent at the share screen of the post's platform, and openOrigin opens the post in the platform
 * app. The two platform lookups run in opposite orders: repost tries the platform code first and
 * then the source URL, while openOrigin tries the source URL first and then the code.
 */
package common.app.downloader.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import app.platform.SocialPlatform;
import com.kstake.downloader.R;
import com.mt.downloader.utils.ShareUtils;
import common.downloader.app.util.AdConfig;

import com.obleria.downloader.bean.DownloadRecord;

import java.io.File;

import lib.core.common.init.AppInitializer;
import media.core.util.DownloadParams;

/**
 * The actions on a saved post: copy its text, repost it through its platform's share screen and
 * open it in its platform's app.
 */
public class PostActions {

    /**
     * Puts the post text (HTML shown as plain text) and its tags on the clipboard.
     */
    public static void copy(DownloadRecord bean) {
        // A null record copies nothing and shows no toast.
        if (bean == null) {
            return;
        }
        // The text is the trimmed content, then the trimmed tags on a new line when both exist.
        // Example: content "Hi " and tags " #x" give "Hi\n#x". When both are empty, an empty
        // string is still placed on the clipboard and the toast still shows.
        StringBuilder text = new StringBuilder();
        String content = bean.getContent();
        if (!TextUtils.isEmpty(content)) {
            if (AdConfig.isHtml(content)) {
                text.append(Html.fromHtml(content).toString().trim());
            } else {
                text.append(content.trim());
            }
        }
        String tags = bean.getLabel();
        if (!TextUtils.isEmpty(tags) && !TextUtils.isEmpty(tags.trim())) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(tags.trim());
        }
        Context context = AppInitializer.getContext();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return;
        }
        // The clip label "post" is the description attached to the clip; only the text is pasted.
        manager.setPrimaryClip(ClipData.newPlainText("post", text.toString()));
        AppInitializer.getInstance().showToast(R.string.tip_copy_success);
    }

    /**
     * Sends the saved file at path (or the post text when there is no file) to the share screen of
     * the post's platform app.
     */
    public static void repost(DownloadRecord bean, Activity activity, String path) {
        if (bean == null || activity == null) {
            return;
        }
        // The stored platform code is tried first, and the source URL is resolved only when the
        // code matches no platform.
        SocialPlatform platform = SocialPlatform.fromPlatformId(bean.getPlatformCode());
        if (platform == null) {
            platform = SocialPlatform.resolveAndStore(bean.getSourceUrl());
        }
        // Without any platform, a given path goes to ShareUtils.shareFile; with no path nothing
        // happens.
        if (platform == null) {
            if (!TextUtils.isEmpty(path)) {
                ShareUtils.shareFile(activity, 0, path);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets the platform's share screen start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file != null && file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.getFileUri(intent, file));
            intent.setType(bean.getType() == DownloadParams.TYPE_VIDEO ? "video/*" : "image/*");
        } else {
            // Without an existing file the intent carries text/plain: the path string when one was
            // passed, otherwise the post's source URL.
            String text = !TextUtils.isEmpty(path) ? path : bean.getSourceUrl();
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
        }
        // The explicit component sends the intent straight to the platform's share activity
        // instead of a chooser.
        intent.setComponent(new ComponentName(platform.getPackageName(), platform.getShareActivity()));
        ShareUtils.startPlatformIntent(activity, intent, platform, 0);
    }

    /**
     * Opens the post's page in its platform app.
     */
    public static void openOrigin(DownloadRecord bean, Activity activity) {
        if (bean == null || activity == null) {
            return;
        }
        String url = bean.getSourceUrl();
        // The source URL is tried first; the platform code is a fallback only when the URL
        // resolves to nothing.
        SocialPlatform platform = SocialPlatform.resolveAndStore(url);
        if (platform == null) {
            platform = SocialPlatform.fromPlatformId(bean.getPlatformCode());
            // The fallback needs a non-empty URL, which it stores with setLastUrl before the app
            // is opened; without one nothing is opened.
            if (platform == null || TextUtils.isEmpty(url)) {
                return;
            }
            platform.setLastUrl(url);
        }
        ShareUtils.openInPlatformApp(platform, activity, 0);
    }
}
