/*
 * Robolectric tests for the framework's base screens, MainActivity's tab strip and the two date
 * pickers. The nested Screen extends WHActivity, adds its own ToolBar and records forward launches
 * and returned dates, so tests can check the toolbar, the back paths, activity starts and
 * ActivityStack membership, which stack reads through reflection. The date tests build
 * NormalDateActivity and BookDateActivity from intents through date, turn their year, month and
 * day wheels, confirm, and check either the returned date_time or the refusal toast.
 */
package com.syrovio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kstake.downloader.R;
import com.obleria.downloader.MainActivity;
import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.framework.view.activity.BaseDateActivity;
import com.syrovio.framework.view.activity.BookDateActivity;
import com.syrovio.framework.view.activity.NormalDateActivity;
import com.syrovio.framework.view.activity.WHActivity;
import com.syrovio.framework.view.widget.PagerSlidingTabStrip;
import com.syrovio.uilibrary.widget.ToolBar;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import lib.core.framework.controller.base.BaseController;
import lib.core.framework.manager.ActivityStack;
import lib.core.framework.manager.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Framework screens: WHActivity/BaseActivity toolbar, back and stack; the tab strip; the date pickers. */
@RunWith(RobolectricTestRunner.class)
public class FwScreensTest {

    /** A caller's WHActivity screen with a ToolBar in its container. */
    public static class Screen extends WHActivity<BaseController> {
        /**
         * Incremented on each launchForward, so a tap on the toolbar's right item can be counted.
         */
        int forwards;
        /**
         * Set only by a successful result for request 7.
         */
        String pickedDate;

        @Override
        public void beforeOnCreate(Bundle savedInstanceState) {
            // The ToolBar with the workorder_title_tb id is added here so it is already in the
            // container when afterOnCreate calls initToolBar.
            ToolBar bar = new ToolBar(this, null);
            bar.setId(R.id.workorder_title_tb);
            container.addView(bar);
        }

        @Override
        public void afterOnCreate(Bundle savedInstanceState) {
            // A right-item text makes that item visible, and tapping it calls launchForward.
            initToolBar("Orders", "Next");
        }

