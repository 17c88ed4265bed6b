/*
 * Configures the base wheel picker to choose a date, optionally with an hour and a ten-minute
 * slot, from a start date, a span and flags read from the launching Intent. initView derives the
 * start and end dates and fills mResParams with year, month and day rows. It adds hour and minute
 * rows when no span extra is given, then hands off to the base initView. As the user scrolls,
 * onWheelChanged narrows month and day ranges to the span, or, with DATE_TIME, selectAfterTime
 * also limits hours and minutes. launchForward joins the chosen labels into a date string and
 * returns it as DATE_TIME with RESULT_OK.
 */
package com.syrovio.framework.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syrovio.framework.utils.DateUtils;
import lib.core.common.init.AppInitializer;

import com.syrovio.uilibrary.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 选择时间
 */
public class BookDateActivity extends BaseDateActivity {
	
    public Intent intent;

    /**
     * Tracks which part of the range the year wheel is on; only the year branch of onWheelChanged
     * updates these, and the month branch reads them to pick the day bounds.
     */
    public boolean isFirstYear = true;
    public boolean isLastYear = false;
    /**
     * Cleared in initView when endYear is past startYear; while it is set and start and end share
     * a month, the day wheel ends at endDay.
     */
    public boolean isOneYear = true;

	public int startYear;
	public int startMonth;
	public int startDay;
	
	/**
	 * Span length from the DATE_DAY extra, 6 when absent; getDateParams also uses it to bound the
	 * day wheel.
	 */
	public int mIntentDay;

	public int endYear;
	public int endMonth;
	public int endDay;

	/**
	 * Length of the month the day wheel is showing; it is recomputed on wheel changes and serves
	 * as the upper day bound.
	 */
	public int totalDays;
	
	/**
	 * Months with 31 and with 30 days, kept as strings so a month number or a stripped month label
	 * can be checked with contains; any other month is treated as February.
	 */
	public final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");  
    public final List<String> list_little = Arrays.asList("4", "6", "9", "11");  
	
