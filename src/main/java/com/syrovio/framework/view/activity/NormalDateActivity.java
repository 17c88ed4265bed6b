/*
 * Shows a year, month and day wheel picker seeded from intent extras, keeps the day wheel's length
 * matched to the chosen month and year, and returns the picked date as a zero-padded yyyy-MM-dd
 * string under "date_time". initView fills mResParams before delegating to the base class,
 * onWheelChanged rebuilds the day wheel, and launchForward checks the pick against today and an
 * optional minimum year before finishing with RESULT_OK. START_YEAR is static, so a year passed in
 * one launch stays the wheel origin for later launches.
 */
package com.syrovio.framework.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import lib.core.common.init.AppInitializer;

import com.syrovio.framework.utils.DateUtils;
import com.syrovio.framework.utils.StringUtils;

import com.syrovio.uilibrary.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NormalDateActivity extends BaseDateActivity {

	/**
	 * First year of the year wheel; the wheel index plus this value gives the year, both here and
	 * in getTime.
	 */
	public static int START_YEAR = 1900;

	public boolean hasSelectTime = true;

	public String mintime = "";

	/**
	 * Selects which compareDay result launchForward refuses.
	 */
	public boolean isBefore = true;

	@Override
	public void initView() {
		if (getIntent().hasExtra("date_before")) {
			isBefore = getIntent().getExtras().getBoolean("date_before");
		}
		Calendar calendar = Calendar.getInstance();
		int year_curr = calendar.get(Calendar.YEAR);
		int mouth_curr = calendar.get(Calendar.MONTH) + 1;
		int date_curr = calendar.get(Calendar.DAY_OF_MONTH);
		int END_YEAR = year_curr + 20;

		if (getIntent().hasExtra("date_time")) {
			String currTime = getIntent().getExtras().getString("date_time");
			// A preset such as "2024-3-5" replaces today's year, month and day; a part that fails
			// to parse stops parsing, keeping parts already read and today's values for the rest.
			if(!TextUtils.isEmpty(currTime) && currTime.contains("-")) {
				try {
					String[] arrs = currTime.split("-");
					year_curr = Integer.valueOf(arrs[0]);
					mouth_curr = Integer.valueOf(arrs[1]);
					date_curr = Integer.valueOf(arrs[2]);
				} catch (NumberFormatException e) {
				}
			}
		}

		if (getIntent().hasExtra("date_year")) {
			mintime = getIntent().getExtras().get("date_year").toString();
			START_YEAR = Integer.valueOf(mintime);
		}

		Object[] mStartEndArray = null;
		// Day count follows the month lists below; February uses the Gregorian leap rule, so 2000
		// gives 29 and 1900 gives 28.
		if (list_big.contains(String.valueOf(mouth_curr))) {
			mStartEndArray = new Object[]{ 1, 31, "%1$d日", date_curr - 1 };
		} else if (list_little.contains(String.valueOf(mouth_curr))) {
			mStartEndArray = new Object[]{ 1, 30, "%1$d日", date_curr - 1 };
		} else {
			if ((year_curr % 4 == 0 && year_curr % 100 != 0)
					|| year_curr % 400 == 0)
				mStartEndArray = new Object[]{ 1, 29, "%1$d日", date_curr - 1 };
			else
				mStartEndArray = new Object[]{ 1, 28, "%1$d日", date_curr - 1 };
		}

		// Each row is start, end, label format and zero-based selected index; with START_YEAR 1900
		// and year 2024 the year wheel opens at index 124, and month 3 at index 2.
		mResParams = new Object[][]{
				{ START_YEAR, END_YEAR, "%1$d年", year_curr - START_YEAR },
				{ 1, 12, "%1$d月", mouth_curr - 1 },
				mStartEndArray};

		super.initView();
	}


	@Override
	public void launchForward() {
		super.launchForward();
		String currentData = DateUtils.now();// 当前日期
		int compareResult = DateUtils.compareDay(currentData, getTime());
		int year = DateUtils.getField(getTime(), "yyyy");
		// With isBefore true only a result of -1 is refused; otherwise every result other than -1
		// is refused.
		if (isBefore) {
			if (compareResult == -1) {
				AppInitializer.getInstance().show("选择日期不能超过" + currentData);
				return;
			}
		} else if (compareResult != -1) {
			AppInitializer.getInstance().show("选择日期不能在" + currentData + "之前");
			return;
		}
		// Applies only when "date_year" was passed; an unparsable value closes the screen after a
		// message, without setting RESULT_OK.
		if (!StringUtils.isBlank(mintime)) {
			try {
				int year_min = Integer.parseInt(mintime);
				if (year < year_min) {
					AppInitializer.getInstance().show("选择日期不能在" + mintime + "之前");
					return;
				}
			} catch (Exception e) {
				AppInitializer.getInstance().show("程序异常，返回后重新选择~");
				finish();
				return;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("date_time", getTime());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		// A change on the year or month wheel resets the day wheel (index 2) to run from 1 to that
		// month's length, so a day past the month's end cannot stay selectable.
		if (wheel == mWvs[0]) {
			int year = newValue + START_YEAR;
			int item = mWvs[1].getCurrentItem() + 1;
			int mouth = 0;
			if (list_big.contains(String.valueOf(item))) {
				mouth = 31;
			} else if (list_little.contains(String.valueOf(item))) {
				mouth = 30;
			} else {
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
					mouth = 29;
				else
					mouth = 28;
			}
			setAdapter(2, 1, mouth, "%1$d日");
		} else if (wheel == mWvs[1]) {
			int mouthCurr = newValue + 1;
			int year_num = 0;
			if (list_big.contains(String.valueOf(mouthCurr))) {
				year_num = 31;
			} else if (list_little.contains(String.valueOf(mouthCurr))) {
				year_num = 30;
			} else {
				if (((mWvs[0].getCurrentItem() + START_YEAR) % 4 == 0 && (mWvs[0]
						.getCurrentItem() + START_YEAR) % 100 != 0)
						|| (mWvs[0].getCurrentItem() + START_YEAR) % 400 == 0)
					year_num = 29;
				else
					year_num = 28;

			}
			setAdapter(2, 1, year_num, "%1$d日");
		}
	}

	/**
	 * Builds the date from the wheel positions: year index 124 with START_YEAR 1900, month item 2
	 * and day item 4 give "2024-03-05".
	 */
	private String getTime() {
		StringBuffer sb = new StringBuffer();
		String mouth = "";
		int mouthCurr = mWvs[1].getCurrentItem() + 1;
		if (mouthCurr < 10) {
			mouth = "0" + mouthCurr;
		} else {
			mouth = mouthCurr + "";
		}
		String day = "";
		int dayCurr = mWvs[2].getCurrentItem() + 1;
		if (dayCurr < 10) {
			day = "0" + dayCurr;
		} else {
			day = dayCurr + "";
		}
		if (!hasSelectTime) {
			sb.append(mWvs[0].getCurrentItem() + START_YEAR).append("-")
					.append(mouth).append("-").append(day);
		} else {
			sb.append(mWvs[0].getCurrentItem() + START_YEAR).append("-")
					.append(mouth).append("-").append(day);
		}
		return sb.toString();
	}

	public final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8",
			"10", "12");
	public final List<String> list_little = Arrays
			.asList("4", "6", "9", "11");

}
