/*
 * Application object that, on startup, sets up the key-value store, the DAO session and the
 * night-mode theme, and then acts as a shared helper reached through the static
 * getInsApplication(). Its methods open store, Instagram, mail and web pages, and they do so from
 * the application context, so each launching intent carries FLAG_ACTIVITY_NEW_TASK. Three ads are
 * each held in a field and reloaded by listeners: a page interstitial, a second interstitial and a
 * rewarded ad. showAdReward ties the rewarded ad to a confirm dialog and falls back to the second
 * interstitial. The remaining methods build ConfirmDialog variants, show file details, run the
 * rating flow and start or signal NoticeService.
 */
package com.obleria.downloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.InterstitialAd;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import core.app.downloader.dao.InsDaoMaster;
import core.app.downloader.dao.InsDaoSession;
import app.platform.SocialPlatform;
import common.downloader.app.util.AdConfig;
import media.core.util.AdConfigUtils;
import core.app.downloader.util.AppConfigInitializer;
import core.app.downloader.util.FileUtils;
import common.app.downloader.util.ListUtils;
import util.ResourceUtils;
import common.base.core.manager.MemoryManager;
import core.framework.base.store.StorageConfig;
import common.base.core.manager.task.BackgroundExecutor;
import com.base.kit.util.log.AppLogger;
import lib.core.common.init.AppInitializer;
import com.syrovio.framework.application.FrameworkApplication;
import com.obleria.downloader.ui.NoticeService;
import com.obleria.downloader.ui.WebActivity;
import com.obleria.downloader.utils.AppUtils;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.obleria.downloader.widget.ConfirmDialog;
import com.kstake.downloader.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Singleton-style application; other code reaches its helpers through getInsApplication() once
 * onCreate has run.
 */
public class InsApplication extends FrameworkApplication {
    /**
     * Built once in onCreate over a writable database and returned as is by getDaoSession.
     */
    private InsDaoSession mDaoSession;

    /**
     * Assigned in onCreate, so getInsApplication returns null to anything that runs before that.
     */
    private static InsApplication sInsApplication;
    /**
     * Page interstitial; initAdPage replaces it on every reload and showAdPage shows it only once
     * it reports loaded.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialNewAd;
    /**
     * Replaced by each load in initAdReward; showAdReward shows it only while isLoaded() is true.
     */
    private RewardedAd mRewardedAd;

    /**
     * Last star value reported by the rating dialog; showRateDialog resets it to 5 on each show
     * and reads it on confirm.
     */
    private float mRatingStar = 5.0f;
    /**
     * Start times of the latest page and reward ad loads, used only to log how long the load took.
     */
    private long mPageAdInitTime;
    private long mRewardAdInitTime;

    @Override
    public void onCreate() {
        // Set before super.onCreate() so the base class already sees the final debug flag while it
        // initialises.
        FrameworkApplication.isDebug = false;
        AppLogger.tag("InsDownload").e("isDebug:" + FrameworkApplication.isDebug);
        super.onCreate();
        // Published after the base setup so the static getter never hands out a half-initialised
        // instance from this point on.
        InsApplication.sInsApplication = this;
        // The storage type must be registered before getInstance().getStore() is used; the store
        // is then opened under its preference name, and onCreate reads the night-mode flag from it
        // at the end.
        MemoryManager.register(StorageConfig.class);
        MemoryManager.getInstance().getStore().init(this,
                "pref_ins_download");

        // Opens the named database and creates the DAO session synchronously on the main thread
        // during startup.
        DatabaseOpenHelper dbHelper = new InsDaoMaster.DevOpenHelper(this,
                "ins_download");
        mDaoSession = new InsDaoMaster(dbHelper.getWritableDb()).newSession();

        AppUtils.init(this);

        AppConfigInitializer.init(this);

        // night mode: 2 = on, 1 = off
        AppCompatDelegate.setDefaultNightMode(MemoryManager.getInstance().getStore()
                .get("theme_night", false) ? 2 : 1);
    }

    /**
     * Returns the instance set in onCreate, or null before it has run.
     */
    public static InsApplication getInsApplication() {
        return sInsApplication;
    }