    @Override
    public void initView(){
        intent = getIntent();

        String startDate = "";
        if (intent.hasExtra(DATE_TIME)){
            startDate = intent.getStringExtra(DATE_TIME);
        }
        // 开始日期
        Calendar star;
        // With DATE_TODAY the range starts on the given date itself; otherwise the shift call is
        // given 1 day.
        if(intent.hasExtra(DATE_TODAY)){
        	star = DateUtils.shift(startDate, 0, DateUtils.UNIT_DAY, false);
        }else{
        	star = DateUtils.shift(startDate, 1, DateUtils.UNIT_DAY, false);
        }
        // startTime is the shifted start written back as "yyyy-MM-dd HH:mm", the string form that
        // the end-date and month-length calls take.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
        String startTime = sdf.format(star.getTime());

        // 结束日期
        Calendar end;
        mIntentDay = intent.getIntExtra(DATE_DAY, 6);
        end = DateUtils.shift(startTime, mIntentDay, DateUtils.UNIT_DAY, false);
        // DATE_DAY is checked first, then DATE_YEAR, then DATE_MONTH, and the first one present
        // decides the end; with none of them the default day span stays.
        if (intent.hasExtra(DATE_DAY)){
        	end = DateUtils.shift(startTime, mIntentDay, DateUtils.UNIT_DAY, false);
        	
        } else if (intent.hasExtra(DATE_YEAR)){
        	end = DateUtils.shift(startTime, intent.getIntExtra(DATE_YEAR, 2),
        			DateUtils.UNIT_YEAR, false);
        	
        } else if (intent.hasExtra(DATE_MONTH)){
        	end = DateUtils.shift(startTime, intent.getIntExtra(DATE_MONTH, 1),
        			DateUtils.UNIT_MONTH, false);
        }

        // 参数前置
        if (intent.hasExtra(DATE_BEFORE)){
        	// When DATE_BEFORE is true, the start is recomputed from startDate with the same span
        	// and the flag true, while end keeps the value found above.
        	boolean isBefore = intent.getBooleanExtra(DATE_BEFORE, false);
        	if (isBefore){
        		if (intent.hasExtra(DATE_DAY)){
        			star = DateUtils.shift(startDate, mIntentDay, DateUtils.UNIT_DAY, true);
        		} else if(intent.hasExtra(DATE_YEAR)){
        			star = DateUtils.shift(startDate, intent.getIntExtra(DATE_YEAR, 2), 
        					DateUtils.UNIT_YEAR, true);
        		} else if(intent.hasExtra(DATE_MONTH)){
        			star = DateUtils.shift(startDate, intent.getIntExtra(DATE_MONTH, 1), 
        					DateUtils.UNIT_MONTH, true);
        		}
        	}
        }

        startYear = star.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the month number shown on the
        // wheel.
        startMonth = star.get(Calendar.MONTH) + 1;
        startDay = star.get(Calendar.DATE);
        
        endYear = end.get(Calendar.YEAR);
        endMonth = end.get(Calendar.MONTH) + 1;
        endDay = end.get(Calendar.DATE);

        //总天数
        totalDays = DateUtils.daysOfMonth(startTime);

        int yearIndex = 0;
        int monthIndex = 0;
        int dayIndex = 0;
        int hourIndex = 0;
        int minIndex = 0;
        // 更新滚轮位置
        if (intent.hasExtra(DATE_TIME)){
        	// Start positions are offsets of the given time from each wheel's first value; the
        	// hour wheel starts at 9, so 14:37 gives hourIndex 5 and minIndex 3, and negatives are
        	// clamped to 0 below.
        	Calendar updateCalendar = DateUtils.shift(startDate, 0, DateUtils.UNIT_DAY, false);
            yearIndex = updateCalendar.get(Calendar.YEAR) - startYear;
            monthIndex = updateCalendar.get(Calendar.MONTH) - startMonth;
            dayIndex = updateCalendar.get(Calendar.DAY_OF_MONTH) - (startDay - 0) ;
            hourIndex = updateCalendar.get(Calendar.HOUR_OF_DAY)  - (9 - 0);
            minIndex = updateCalendar.get(Calendar.MINUTE)/10;
        }
        yearIndex = yearIndex < 0 ? 0 : yearIndex;
        monthIndex = monthIndex < 0 ? 0 : monthIndex;
        dayIndex = dayIndex < 0 ? 0 : dayIndex;
        hourIndex = hourIndex < 0 ? 0 : hourIndex;
        minIndex = minIndex < 0 ? 0 : minIndex;

        //重置年月日
        int resYearE = endYear;
        // Months end at endMonth unless the range crosses a year, in which case they end at 12;
        // days end at the start month's length unless start and end share a year and month, then
        // they end at endDay.
        int resMonE = endMonth;
        int resDayE = totalDays;
        if(endYear > startYear){
            isOneYear = false;
            resMonE = 12;
        }
        if(isOneYear && endMonth == startMonth){
            resDayE = endDay;
        }

        Object[] yearParams = {startYear,resYearE, FORMAT_YEAR, yearIndex};
        Object[] monthParams = {startMonth, resMonE, FORMAT_MONTH, monthIndex};
        Object[] dayParams = {startDay, resDayE, FORMAT_DAY, dayIndex};

        // 显示时间
        if(!intent.hasExtra(DATE_DAY)&&!intent.hasExtra(DATE_YEAR)&&!intent.hasExtra(DATE_MONTH)){
            // Without any span extra, an hour wheel from 9 to 16 and a six-item minute wheel from
            // 0 to 5 are added, the latter passing an extra fifth entry, 10, to the adapter.
            mResParams = new Object[][]{
                    yearParams,
                    monthParams,
                    dayParams,
                    {9, 16, FORMAT_HOUR, hourIndex},
                    {0, 5, FORMAT_MINUTE, minIndex, 10}
            };
        }else{
            mResParams = new Object[][]{
                    yearParams,
                    monthParams,
                    dayParams
            };
        }

        // The start time is rolled forward to a bookable slot: a minute of 50 or more moves to the
        // next hour, an hour past 16 moves to 9:00 on the next day, and a day past the month moves
        // to day 1 of the next month; 16:55 becomes 17:00 and then 9:00 the next day.
        if (intent.hasExtra(DATE_TIME)){
        	int date = star.get(Calendar.DAY_OF_MONTH);
        	int hour = star.get(Calendar.HOUR_OF_DAY);
        	int minute = star.get(Calendar.MINUTE);
        	if(minute >= 50){
        		hour += 1;
        		minute = 0;
        	}
        	if(hour > 16){
        		date += 1;
        		hour = 9;
        		minute = 0;
        	}
        	if(date > totalDays){
        		date = 1;
        		totalDays = DateUtils.shift(startTime, 1, DateUtils.UNIT_MONTH, false).getActualMaximum(Calendar.DAY_OF_MONTH);
        		startMonth += 1;
        	}

        	Object[] month = {startMonth, resMonE, FORMAT_MONTH, 0};
        	Object[] year = yearParams;
        	// Rolling past December switches to January of the next year, with both wheels pinned
        	// to that single value.
        	if(startMonth > 12){
        		month = new Object[]{1, 1, FORMAT_MONTH, 0};
        		year = new Object[]{startYear + 1, startYear + 1, FORMAT_YEAR, 0};
        		
        	}
        	mResParams = new Object[][]{
        			year,
        			month,
        			getDateParams("dd", date, hour, minute),
        			getDateParams("HH", date, hour, minute),
        			getDateParams("mm", date, hour, minute)
        	};
        }
        
        // Must run last, because the base initView builds the wheels from mResParams.
        super.initView();
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // With DATE_TIME the selection is handled in selectAfterTime; the code below only adjusts
        // month and day ranges.
        if (intent.hasExtra(DATE_TIME)){
        	selectAfterTime(wheel);
        } else {
            // The month wheel starts at startMonth in the first year and at 1 in later years, so
            // the month is that base plus the month index; startMonth 11 with index 1 gives 12,
            // which is in list_big, so totalDays becomes 31.
            int year = startYear;
            int month = startMonth;

            if (!isFirstYear){
                month = 1;
                year += mWvs[0].getCurrentItem();
            }

            if(list_big.contains(String.valueOf(month+mWvs[1].getCurrentItem()))){
                totalDays = 31;
            } else if(list_little.contains(String.valueOf(month+mWvs[1].getCurrentItem()))){
                totalDays = 30;
            } else{
                // Leap rule for February: divisible by 4 but not by 100, or divisible by 400.
                if((year%4==0 && year%100!=0) || year%400==0){
                    totalDays = 29;
                }else{
                    totalDays = 28;
                }
            }

            // On the last year and last month, days stop at endDay.
            if (mWvs[0].getCurrentItem() == (mWvAdapters[0].getItemsCount() - 1) && mWvs[1].getCurrentItem() == (mWvAdapters[1].getItemsCount() - 1)){
                totalDays = endDay;
            }

            if(wheel == mWvs[0]){
                // Year changes reshape the other wheels only when the range spans more than one
                // year; newValue is the offset from startYear.
                if (endYear > startYear){
                    if (newValue == (endYear - startYear)){
                        isFirstYear = false;
                        isLastYear = true;
                        if (endMonth > 1){
                            setAdapter(2, 1, totalDays, FORMAT_DAY);
                        }else{
                            setAdapter(2, 1, endDay, FORMAT_DAY);
                        }
                        setAdapter(1, 1, endMonth, FORMAT_MONTH);
                    }else{
                        if (newValue == 0){
                            isFirstYear = true;
                            isLastYear = false;
                        	// Back in the first year, totalDays is recomputed from startMonth plus
                        	// the current month index, unless the start month is January.
                        	if(startMonth != 1){
                        		if(list_big.contains(String.valueOf(startMonth+mWvs[1].getCurrentItem()))){
                                    totalDays = 31;
                                } else if(list_little.contains(String.valueOf(startMonth+mWvs[1].getCurrentItem()))){
                                    totalDays = 30;
                                } else{
                                    int dayy = startYear;
                                    if((dayy%4==0 && dayy%100!=0) || dayy%400==0){
                                        totalDays = 29;
                                    }else{
                                        totalDays = 28;
                                    }
                                }
                            }
                            setAdapter(1, startMonth, 12, FORMAT_MONTH);
                            setAdapter(2, startDay, totalDays, FORMAT_DAY);
                        }else{
                            isFirstYear = false;
                            isLastYear = false;
                            setAdapter(1, 1, 12, FORMAT_MONTH);
                            setAdapter(2, 1, totalDays, FORMAT_DAY);
                        }
                    }
                }
            } else if (wheel == mWvs[1]){
                // Month index 0 in the first year is startMonth, so days begin at startDay; in the
                // last year the months start at 1, so index endMonth - 1 is endMonth and days end
                // at endDay.
                if (isFirstYear && newValue == 0){
                    setAdapter(2, startDay, totalDays, FORMAT_DAY);
                } else if (isLastYear && newValue == (endMonth - 1)){
                    setAdapter(2, 1, endDay, FORMAT_DAY);
                } else {
                    setAdapter(2, 1, totalDays, FORMAT_DAY);
                }
            } 
        }
    }

