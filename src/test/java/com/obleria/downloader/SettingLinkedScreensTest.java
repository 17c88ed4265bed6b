package com.obleria.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.kstake.downloader.R;
import com.obleria.downloader.ui.NoticeService;
import com.obleria.downloader.ui.SettingActivity;
import com.obleria.downloader.ui.WebActivity;
import com.obleria.downloader.ui.main.DetailActivity;
import com.obleria.downloader.ui.main.MultiFragment;
import com.obleria.downloader.ui.main.PrivacyFragment;
import com.obleria.downloader.ui.main.SavedPostsTest;
import com.obleria.downloader.ui.main.UsageFragment;
import com.obleria.downloader.widget.BaseDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import common.base.core.manager.MemoryManager;
import common.downloader.app.util.AdConfig;
import media.core.util.AdConfigUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingLinkedScreensTest {

    private InsApplication app;

    @Before
    public void setUp() {
        // The application singleton is fetched for each test, so the calls below act on the same
        // instance the activities use.
        app = InsApplication.getInsApplication();
        // Test purchases are cleared before and after each test, so a purchase delivered in one
        // test cannot make a later test premium.
        BillingClient.resetTestPurchases();
    }

    @After
    public void tearDown() {
        BillingClient.resetTestPurchases();
    }

    /**
     * Runs only the main-looper tasks that are already due; delayed tasks stay queued and the
     * clock does not move.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog committed through a pending fragment transaction is attached before
     * the lookup. Returns null when no fragment has that tag.
     */
    private static BaseDialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        return (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks a view inside the dialog's own root view, then runs the work that click posted.
     */
    private static void press(BaseDialogFragment dialog, int id) {
        dialog.mRootView.findViewById(id).performClick();
        idle();
    }

    private MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void noticeServiceShowsNotificationAndBroadcastTurnsItOffAndOn() {
        // Robolectric only records the service start, so the test builds and starts the service
        // itself from the recorded intent.
        app.startNoticeService(Robolectric.buildActivity(SettingActivity.class).setup().get());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NoticeService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification must carry the ongoing flag, so the user cannot swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The broadcast is handled on the main looper, so it must idle before the notifications
        // are counted.
        app.sendNoticeBroadCast(false);
        idle();
        assertEquals(0, shadowOf(manager).size());
        app.sendNoticeBroadCast(true);
        idle();
        assertEquals(1, shadowOf(manager).size());
    }

    /** Whether the banner container shows the ads stand-in's loaded placeholder. */
    private static boolean bannerShown(View root, int id) {
        ViewGroup box = root.findViewById(id);
        return box.getVisibility() == View.VISIBLE && box.getChildCount() == 1
                && ((ViewGroup) box.getChildAt(0)).getChildCount() == 1;
    }

    private MainActivity openMainWithBanners() {
        MainActivity activity = openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a banner answers after 1 s
        return activity;
    }

    @Test
    public void removeAdsFromAnAdPageStaysUnpaidUntilATestDeliversIt() throws Exception {
        // One saved post with three images joined by "BreakChar". The detail pager adds one ad
        // page after them, which gives the four pages checked below.
        SavedPostsTest.save("ann", 1, SavedPostsTest.file("p1.jpg") + "BreakChar" + SavedPostsTest.file("p2.jpg")
                + "BreakChar" + SavedPostsTest.file("p3.jpg"), "ann");

        MainActivity activity = openMainWithBanners();
        View history = shown(activity, MultiFragment.class).getView();
        assertTrue(bannerShown(history, R.id.ad_small_view));
        RecyclerView list = SavedPostsTest.lay(history.findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        SavedPostsTest.settle(() -> shadowOf(app).peekNextStartedActivity() != null); // queried off the main thread
        Intent open = shadowOf(app).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount()); // three images and an ad page
        // Index 3 is the ad page, after images 0 to 2.
        pager.setCurrentItem(3);
        idle();
        detail.findViewById(R.id.tv_title).performClick();
        // Confirming here finishes the detail screen with a result for MainActivity.
        press(dialog(detail, "confirm_dialog"), R.id.tv_dialog_confirm);
        assertTrue(detail.isFinishing());

        // The result is handed to MainActivity explicitly. MainActivity then answers it with its
        // own confirm dialog.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        press(dialog(activity, "confirm_dialog"), R.id.tv_dialog_confirm);
        // The stand-in answers USER_CANCELED: no VIP flag, banners still load.
        assertFalse(AdConfigUtils.isPremium());
        // A fresh main screen still loads banners, because the cancelled flow stored nothing.
        MainActivity again = openMainWithBanners();
        assertTrue(bannerShown(shown(again, MultiFragment.class).getView(), R.id.ad_small_view));

        // A purchase delivered later must be acknowledged and must set premium without any screen
        // being reopened.
        Purchase purchase = BillingClient.deliverTestPurchase(AdConfig.getVipSku());
        idle();
        assertTrue(BillingClient.isTestPurchaseAcknowledged(purchase.getPurchaseToken()));
        assertTrue(AdConfigUtils.isPremium());
        BaseDialogFragment vip = dialog(again, "confirm_dialog"); // the newest screen's billing client
        assertEquals(app.getString(R.string.text_vip_title),
                ((TextView) vip.mRootView.findViewById(R.id.tv_dialog_title)).getText().toString());
        View after = shown(openMainWithBanners(), MultiFragment.class).getView();
        // Once premium, the banner container on a new main screen has no children.
        assertEquals(0, ((ViewGroup) after.findViewById(R.id.ad_small_view)).getChildCount());
    }

    @Test
    public void webBackKeyAsksBeforeLeaving() {
        app.goAppGame();
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals(intent.getStringExtra("url"), web.getLastLoadedUrl());

        // With page history, cancelling the exit dialog goes back one page and keeps the screen
        // open.
        web.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        press(dialog(activity, "exit_dialog"), R.id.tv_dialog_cancel);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history, the same cancel closes the screen.
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialog(activity, "exit_dialog"), R.id.tv_dialog_cancel);
        assertTrue(activity.isFinishing());

        // On a fresh screen, confirm closes it.
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialog(activity, "exit_dialog"), R.id.tv_dialog_confirm);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first attached fragment of that class. Fails the test instead of returning null.
     */
    private static Fragment shown(MainActivity activity, Class<?> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    @Test
    public void privacyMailLinkAndUsageBanner() throws Exception {
        MainActivity activity = openMain();
        activity.findViewById(R.id.iv_main_help).performClick();
        // Two seconds lets the banner's answer, delayed by one second, arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View usage = shown(activity, UsageFragment.class).getView();
        assertTrue(bannerShown(usage, R.id.ad_small_view));
        assertTrue(MemoryManager.getInstance().getSettings().get("ad_display_success", false));

        activity.findViewById(R.id.iv_main_privacy).performClick();
        idle();
        WebView web = shown(activity, PrivacyFragment.class).getView().findViewById(R.id.web_function);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        // The asset page itself must offer a mailto link; otherwise the override check below would
        // use a link the page never shows.
        try (InputStream in = app.getAssets().open("index.html")) {
            // The "\\A" delimiter makes the whole stream one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("href=\"mailto:"));
        }
        // Earlier starts are cleared so the next started activity is the chooser from the mail
        // link.
        shadowOf(app).clearNextStartedActivities();
        // Returning true means the WebView does not load the mailto URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:feedback@examplestudio.example"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser carries the real SENDTO intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