    /**
     * Checks reachability with a HEAD request on a background thread and delivers the answer there
     * as well, so callers must switch threads before touching UI. Any status from 200 to 299 gives
     * true; for example 204 gives true, while 404 or any exception, such as a timeout, gives
     * false.
     */
    public void checkGoogle(BoolCallback callback) {
        BackgroundExecutor.execute(() -> {
            try {
                // setFollowRedirects is static, so this turns redirect following on for every
                // HttpURLConnection in the process, and a redirect is judged by the status of its
                // final target.
                HttpURLConnection.setFollowRedirects(true);
                HttpURLConnection con =
                        (HttpURLConnection) new URL("https://www.google.com/").openConnection();
                // Connect and read each wait up to 10 seconds, so a dead network reports false
                // within about 20 seconds at worst.
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                con.setRequestMethod("HEAD");
                int resultCode = con.getResponseCode();
                if (resultCode >= 200 && resultCode < 300) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            } catch (Exception e) {
                callback.onResult(false);
                AppLogger.tag("InsDownload").e("checkGoogle:" + e.getMessage());
            }
        });
    }

    /**
     * Tries the Play Store details page for the platform's package first and falls back to opening
     * its base URL in whatever app handles it.
     */
    public void downloadApp(final SocialPlatform source) {
        try {
            // KUAISHOU is sent straight into the catch by throwing the same exception a missing
            // market app would raise, so it always takes the base-URL path.
            if (source == SocialPlatform.KUAISHOU) {
                throw new ActivityNotFoundException("Cannot found in GooglePlay");
            }
            final Uri marketUri = Uri.parse("market://details?id=" + source.getPackageName());
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(marketIntent);
        } catch (final ActivityNotFoundException e) { //no market app, or source not on Google Play: open the download url
            AppLogger.tag("InsDownload").e(e.getMessage());
            final Uri marketUri = Uri.parse(source.getBaseUrl());
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(marketIntent);
        }

        // Shown after either branch; an exception from the fallback startActivity escapes the
        // method before this message is shown.
        AppInitializer.getInstance().showMessage(AdConfig.formatString(R.string.tip_go_download, source.getDisplayName()));
    }