    @Override
    public void launchForward() {
       super.launchForward();
       try {
    	   // The labels carry the unit suffixes of the FORMAT_ patterns, which are stripped to
    	   // leave bare numbers.
    	   String year = (mWvAdapters[0].getItemText(mWvs[0].getCurrentItem()).toString()).replace("年", "");
    	   String month = (mWvAdapters[1].getItemText(mWvs[1].getCurrentItem()).toString()).replace("月", "");
    	   String day = (mWvAdapters[2].getItemText(mWvs[2].getCurrentItem()).toString()).replace("日", "");
    	   Intent result = new Intent();
    	   // When a span extra was given only three wheels exist, so wheels 3 and 4 are read only
    	   // in the other case.
    	   if(getIntent().hasExtra(DATE_DAY)||getIntent().hasExtra(DATE_YEAR)||getIntent().hasExtra(DATE_MONTH)){
    		   result.putExtra(DATE_TIME, year + "-" + month + "-" + day);
    	   }else{
    		   String hour = (mWvAdapters[3].getItemText(mWvs[3].getCurrentItem()).toString()).replace("时", "");
    	       String mintue = (mWvAdapters[4].getItemText(mWvs[4].getCurrentItem()).toString()).replace("分", "");
    		   result.putExtra(DATE_TIME, 
    				   year + "-" + month + "-" + day + " " + hour + ":" + mintue);
    	   }
    	   setResult(Activity.RESULT_OK, result);
    	   finish();
       } catch (Exception e) {
    	   e.printStackTrace();
    	   AppInitializer.getInstance().show("请选择正确的时间");
       }
    }
    
