/*
 * Tests SettingActivity's switches, store link, language list and notification flow, checked
 * through the shared MemoryManager store, AppCompatDelegate's night mode, the default Locale and
 * the intents, services and broadcasts the shadow application records. Each test first sets
 * KEY_NEED_REWARD in the store, which decides whether a switch applies at once or waits behind a
 * confirm_dialog reward prompt. Activities are opened only through open(), and every dialog lookup
 * or button press idles the main looper first so posted fragment transactions and click work have
 * run. A test ending in a restart checks it through assertRestarted.
 */
package com.obleria.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.kstake.downloader.R;
import com.obleria.downloader.MainActivity;
import com.obleria.downloader.widget.BaseDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import common.base.core.manager.MemoryManager;
import lib.downloader.common.language.Language;
import media.core.util.AdConfigUtils;
import media.core.util.AddressInfo;
import media.core.util.TimeFormat;
import shared.base.core.util.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * BOXES and KEYS are parallel: the box at index i saves its checked state under KEYS[i]. The
     * theme box is last, and changing it restarts into MainActivity, so loops that must keep the
     * activity stop before it.
     */
    private static final int[] BOXES = {R.id.cb_notice, R.id.cb_quality, R.id.cb_delete_mode, R.id.cb_theme_mode};
    private static final String[] KEYS = {"open_notice", "high_quality", "theme_delete", "theme_night"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The process-wide store; tests set their own flags in it and nothing here clears it between
     * tests.
     */
    private final MemoryManager.Store store = MemoryManager.getInstance().getStore();
    /**
     * Captured at construction so tearDown can undo the locale change made by the language test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // Notification permission is granted by default; only the last test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private ActivityController<SettingActivity> controller;

    /** One live settings screen at a time: a night-mode change recreates every live one. */
    private SettingActivity open() {
        // Pending work of the previous screen runs before it is destroyed, and the new one is
        // idled after setup so work posted during its start has run.
        idle();
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BaseDialogFragment dialog(SettingActivity activity) {
        idle();
        return (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
    }

    private static void press(BaseDialogFragment dialog, int id) {
        // Clicks through the fragment's mRootView field, then idles so the click's effects are
        // visible.
        dialog.mRootView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void togglesApplyAtOnceWithoutReward() {
        store.put(AdConfigUtils.KEY_NEED_REWARD, false);
        SettingActivity activity = open();
        assertEquals(AddressInfo.getAddress(), ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("V" + AppInfo.getVersionName(), ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // The store app is installed so the logo's market intent has a target package.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        activity.findViewById(R.id.iv_logo).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(play.packageName, market.getPackage());
        for (int i = 0; i < 3; i++) {
            CheckBox box = activity.findViewById(BOXES[i]);
            // Two rounds per box: the first flips it, the second flips it back, so each box ends
            // where it began.
            for (int round = 0; round < 2; round++) {
                box.performClick();
                assertNull(dialog(activity));
                // The default is the opposite of the box, so a key that was never written fails
                // the check.
                assertEquals(box.isChecked(), store.get(KEYS[i], !box.isChecked()));
                // For the notice box every tap starts NoticeService, and the latest broadcast
                // carries the new on/off state.
                if (i == 0) {
                    assertEquals(NoticeService.class.getName(),
                            shadowOf(app).getNextStartedService().getComponent().getClassName());
                    Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
                    assertEquals(box.isChecked(), sent.getBooleanExtra(NoticeService.INTENT_KEY_OPEN_NOTICE, !box.isChecked()));
                }
            }
        }
        activity.findViewById(R.id.ll_language).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Night theme: applied, saved, and the app restarts into MainActivity; then back off.
        for (boolean night : new boolean[]{true, false}) {
            // A fresh screen each pass, since the previous one finished in its restart.
            activity = open();
            ((CheckBox) activity.findViewById(R.id.cb_theme_mode)).performClick();
            assertEquals(night, store.get("theme_night", !night));
            // The theme switch sets the app-wide night mode directly, not only the stored flag.
            assertEquals(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO,
                    AppCompatDelegate.getDefaultNightMode());
            assertRestarted(activity);
        }
    }

    /**
     * A restart means MainActivity was requested from this activity and the activity itself is
     * finishing.
     */
    private static void assertRestarted(Activity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void togglesWaitForRewardAndRevertWhenItFails() {
        store.put(AdConfigUtils.KEY_NEED_REWARD, true);
        SettingActivity activity = open();
        for (int i = 0; i < BOXES.length; i++) {
            CheckBox box = activity.findViewById(BOXES[i]);
            boolean before = box.isChecked();
            // May be null when the key was never saved; the cancel check expects it unchanged
            // either way.
            Object saved = store.get(KEYS[i]);
            box.performClick();
            // No reward ad loaded: the reward dialog asks first; turning it down reverts the box.
            press(dialog(activity), R.id.tv_dialog_cancel);
            assertEquals(before, box.isChecked());
            assertEquals(saved, store.get(KEYS[i]));
            assertNull(dialog(activity));
            // The next tap asks again; accepting applies the change.
            box.performClick();
            press(dialog(activity), R.id.tv_dialog_confirm);
            assertEquals(!before, box.isChecked());
            // The default equals the old state, so a missing key fails.
            assertEquals(!before, store.get(KEYS[i], before));
        }
        // The loop ends on the theme box, whose accepted change restarts the app.
        assertRestarted(activity);

        activity = open();
        assertEquals(store.get("high_quality", false), ((CheckBox) activity.findViewById(R.id.cb_quality)).isChecked());
        activity.findViewById(R.id.ll_language).performClick();
        press(dialog(activity), R.id.tv_dialog_cancel);
        // Declining the reward prompt opens no language list; accepting it does.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        activity.findViewById(R.id.ll_language).performClick();
        press(dialog(activity), R.id.tv_dialog_confirm);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void languageChoiceAppliesAndSavesLocale() {
        store.put(AdConfigUtils.KEY_NEED_REWARD, false);
        SettingActivity activity = open();
        activity.findViewById(R.id.ll_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One list row per Language constant, in ordinal order.
        assertEquals(Language.values().length, dialog.getListView().getCount());
        assertEquals("Español", dialog.getListView().getItemAtPosition(Language.ES.ordinal()));
        dialog.getListView().performItemClick(null, Language.ES.ordinal(), 0);
        idle();
        // The choice changes both the JVM default locale and the app's resource configuration, and
        // saves the Language value under change_language.
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Language.ES.getValue(), store.get("change_language", -1));
        assertRestarted(activity);
    }

    @Test
    public void helpRewardUnlocksHighQualityAndLaterTapsStillAsk() {
        store.put(AdConfigUtils.KEY_NEED_REWARD, true);
        store.put(AdConfigUtils.KEY_HIGH_QUALITY_UNLOCKED, false);
        SettingActivity activity = open();
        CheckBox quality = activity.findViewById(R.id.cb_quality);
        assertFalse(quality.isChecked());
        // The help row grants the reward without a dialog here, unlocking high quality and turning
        // the box on.
        activity.findViewById(R.id.ll_help).performClick();
        idle();
        assertTrue(quality.isChecked());
        assertTrue(AdConfigUtils.isHighQualityUnlocked());
        assertTrue(store.get("high_quality", false));
        // The quality label shows the saved ad time as formatted by TimeFormat.
        assertEquals(TimeFormat.format(store.get("show_quality_ad_time", 0L)),
                ((TextView) activity.findViewById(R.id.tv_quality)).getText().toString());
        // Unlocking does not remove the prompt: the next tap on the box still shows the confirm
        // dialog.
        quality.performClick();
        assertNotNull(dialog(activity));
    }

    @Test
    public void savedNoticeWithoutPermissionAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        store.put(AdConfigUtils.KEY_NEED_REWARD, false);
        store.put("open_notice", true);
        SettingActivity activity = open();
        // A saved notice setting without the permission makes the screen ask on open; cancelling
        // turns the setting off in both the box and the store.
        press(dialog(activity), R.id.tv_dialog_cancel);
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_notice)).isChecked());
        assertFalse(store.get("open_notice", true));

        store.put("open_notice", true);
        activity = open();
        // Confirming sends the user to the app's notification settings for a result; granting
        // there and returning RESULT_OK starts NoticeService and checks the box.
        press(dialog(activity), R.id.tv_dialog_confirm);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, request.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(NoticeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_notice)).isChecked());
    }
}