    public InsDaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Opens a package's store page, but only when the Play Store app is installed; otherwise it
     * shows a hint instead.
     */
    public void goAppDetail(String pkgName) {
        if (AppUtils.isPackageInstalled(this, "com.android.vending")) {
            try {
                // An empty package name returns silently, with no message, and only on the branch
                // where the Play Store app is present.
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                String showName = "GooglePlay Store";
                AppInitializer.getInstance().showMessage(AdConfig.formatString(R.string.tip_is_transferring, showName));
                Uri uri = Uri.parse("market://details?id=" + pkgName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pinning the intent to the Play Store package keeps other apps that handle market
                // URIs from taking the request.
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (Exception e) {
                AppLogger.tag("InsDownload").e("goAppDetail:" + e.getMessage());
            }
        } else {
            AppInitializer.getInstance().showMessage("Download GooglePlay First!");
        }
    }

    /**
     * Opens the app's Instagram post in the Instagram app.
     */
    public void goFeedPage() {
        // The explicit component sends the post link straight to Instagram's URL handler activity
        // instead of a chooser; without the app installed only a toast is shown.
        if (AppUtils.isPackageInstalled(this, SocialPlatform.INSTAGRAM.getPackageName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName componentName = new ComponentName(SocialPlatform.INSTAGRAM.getPackageName(),
                    SocialPlatform.INSTAGRAM.getUrlHandlerActivity());
            intent.setData(Uri.parse("https://www.instagram.com/p/EXAMPLE_POST/"));
            intent.setComponent(componentName);
            try {
                // The hint is shown before startActivity, so it still appears when the launch
                // fails and only a log line records the failure.
                AppInitializer.getInstance().showMessage(AdConfig.formatString(R.string.tip_is_transferring,
                        SocialPlatform.INSTAGRAM.getDisplayName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.tag("InsDownload").e(e.getMessage());
            }
        } else {
            AppInitializer.getInstance().showMessage("Download Instagram First,Follow us -ExampleStudio.App!");
        }
    }

    /**
     * Uses ACTION_SENDTO with a mailto URI so that only mail apps are offered, with subject and
     * body prefilled from string resources.
     */
    public void goEmailPage() {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, null);
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mailIntent.setData(Uri.parse("mailto:feedback@examplestudio.example"));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceUtils.getString(R.string.str_email_title));
        mailIntent.putExtra(Intent.EXTRA_TEXT, ResourceUtils.getString(R.string.str_email_content));
        // The chooser intent needs its own NEW_TASK flag because it is started from the
        // application context, and the flag on the inner intent does not carry over to it.
        startActivity(Intent.createChooser(mailIntent,
                ResourceUtils.getString(R.string.str_email_client)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the games page inside the app's own WebActivity instead of an external browser.
     */
    public void goAppGame() {
        WebActivity.launch(this, "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");
    }

    /**
     * Opens a Play Store search for the publisher's apps; like goAppDetail it requires the Play
     * Store app to be installed.
     */
    public void goFamilyApp() {
        if (AppUtils.isPackageInstalled(this, "com.android.vending")) {
            String path = "market://search?q=pub:ExampleStudio";
            Uri uri = Uri.parse(path);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            try {
                AppInitializer.getInstance().showMessage(AdConfig.formatString(R.string.tip_is_transferring, "GooglePlay Store"));
                startActivity(intent);
            } catch (Exception e) {
                AppLogger.tag("InsDownload").e(e.getMessage());
            }
        } else {
            AppInitializer.getInstance().showMessage("Download GooglePlay First!");
        }
    }

    /**
     * Same flow as goFeedPage, but the data URI points to a profile page, so Instagram's URL
     * handler opens the account to follow.
     */
    public void goFollowPage() {
        if (AppUtils.isPackageInstalled(this, SocialPlatform.INSTAGRAM.getPackageName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName componentName = new ComponentName(SocialPlatform.INSTAGRAM.getPackageName(),
                    SocialPlatform.INSTAGRAM.getUrlHandlerActivity());
            intent.setData(Uri.parse("http://instagram.com/_u/examplestudio.app"));
            intent.setComponent(componentName);
            try {
                AppInitializer.getInstance().showMessage(AdConfig.formatString(R.string.tip_is_transferring,
                        SocialPlatform.INSTAGRAM.getDisplayName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.tag("InsDownload").e(e.getMessage());
            }
        } else {
            AppInitializer.getInstance().showMessage("Download Instagram First,Follow us -ExampleStudio.App!");
        }
    }

    /**
     * Loads the second interstitial only when none is held or the held one has not finished
     * loading, so repeated calls don't replace a ready ad.
     */
    public void initAdNewPage() {
        if (mInterstitialNewAd == null || !mInterstitialNewAd.isLoaded()) {
            mInterstitialNewAd = ListUtils.loadInterstitial(this,
                    AdConfig.getNewPageAdId(), new ListUtils.AdListener() {
                        @Override
                        public void onAdClose() {
                            // Closing a shown ad at once queues the next one, so showAdNewPage
                            // usually finds a loaded ad.
                            initAdNewPage();
                        }

                        @Override
                        public void onLoadAdFail() {
                            // A failed load calls this method again with no delay or limit, so
                            // loads repeat back to back until one succeeds.
                            initAdNewPage();
                        }

                        @Override
                        public void onLoadAdSuccess() {

                        }
                    });
        }
    }

    /**
     * Same guard as initAdNewPage, but a failure is only logged and not retried; the next
     * showAdPage call triggers the next attempt.
     */
    public void initAdPage() {
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            // Taken before the request so the success and failure logs can report the load time in
            // milliseconds.
            mPageAdInitTime = System.currentTimeMillis();
            mInterstitialAd = ListUtils.loadInterstitial(this,
                    AdConfig.getPageAdId(), new ListUtils.AdListener() {
                        @Override
                        public void onAdClose() {
                            initAdPage();
                        }

                        @Override
                        public void onLoadAdFail() {
                            AppLogger.tag("InsDownload").e("initAdPage Fail Time :"
                                    + (System.currentTimeMillis() - mPageAdInitTime));
                        }

                        @Override
                        public void onLoadAdSuccess() {
                            AppLogger.tag("InsDownload").e("initAdPage Success Time :"
                                    + (System.currentTimeMillis() - mPageAdInitTime));
                        }
                    });
        }
    }

    /**
     * Ensures a rewarded ad is loaded and reports through the callback. An empty reward ad ID
     * returns without ever calling the callback; an ad that is already loaded reports true at
     * once; otherwise the result of the new load is reported.
     */
    public void initAdReward(BoolCallback callback) {
        if (TextUtils.isEmpty(AdConfig.getRewardAdId())) {
            return;
        }

        // The ID checked above is not passed to loadRewarded, so the check only decides whether a
        // load is attempted.
        if (mRewardedAd == null || !mRewardedAd.isLoaded()) {
            mRewardAdInitTime = System.currentTimeMillis();
            mRewardedAd = ListUtils.loadRewarded(this,
                    new ListUtils.AdListener() {
                        @Override
                        public void onAdClose() {
                            // Reloads after close with a null callback, because nobody is waiting
                            // for that result.
                            initAdReward(null);
                        }

                        @Override
                        public void onLoadAdFail() {
                            AppLogger.tag("InsDownload").e("initAdReward Fail Time :"
                                    + (System.currentTimeMillis() - mRewardAdInitTime));
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void onLoadAdSuccess() {
                            AppLogger.tag("InsDownload").e("initAdReward Success Time :"
                                    + (System.currentTimeMillis() - mRewardAdInitTime));
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Sends the on/off flag as an extra on NoticeService's action broadcast, so receivers
     * registered for that action can switch the notice on or off.
     */
    public void sendNoticeBroadCast(boolean isOpen) {
        Intent intent = new Intent(NoticeService.INTENT_ACTION_MESSAGE_NOTICE);
        intent.putExtra(NoticeService.INTENT_KEY_OPEN_NOTICE, isOpen);
        sendBroadcast(intent);
    }

    /**
     * Shows the second interstitial when ads are on and not in debug; unlike showAdPage it does
     * not skip premium users. If the ad isn't ready it only starts a load, and nothing is shown
     * this time.
     */
    public void showAdNewPage() {
        if (!AdConfigUtils.isAdEnabled() || FrameworkApplication.isDebug) {
            return;
        }
        if (mInterstitialNewAd != null && mInterstitialNewAd.isLoaded()) {
            mInterstitialNewAd.show();
        } else {
            initAdNewPage();
        }
    }

    /**
     * Shows the page interstitial unless ads are off, the user is premium or the build is in
     * debug; when not ready it starts a load and shows nothing on this call.
     */
    public void showAdPage() {
        if (!AdConfigUtils.isAdEnabled() || AdConfigUtils.isPremium()
                || FrameworkApplication.isDebug) {
            return;
        }
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            initAdPage();
        }
    }

    /**
     * Grants a reward through the callback. With a loaded rewarded ad it shows the ad, directly
     * when force is true or after a confirm dialog otherwise. Without one it starts a load and
     * shows the second interstitial instead, reporting success. With force false and a null or
     * finishing activity no dialog appears and the callback is never called.
     */
    public void showAdReward(final Activity activity, final RewardCallback callback,
                             boolean force) {
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                // Per-show flag: onUserEarnedReward runs before close, so setting it there keeps
                // the later close or show failure from also reporting false.
                public boolean rewarded = false;

                @Override
                public void onRewardedAdOpened() {
                    AppLogger.tag("InsDownload").e("The rewarded ad onRewardedAdOpened");
                    // A reload starts as soon as the ad opens, so a new rewarded ad can be ready
                    // by the time this one is closed.
                    initAdReward(null);
                }


                @Override
                public void onRewardedAdClosed() {
                    AppLogger.tag("InsDownload").e("The rewarded ad onRewardedAdClosed");
                    // Closing without an earned reward reports false and shows the no-reward
                    // toast; after an earned reward only the reload happens.
                    if (!rewarded && callback != null) {
                        callback.onReward(false);
                        AppInitializer.getInstance().showToast(R.string.tip_no_watermark_video_none);
                    }
                    initAdReward(null);
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    rewarded = true;
                    if (callback != null) {
                        callback.onReward(true);
                        AppInitializer.getInstance().showToast(R.string.tip_no_watermark_video_yet);
                    }
                    AppLogger.tag("InsDownload").e("The rewarded ad onUserEarnedReward");
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    super.onRewardedAdFailedToShow(adError);
                    AppLogger.tag("InsDownload").e("The rewarded ad onRewardedAdFailedToShow");
                    if (!rewarded && callback != null) {
                        callback.onReward(false);
                        AppInitializer.getInstance().showToast(R.string.tip_no_watermark_video_none);
                    }
                    initAdReward(null);
                }
            };
            // force skips the dialog and shows the ad on the given activity even when it is
            // finishing or null.
            if (force) {
                mRewardedAd.show(activity, adCallback);
            } else if (activity != null && !activity.isFinishing()) {
                // Passes no notice and no choice callback; confirming shows the ad with the same
                // callback object, and cancelling reports false without showing anything.
                showNormalDialog(activity, R.string.text_reward,
                        R.string.text_no_watermark_video,
                        null, new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                mRewardedAd.show(activity, adCallback);
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.onReward(false);
                                }
                            }
                        }, null);
            }
        } else {
            // Starts loading a rewarded ad for next time before handing out the fallback.
            initAdReward(null);
            // With force, the fallback interstitial is shown through showAdNewPage and success is
            // reported at once, whether or not that interstitial was ready or ads are disabled.
            if (force) {
                showAdNewPage();
                if (callback != null) {
                    callback.onReward(true);
                    AppInitializer.getInstance().showToast(R.string.tip_no_watermark_video_yet);
                }
            } else if (activity != null && !activity.isFinishing()) {
                // Non-forced fallback: confirming shows the second interstitial and reports true,
                // while cancelling reports false.
                showNormalDialog(activity, R.string.text_reward,
                        R.string.text_no_watermark_video,
                        null, new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                showAdNewPage();
                                if (callback != null) {
                                    callback.onReward(true);
                                    AppInitializer.getInstance()
                                            .showToast(R.string.tip_no_watermark_video_yet);
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.onReward(false);
                                }
                            }
                        }, null);
            }
            // Logged on every no-ad path, including when a dialog or the fallback interstitial was
            // shown.
            AppLogger.tag("InsDownload").e("The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * Arguments shift by one: the dialog gets no title, the given title becomes its message and
     * the given message becomes its notice text.
     */
    public void showChoiceDialog(Context context, Object title, Object message,
                                 BaseDialogFragment.DialogCallback callback,
                                 ConfirmDialog.ChoiceCallback choiceCallback) {
        showNormalDialog(context, null, title, message, callback, choiceCallback);
    }

    /**
     * One-button dialog with the "known" confirm text that cannot be dismissed by back or outside
     * touch, so the user must press the button.
     */
    public void showClaimDialog(Context context, Object title, Object message,
                                BaseDialogFragment.DialogCallback callback) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(title)
                .setMessage(message)
                .setConfirmText(R.string.str_known)
                .setCancelable(false)
                .setCallback(callback)
                .build().show();
    }

    /**
     * Message-only confirm dialog that uses the builder's default title and button texts.
     */
    public void showConfirmDialog(Context context, Object message,
                                  BaseDialogFragment.DialogCallback callback) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setMessage(message)
                .setCallback(callback)
                .build().show();
    }

    /**
     * Full confirm dialog; the title, message and button texts are Objects so that callers can
     * pass either string resource IDs or text.
     */
    public void showConfirmDialog(Context context, Object title, Object message,
                                  Object confirmText, Object cancelText,
                                  BaseDialogFragment.DialogCallback callback) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(title)
                .setMessage(message)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setCallback(callback)
                .build().show();
    }

    /**
     * Builds a text summary of a file and shows it in a claim dialog; a path that does not exist
     * returns silently.
     */
    public void showDetailDialog(Context context, String path, boolean isVideo) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // The base line holds the path and a readable size from FileUtils.formatFileSize of the
        // byte length.
        StringBuilder content = new StringBuilder(String.format(Locale.getDefault(),
                getResources().getString(R.string.text_format_file_base), file.getPath(),
                FileUtils.formatFileSize(file.length())));

        // Videos get extra details from FileUtils.appendFileInfo; all other files are treated as
        // images.
        if (isVideo) {
            FileUtils.appendFileInfo(this, content, file.getPath());
        } else {
            // inJustDecodeBounds reads only the header, so size and type are known without
            // allocating pixel memory; a file that cannot be decoded leaves the size at -1 and the
            // MIME type null.
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), option);
            // The format receives height first, then width, then MIME type, so the string resource
            // must use that order.
            content.append(String.format(Locale.getDefault(),
                    getResources().getString(R.string.text_format_file_img), option.outHeight,
                    option.outWidth, option.outMimeType));
        }
        // Strings are formatted with the application's resources while the dialog is shown on the
        // caller's context.
        showClaimDialog(context, R.string.text_title_detail, content.toString(), null);
    }

    /**
     * Confirm dialog with an editable input; the entered value reaches the caller through the
     * callback's onConfirm object.
     */
    public void showEditDialog(Context context, Object message,
                               final BaseDialogFragment.DialogCallback callback) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setEditable(true)
                .setMessage(message)
                .setCallback(callback)
                .build().show();
    }

    /**
     * Confirm dialog whose message is given as a string resource ID.
     */
    public void showGroupDialog(Context context, int resId, BaseDialogFragment.DialogCallback callback) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setMessage(resId)
                .setCallback(callback)
                .build().show();
    }

    /**
     * General builder call used by the reward flow and by showChoiceDialog; each argument can be
     * null for an empty part.
     */
    public void showNormalDialog(Context context, Object title, Object message,
                                 Object noticeStr, BaseDialogFragment.DialogCallback callback,
                                 ConfirmDialog.ChoiceCallback choiceCallback) {
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(title)
                .setMessage(message)
                .setCallback(callback)
                .setChoiceCallback(choiceCallback)
                .setNotice(noticeStr)
                .build().show();
    }

    /**
     * Rating flow: the listener stores each star change in mRatingStar and confirm routes by it;
     * 3.5 stars opens the Instagram post page, while 4 or more opens this app's Play Store page.
     */
    public void showRateDialog(Context context) {
        // Reset so that confirming without touching the stars counts as 5, and a rating left over
        // from an earlier dialog is not reused.
        mRatingStar = 5.0f;
        new ConfirmDialog.Builder()
                .setContext(context)
                .setTitle(R.string.str_evaluate_app)
                .setMessage(R.string.text_evaluate)
                .setConfirmText(R.string.str_rate)
                .setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(Object object) {
                        if (mRatingStar < 4) {
                            goFeedPage();
                        } else {
                            goAppDetail(getPackageName());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).setRatingListener(rating -> mRatingStar = rating)
                .build().show();
    }

    /**
     * The notice intent is built from the activity. From API 26 (O) the service is started as a
     * foreground service through the activity, and Android then expects it to call startForeground
     * shortly. Older versions use a plain startService from the application.
     */
    public void startNoticeService(Activity activity) {
        Intent noticeIntent = new Intent(new Intent(activity, NoticeService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(noticeIntent);
        } else {
            startService(noticeIntent);
        }
    }

    /**
     * Boolean result callback; checkGoogle calls it on a background thread, while initAdReward
     * calls it from the ad listener.
     */
    public interface BoolCallback {
        void onResult(boolean result);
    }

    /**
     * Receives whether showAdReward granted the reward: true after an earned reward or a fallback
     * ad, false on cancel, close without reward or a failure to show.
     */
    public interface RewardCallback {
        void onReward(boolean result);
    }
}
