/*
 * Starts the app from its launcher intent and calls InsApplication's rating, reward and page-ad
 * entry points, judging each result by the intents the shadow application records, the main
 * looper's queue, dialog fragments and views. splashHandOver measures the splash delay in
 * main-looper time, advancing the looper in 100 ms steps until MainActivity is requested. Dialog
 * helpers look up the fragment tagged confirm_dialog after a short idle and idle again after each
 * click so posted work runs. Before each test only the MemoryManager cache is cleared; values put
 * into its store stay.
 */
package com.obleria.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.kstake.downloader.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.platform.SocialPlatform;
import common.base.core.manager.MemoryManager;
import common.downloader.app.util.AdConfig;
import media.core.util.AdConfigUtils;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        MemoryManager.getInstance().getCache().clear();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span;
     * SystemClock.uptimeMillis moves with it, so the timings below count looper time, not wall
     * time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the launcher activity and returns the looper time until it opens the next screen. */
    private long splashHandOver() {
        // Resolved from the manifest's launcher entry, so the assertion checks which activity a
        // device would open first.
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        long start = SystemClock.uptimeMillis();
        // setup() idles: Robolectric runs the splash animation's frames there, advancing the clock
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The intent may already be recorded if the splash handed over during setup(); otherwise
        // poll in 100 ms steps, giving up after 10000 ms of looper time.
        Intent next = shadowOf(mApp).getNextStartedActivity();
        while (next == null && SystemClock.uptimeMillis() - start < 10000) {
            idle(100);
            next = shadowOf(mApp).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Elapsed looper time, accurate to one step: a hand-over due 1000 ms after start is seen
        // on the tenth step and returns 1000, while one due at 1050 is seen at 1100.
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void startGoesThroughSplashToMainScreenWithTabs() {
        assertTrue(mApp instanceof InsApplication);
        // ads not restricted (default): the animated splash, about 3 s
        assertTrue(splashHandOver() >= 3000);
        // restricted: the plain 1 s hand-over
        MemoryManager.getInstance().getStore().put(AdConfigUtils.KEY_AD_RESTRICTED, true);
        // With the flag set in the store this second launch takes the short path; the 100 ms
        // tolerance is the polling step.
        assertEquals(1000, splashHandOver(), 100);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        ViewPager pager = main.findViewById(R.id.scroll_activity_center_items_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Download", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        assertEquals("Gallery", pager.getAdapter().getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.et_url).isShown());
    }

    @Test
    public void sharedLinkReachesTheInputField() throws Exception {
        // Port 0 lets the system pick a free port, read back below; every path is answered with
        // 200 and the two-byte body "ok", matching the declared length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The host is the local server while the site's domain sits in the path, so any
            // request the app makes for this link is answered locally.
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/kuaishou.com/p1";
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Look at this " + link);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
            EditText urlEt = main.findViewById(R.id.et_url);
            // Up to 100 rounds of 100 ms looper time plus a 20 ms real sleep, so work on
            // background threads, such as a request to the server, can finish; the loop ends as
            // soon as the field has text.
            for (int i = 0; i < 100 && urlEt.getText().length() == 0; i++) {
                idle(100);
                Thread.sleep(20);
            }
            assertEquals(link, urlEt.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    private static DialogFragment confirmDialog(MainActivity activity) {
        idle(100);
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("confirm_dialog");
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void rateDialogSendsLowRatingsToFeedPageAndOthersToTheStore() {
        // Both packages are installed so the store intent and the platform intent each have an
        // installed target.
        for (String pkg : new String[]{"com.android.vending",
                SocialPlatform.INSTAGRAM.getPackageName()}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(mApp.getPackageManager()).installPackage(info);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InsApplication app = InsApplication.getInsApplication();

        app.showRateDialog(main);
        // A 3-star rating is expected to go to the social platform's page rather than the store.
        DialogFragment dialog = confirmDialog(main);
        ((RatingBar) dialog.getDialog().findViewById(R.id.rb_dialog_rating)).setRating(3f);
        click(dialog, R.id.tv_dialog_confirm);
        // getNextStartedActivity removes the intent it returns, so the store check below sees only
        // the second dialog's intent.
        Intent feed = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SocialPlatform.INSTAGRAM.getPackageName(), feed.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, feed.getAction());

        // the rating starts at 5 again: confirming untouched goes to the store page
        app.showRateDialog(main);
        click(confirmDialog(main), R.id.tv_dialog_confirm);
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + mApp.getPackageName(), store.getDataString());
    }

    @Test
    public void rewardWithoutAnAdIsGrantedAsWritten() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InsApplication app = InsApplication.getInsApplication();
        List<Boolean> rewards = new ArrayList<>();
        idle(2000);

        // With the third argument true the callback gets true at once and no reward dialog is
        // shown.
        app.showAdReward(main, rewards::add, true);
        assertEquals(List.of(true), rewards);
        assertNull(confirmDialog(main));

        // With false a confirm_dialog asks first: confirm delivers true and cancel false, so the
        // three calls leave [true, true, false].
        app.showAdReward(main, rewards::add, false);
        click(confirmDialog(main), R.id.tv_dialog_confirm);
        app.showAdReward(main, rewards::add, false);
        click(confirmDialog(main), R.id.tv_dialog_cancel);
        assertEquals(List.of(true, true, false), rewards);
    }

    @Test
    public void pageAdIsSkippedForPremiumButTheNewPageAdIsNot() {
        InsApplication app = InsApplication.getInsApplication();
        idle(5000);
        MemoryManager.getInstance().getStore().put(AdConfig.getVipSku(), true);
        app.showAdPage();
        // An idle looper with a zero next task time means showAdPage queued nothing while the
        // premium flag is set.
        assertTrue("premium still loads the page ad", shadowOf(Looper.getMainLooper()).isIdle()
                && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        app.showAdNewPage();
        // The new-page ad queues work even with the premium flag on, and after 1.5 s with the flag
        // cleared the page ad does too.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        idle(1500);
        MemoryManager.getInstance().getStore().put(AdConfig.getVipSku(), false);
        app.showAdPage();
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }
}