    /**
     * Before anything else, a month or day wheel whose current item has no label, after its
     * adapter shrank, is moved to its last item.
     */
    private void selectAfterTime(WheelView wheel){
    	if (TextUtils.isEmpty(mWvAdapters[1].getItemText(mWvs[1].getCurrentItem()))){
    		mWvs[1].setCurrentItem((mWvAdapters[1].getItemsCount() - 1));
        }

        if (TextUtils.isEmpty(mWvAdapters[2].getItemText(mWvs[2].getCurrentItem()))){
        	mWvs[2].setCurrentItem((mWvAdapters[2].getItemsCount() - 1));
    	}
    	
        String day = (mWvAdapters[2].getItemText(mWvs[2].getCurrentItem()).toString()).replace("日", "");
        String hour = (mWvAdapters[3].getItemText(mWvs[3].getCurrentItem()).toString()).replace("时", "");
    	
    	// Today's day of month, hour and minute, which are compared below with the chosen day and
    	// hour.
    	Calendar current = DateUtils.shift(DateUtils.now(), 0, DateUtils.UNIT_DAY, false);
    	int currentDate = current.get(Calendar.DAY_OF_MONTH);
    	int currentHour = current.get(Calendar.HOUR_OF_DAY);
    	int currentMins = current.get(Calendar.MINUTE);
    	
    	if(wheel == mWvs[4]){

    	}else if(wheel == mWvs[3]){
    		// Minutes are limited to the next ten-minute step only when the chosen day and hour
    		// match the current ones; otherwise the full six-item minute wheel comes back, and the
    		// count check skips rebuilding a wheel that is already full.
    		if(currentHour == Integer.parseInt(hour)){
    			if(currentDate == Integer.parseInt(day)){
    				setAdapter(4, getDateParams("date_min", currentDate, currentHour, currentMins));
    				mWvs[4].setCurrentItem(0);
    			}else{
    				if(mWvAdapters[4].getItemsCount() != 6){
    					setAdapter(4, new Object[]{0, 5, FORMAT_MINUTE, 0, 10});
    				}
    			}
    		}else{
    			if(mWvAdapters[4].getItemsCount() != 6){
    				setAdapter(4, new Object[]{0, 5, FORMAT_MINUTE, 0, 10});
    			}
    		}
    	}else if (wheel == mWvs[2]){
			// Index 0 on all three date wheels is the earliest bookable day, so hours and minutes
			// are narrowed to now; on any other day the full 8 hours (9 to 16) and 6 minute items
			// are restored.
			if(mWvs[0].getCurrentItem()==0 && mWvs[1].getCurrentItem()==0 && mWvs[2].getCurrentItem()==0){
				mWvs[2].setCurrentItem(0);
				mWvs[3].setCurrentItem(0);
				mWvs[4].setCurrentItem(0);
    			setAdapter(2, getDateParams("dd", currentDate, currentHour, currentMins));
    			setAdapter(3, getDateParams("HH", currentDate, currentHour, currentMins));
    			setAdapter(4, getDateParams("date_min", currentDate, currentHour, currentMins));
			}else{
		        if(mWvAdapters[3].getItemsCount() != 8){
		        	setAdapter(3, new Object[]{9, 16, FORMAT_HOUR, 0});
		        }
		        if(mWvAdapters[4].getItemsCount() != 6){
		        	setAdapter(4, new Object[]{0, 5, FORMAT_MINUTE, 0, 10});
		        }
			}
    	}else if (wheel == mWvs[0]){
    		// The first year starts at startMonth and the last ends at endMonth; in all three
    		// cases the month wheel returns to its first item.
    		if(mWvs[0].getCurrentItem()==0){
				setAdapter(1, new Object[]{startMonth, 12, FORMAT_MONTH});
			}else if(mWvs[0].getCurrentItem()==(mWvAdapters[0].getItemsCount() - 1)){
				setAdapter(1, new Object[]{1, endMonth, FORMAT_MONTH});
			}else{
				setAdapter(1, new Object[]{1, 12, FORMAT_MONTH});
			}
    		mWvs[1].setCurrentItem(0);
    	} 
    	// After a year or month change: the first month of the first year limits day, hour and
    	// minute to now, the last month of the last year ends days at endDay, and any other month
    	// gets its full length from its label, with February using the leap status of the year
    	// label.
    	if (wheel != mWvs[4] && wheel != mWvs[3] && wheel != mWvs[2]){
			if(mWvs[0].getCurrentItem()==0 && mWvs[1].getCurrentItem()==0){
				mWvs[2].setCurrentItem(0);
				mWvs[3].setCurrentItem(0);
				mWvs[4].setCurrentItem(0);
				
    			setAdapter(2, getDateParams("dd", currentDate, currentHour, currentMins));
    			setAdapter(3, getDateParams("HH", currentDate, currentHour, currentMins));
    			setAdapter(4, getDateParams("date_min", currentDate, currentHour, currentMins));
			}else{
				if(mWvs[0].getCurrentItem()==(mWvAdapters[0].getItemsCount() - 1)&&
						mWvs[1].getCurrentItem()==(mWvAdapters[1].getItemsCount() - 1)){
	    			setAdapter(2, new Object[]{1, endDay, FORMAT_DAY, 0});
	    			if(mWvAdapters[3].getItemsCount() != 8){
	    				setAdapter(3, new Object[]{9, 16, FORMAT_HOUR, 0});
	    	        }
	    	        if(mWvAdapters[4].getItemsCount() != 6){
	    	        	setAdapter(4, new Object[]{0, 5, FORMAT_MINUTE, 0, 10});
	    	        }
				}else{
					String month = (mWvAdapters[1].getItemText(mWvs[1].getCurrentItem()).toString()).replace("月", "");
					if(list_big.contains(month)){
	    				setAdapter(2, new Object[]{1, 31, FORMAT_DAY});
	                }else if(list_little.contains(month)){
	    				setAdapter(2, new Object[]{1, 30, FORMAT_DAY});
	                }else {
	                	int dayy = Integer.parseInt((mWvAdapters[0].getItemText(mWvs[0].getCurrentItem()).toString()).replace("年", ""));
	                	if((dayy%4==0 && dayy%100!=0) || dayy%400==0){
	    					setAdapter(2, new Object[]{1, 29, FORMAT_DAY});
	    				}else{
	    					setAdapter(2, new Object[]{1, 28, FORMAT_DAY});
	    				}
	    			}
			        if(mWvAdapters[3].getItemsCount() != 8){
			        	setAdapter(3, new Object[]{9, 16, FORMAT_HOUR, 0});
			        }
			        if(mWvAdapters[4].getItemsCount() != 6){
			        	setAdapter(4, new Object[]{0, 5, FORMAT_MINUTE, 0, 10});
			        }
				}
			}
    	}
    }
    