        @Override
        public void launchForward() {
            // super runs first so the base behaviour still happens before the count.
            super.launchForward();
            forwards++;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request 7 with RESULT_OK reads the date; other results leave pickedDate
            // untouched.
            if (requestCode == 7 && resultCode == RESULT_OK) {
                pickedDate = data.getStringExtra(BaseDateActivity.DATE_TIME);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Activity> stack() throws Exception {
        // mActivities is private, so reflection is the only way to see whether a screen was pushed
        // onto or removed from the stack.
        Field f = ActivityStack.class.getDeclaredField("mActivities");
        f.setAccessible(true);
        return (List<Activity>) f.get(ActivityStack.getInstance());
    }

    @Test
    public void toolbarBackKeyStackAndStarts() throws Exception {
        // Checks that a CrashHandler is already the default uncaught-exception handler before any
        // screen is built.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        Screen s = c.get();
        assertEquals(0xFF2B2B2B, s.getWindow().getStatusBarColor());
        assertTrue(stack().contains(s));
        // Child index 2 of the base toolbar is the title view.
        assertEquals("Orders", ((TextView) ((BaseActivity) s).mToolbar.getChildAt(2)).getText().toString());
        TextView right = s.findViewById(R.id.workorder_title_right_item_tv);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Next", right.getText().toString());
        right.performClick();
        assertEquals(1, s.forwards);
        assertFalse(s.isFinishing());

        // The shadow records the start with its request code instead of launching the screen.
        s.startNewActivityForResult(NormalDateActivity.class, 5);
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(NormalDateActivity.class.getName(), started.intent.getComponent().getClassName());
        s.startNewActivity(new Intent(s, BookDateActivity.class), 0, 0);
        assertEquals(BookDateActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // The left item finishes the screen; a second instance then shows that the back key is
        // consumed (true) and also finishes.
        s.findViewById(R.id.workorder_title_left_item_tv).performClick();
        assertTrue(s.isFinishing());
        Screen other = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
        // Destroying the first screen removes it from the stack.
        c.destroy();
        assertFalse(stack().contains(s));
    }

    @Test
    public void mainTabsFollowThePager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager and the tab strip finish setup before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        PagerSlidingTabStrip strip = main.findViewById(R.id.scroll_activity_center_items_pst);
        // The strip's first child holds one view per tab, three in all.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        TextView history = (TextView) tabs.getChildAt(1);
        assertEquals(main.getString(R.string.str_tab_history), history.getText().toString());
        int brand = main.getColor(R.color.color_brand);
        float big = main.getResources().getDimension(R.dimen.text_size_middle);
        float small = main.getResources().getDimension(R.dimen.text_size_small);
        // At start the first tab is selected and in the brand colour, while unselected tabs such
        // as history use the small text size; the 1f delta absorbs pixel rounding.
        assertEquals(brand, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(small, history.getTextSize(), 1f);

        // Tapping a tab moves the pager and restyles the tab; moving the pager in code to 2
        // updates the selection the other way.
        history.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.mPager.getCurrentItem());
        assertTrue(history.isSelected());
        assertEquals(brand, history.getCurrentTextColor());
        assertEquals(big, history.getTextSize(), 1f);
        assertFalse(tabs.getChildAt(0).isSelected());
        main.mPager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(history.isSelected());
    }

    /**
     * Builds and sets up a date screen without idling the main looper.
     */
    private static <T extends BaseDateActivity> T date(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** README example: a screen starts NormalDateActivity for a result and reads date_time. */
    @Test
    public void normalDateValidPickAndLeapFebruary() {
        Screen caller = Robolectric.buildActivity(Screen.class).setup().get();
        Intent intent = new Intent(caller, NormalDateActivity.class);
        // Preselects 10 February 2023; wheel 0 is year, 1 month, 2 day.
        intent.putExtra(BaseDateActivity.DATE_TIME, "2023-02-10");
        caller.startNewActivityForResult(intent, 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        NormalDateActivity d = date(NormalDateActivity.class, started);
        // February 2023 has 28 days, so index 28 (the 29th) lies outside the wheel, and the day
        // stays at index 9, the preselected 10th.
        assertEquals(28, d.mWvAdapters[2].getItemsCount());
        d.mWvs[2].setCurrentItem(28);                 // no 29 Feb in 2023
        assertEquals(9, d.mWvs[2].getCurrentItem());
        // The year wheel's index is year - START_YEAR; picking 2024 grows February to 29 days, and
        // index 28 is then the 29th.
        d.mWvs[0].setCurrentItem(2024 - NormalDateActivity.START_YEAR);
        assertEquals(29, d.mWvAdapters[2].getItemsCount());
        d.mWvs[2].setCurrentItem(28);
        d.findViewById(R.id.confirm).performClick();
        assertTrue(d.isFinishing());
        // Feeds the picker's result back to the caller, whose onActivityResult stores it because
        // the request code is 7.
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("2024-02-29", caller.pickedDate);
    }

    @Test
    public void datesOutsideTheRuleAreRefused() {
        // A date in next year is past the allowed range: confirm shows a toast and the screen
        // stays open.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        NormalDateActivity d = date(NormalDateActivity.class,
                new Intent().putExtra(BaseDateActivity.DATE_TIME, next + "-01-05"));
        d.findViewById(R.id.confirm).performClick();
        assertFalse(d.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选择日期不能超过"));

        // After 16:00 with no further bookable day, the day wheel is empty: the pick is refused.
        BookDateActivity late = date(BookDateActivity.class, new Intent()
                .putExtra(BaseDateActivity.DATE_TIME, "2024-03-20 17:00")
                .putExtra(BaseDateActivity.DATE_TODAY, true).putExtra(BaseDateActivity.DATE_DAY, 0));
        late.findViewById(R.id.confirm).performClick();
        assertFalse(late.isFinishing());
        assertEquals("请选择正确的时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(late).getResultIntent());
    }

    @Test
    public void bookDateReturnsAPickInItsRange() {
        // A 6-day span from 27 February 2024 runs 28, 29 February and 1 to 4 March, so the day
        // wheel opens at "27日" and March offers 4 days.
        BookDateActivity d = date(BookDateActivity.class, new Intent()
                .putExtra(BaseDateActivity.DATE_TIME, "2024-02-27 10:00")
                .putExtra(BaseDateActivity.DATE_TODAY, true).putExtra(BaseDateActivity.DATE_DAY, 6));
        assertEquals("27日", d.mWvAdapters[2].getItemText(0).toString());
        d.mWvs[1].setCurrentItem(1);                   // March: days 1..4 (range ends 4 March)
        assertEquals(4, d.mWvAdapters[2].getItemsCount());
        // Index 2 in March is the 3rd; the returned date is not zero-padded.
        d.mWvs[2].setCurrentItem(2);
        d.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("2024-3-3", shadowOf(d).getResultIntent().getStringExtra(BaseDateActivity.DATE_TIME));

        // A span in months or in years ends that many months or years after the start.
        d = date(BookDateActivity.class, new Intent().putExtra(BaseDateActivity.DATE_MONTH, 1));
        // Counting in months (year * 12 + month) keeps the check valid when the span crosses a
        // year end, e.g. a start in a year's last month and an end in the next year's first month
        // still differ by one.
        assertEquals(d.startYear * 12 + d.startMonth + 1, d.endYear * 12 + d.endMonth);
        d = date(BookDateActivity.class, new Intent().putExtra(BaseDateActivity.DATE_YEAR, 6));
        assertEquals(d.startYear + 6, d.endYear);
        // February's length follows the year picked on the year wheel.
        int year = 2;
        while (leap(d.startYear + year) == leap(d.startYear + 1)) {
            year++;
        }
        d.mWvs[0].setCurrentItem(year);
        // Month index 1 is treated as February; the assertion checks that this holds for the
        // picked year.
        d.mWvs[1].setCurrentItem(1);
        assertEquals(leap(d.startYear + year) ? 29 : 28, d.mWvAdapters[2].getItemsCount());
    }

    private static boolean leap(int year) {
        // Leap years are computed by GregorianCalendar, independently of the picker's own calendar
        // logic.
        return new java.util.GregorianCalendar().isLeapYear(year);
    }
}
