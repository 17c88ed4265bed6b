/*
 * Sends the user to a social platform's app and shares downloaded files through the system
 * chooser. openPlatformLink and openInPlatformApp build VIEW intents aimed at the platform's
 * package and pass them to startPlatformIntent. That method starts the intent and shows a
 * transferring tip, or, when no activity handles it, reports failure or offers the app market.
 * shareFile and shareFiles pick a MIME type from DownloadParams media type codes, turn existing
 * files into URIs with getFileUri and open a chooser whose result comes back under the given
 * request code.
 */
package com.mt.downloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.platform.SocialPlatform;
import com.kstake.downloader.R;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.utils.AppUtils;
import com.obleria.downloader.widget.BaseDialogFragment;
import lib.core.common.init.AppInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.core.util.DownloadParams;
import util.ResourceUtils;

public class ShareUtils {

    public static StringBuilder newStringBuilder(String str1, String str2) {
        return new StringBuilder();
    }

    /**
     * From Android N, file URIs exposed to other apps are rejected, so a FileProvider content URI
     * under this app's authority is returned and read access is granted on the intent. setFlags
     * replaces the intent's flags instead of adding, so only the read grant remains on the intent
     * after this call.
     */
    public static Uri getFileUri(Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(InsApplication.getInsApplication(), "com.kstake.downloader.fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 打开平台应用链接
     */
    public static boolean openPlatformLink(Context context, int platformId, String lastUrl, String userId) {
        // An unknown platform id gives null and the method returns false.
        SocialPlatform platform = SocialPlatform.fromPlatformId(platformId);
        if (platform != null) {
            if (platform == SocialPlatform.INSTAGRAM) {
                if (TextUtils.isEmpty(userId)) {
                    return false;
                }
                // For Instagram the profile URI is built from userId instead of lastUrl, and an
                // empty userId fails at once.
                lastUrl = userId;
            }
            if (!TextUtils.isEmpty(lastUrl)) {
                Uri uri = SocialPlatform.buildProfileUri(platform, lastUrl);

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage(platform.getPackageName());
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (platform == SocialPlatform.INSTAGRAM) {
                        // Only Instagram gets an explicit component, aimed at its URL handler
                        // activity. Other platforms are limited by package alone.
                        intent.setComponent(new ComponentName(platform.getPackageName(), platform.getUrlHandlerActivity()));
                    }

                    // A request code of 0 makes startPlatformIntent use plain startActivity.
                    return startPlatformIntent(context, intent, platform, 0);
                }
            }
        }

        return false;
    }

    /**
     * 打开平台应用
     */
    public static void openInPlatformApp(SocialPlatform platform, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(platform.getLastUrl()));
        intent.setComponent(new ComponentName(platform.getPackageName(), platform.getUrlHandlerActivity()));
        // The request code is passed through. A false result only happens when the platform app is
        // installed but cannot handle the intent, which leads to the prompt to use the latest
        // version.
        boolean handle = startPlatformIntent(activity, intent, platform, requestCode);
        if (!handle) {
            AppInitializer.getInstance().show(ResourceUtils.getString(activity, R.string.tip_use_latest, platform.getDisplayName()));
        }
    }

    /**
     * Returns true when the intent starts or the market prompt is shown. A positive requestCode
     * casts context to Activity, so callers passing one must pass an Activity.
     */
    public static boolean startPlatformIntent(Context context, Intent intent, SocialPlatform platform, int requestCode) {
        try {
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            // The transferring tip is shown only after the start call returned without throwing.
            AppInitializer.getInstance().show(ResourceUtils.getString(context, R.string.tip_is_transferring, platform.getDisplayName()));
            return true;
        } catch (ActivityNotFoundException e) {
            // If the platform's app is installed the failure is reported as unhandled; otherwise
            // a prompt to get that app from the market is shown, which counts as handled.
            if (AppUtils.getInstance().isInstalled(platform.getPackageName())) {
                return false;
            }
            String msg = ResourceUtils.getString(context, R.string.text_confirm_go_market, platform.getDisplayName());
            InsApplication.getInsApplication().showConfirmDialog(context, msg, new BaseDialogFragment.DialogCallback() {
                @Override
                public void onConfirm(Object data) {
                    // 跳转至应用所在市场
                    InsApplication.getInsApplication().downloadApp(platform);
                }

                @Override
                public void onCancel() {

                }
            });
            // The dialog is only offered here, so true means the failure was handled by the
            // prompt, not that the app was opened.
            return true;
        }
    }

    /**
     * 进行文件分享
     */
    public static void shareFile(Activity activity, int requestCode, String path) {
        // The media type is read from the path before it is checked for emptiness.
        int fileType = DownloadParams.Builder.parse(path).getMediaType();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        if (TextUtils.isEmpty(path)) {
            AppInitializer.getInstance().show("path is null !");
            return;
        }

        // An existing file is shared as a stream URI. Any other path string is sent as plain text
        // in EXTRA_TEXT.
        if (file.exists()) {
            intent.setAction(Intent.ACTION_SEND);
            Uri uri = ShareUtils.getFileUri(intent, file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, path);
        }

        if (fileType == 1) {
            intent.setType("image/*");
        } else if (fileType == 2) {
            intent.setType("video/*");
        } else if (fileType == 4) {
            intent.setType("text/plain");
        } else {
            intent.setType("*/*");
        }

        activity.startActivityForResult(Intent.createChooser(intent, ResourceUtils.getString(activity, R.string.str_share_client)), requestCode);
    }

    public static void shareFiles(Activity activity, int requestCode, List<String> fileList) {
        // A single path goes to shareFile, so a non-file string can still be sent as text; in this
        // method missing files are skipped.
        if (fileList != null && fileList.size() == 1) {
            shareFile(activity, requestCode, fileList.get(0));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Uri> uriList = new ArrayList<>();
        int allFileType = 0;
        for (String path : fileList) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }

            uriList.add(ShareUtils.getFileUri(intent, file));

            int fileType = DownloadParams.Builder.parse(path).getMediaType();
            if (allFileType == 0 || allFileType == fileType) {
                allFileType = fileType;
            } else {
                allFileType = -1;
            }
        }

        if (allFileType == 1) {
            intent.setType("image/*");
        } else if (allFileType == 2) {
            intent.setType("video/*");
        } else if (allFileType == 4) {
            intent.setType("text/plain");
        } else {
            intent.setType("*/*");
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        activity.startActivityForResult(Intent.createChooser(intent, ResourceUtils.getString(activity, R.string.str_share_client)), requestCode);
    }
}