    /**
     * Builds the row for the day, hour or minute wheel named by currentType, with currentMinutes
     * holding an hour and currentSeconds a minute. The time first moves to a slot: a minute of 50
     * or more goes to the next hour, and anything before 9 goes to 9:00. Otherwise, day 10 at
     * 14:23 with mIntentDay 6 and totalDays 30 gives days 10 to 15, hours 14 to 16 and minute
     * items from 3. Any other type returns null.
     */
    private Object[] getDateParams(String currentType,int currentDate,int currentMinutes,int currentSeconds){
    	Object[] obj;
        if(currentSeconds >= 50){
        	currentMinutes += 1;
        	currentSeconds = 0;
        }
        if(currentMinutes < 9){
        	currentMinutes = 9;
        	currentSeconds = 0;
        }
    	if(currentMinutes > 16){
        	// After 16:00 the day range starts tomorrow and ends at currentDate + mIntentDay,
        	// capped at totalDays; day 28 with mIntentDay 6 in a 30-day month gives 29 to 30.
        	if(currentDate + mIntentDay < totalDays){
        		obj = new Object[]{currentDate+1, currentDate+mIntentDay, FORMAT_DAY, 0};
        	}else{
        		obj = new Object[]{currentDate+1, totalDays, FORMAT_DAY, 0};
        	}
   			Object[] obj_hour = new Object[]{9, 16, FORMAT_HOUR, 0};
   			Object[] obj_minute = new Object[]{0, 5, FORMAT_MINUTE, 0, 10};
   			if(currentType.equals("dd")){
   				return obj;
   				
   			}else if(currentType.equals("HH")){
   				return obj_hour;
   				
   			}else if(currentType.equals("date_min")){
   				return obj_minute;
   				
   			}
    	}else{
        	// Rounds up to a ten-minute index: 23 has remainder 3 and quotient 2, so the index
        	// becomes 3, while 20 stays 2.
        	int currentSecondsIndex = currentSeconds%10;
        	currentSeconds = currentSeconds/10;
        	if(currentSecondsIndex!=0){
        		currentSeconds += 1;
        	}

    		// The day range holds mIntentDay days starting today, cut off at totalDays.
    		if(currentDate + mIntentDay - 1 < totalDays){
    			obj = new Object[]{currentDate, currentDate+mIntentDay-1, FORMAT_DAY, 0};
    		}else{
    			obj = new Object[]{currentDate, totalDays, FORMAT_DAY, 0};
    		}
   			Object[] obj_hour = new Object[]{currentMinutes, 16, FORMAT_HOUR, 0};
   			Object[] obj_minute = new Object[]{currentSeconds, 5, FORMAT_MINUTE, 0, 10};
   			if(currentType.equals("dd")){
   				return obj;
   				
   			}else if(currentType.equals("HH")){
   				return obj_hour;
   				
   			}else if(currentType.equals("date_min")){
   				return obj_minute;
   				
   			}
    	}
		return null;
    }
}
