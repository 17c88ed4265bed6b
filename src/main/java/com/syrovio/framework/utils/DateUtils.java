package com.syrovio.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the date pickers. Dates are written "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"
 * (single-digit month and day are accepted too).
 */
public class DateUtils {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    /** Offset units for {@link #shift(String, int, int, boolean)}. */
    public static final int UNIT_DAY = 0;
    public static final int UNIT_YEAR = 1;
    public static final int UNIT_MONTH = 2;

    private DateUtils() {
    }

    /**
     * The current date and time, "yyyy-MM-dd HH:mm".
     */
    public static String now() {
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.getDefault()).format(new Date());
    }

    /**
     * The date given (now when empty or unreadable) moved by amount units (UNIT_DAY, UNIT_YEAR or
     * UNIT_MONTH); forward, or backward when before is true.
     */
    public static Calendar shift(String date, int amount, int unit, boolean before) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = parse(date);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        int field;
        if (unit == UNIT_YEAR) {
            field = Calendar.YEAR;
        } else if (unit == UNIT_MONTH) {
            field = Calendar.MONTH;
        } else {
            field = Calendar.DAY_OF_MONTH;
        }
        // Calendar.add keeps the day inside the target month: 2024-01-31 plus one month gives
        // 2024-02-29. A negative amount with before true moves forward.
        calendar.add(field, before ? -amount : amount);
        return calendar;
    }

    /**
     * Number of days in the month of the date given (now when empty), e.g. 29 for 2024-02-10.
     */
    public static int daysOfMonth(String date) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = parse(date);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        // getActualMaximum accounts for leap years, which is why February 2024 gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares two dates by day: -1 when first is before second, 0 on the same day, 1 after.
     * An unreadable date counts as today.
     */
    public static int compareDay(String first, String second) {
        Calendar one = dayOf(first);
        Calendar two = dayOf(second);
        // Calendar.compareTo compares instants; dayOf cleared the time, so only the day counts.
        // The result is reduced to -1, 0 or 1.
        int result = one.compareTo(two);
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }

    /**
     * The part of the date named by pattern as a number, e.g. getField("2024-03-05", "yyyy") is
     * 2024; -1 when the date can't be read.
     */
    public static int getField(String date, String pattern) {
        Date parsed = parse(date);
        if (parsed == null) {
            return -1;
        }
        try {
            // A pattern that formats to text, such as "MMM", throws NumberFormatException here and
            // so gives -1.
            return Integer.parseInt(new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Calendar dayOf(String date) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = parse(date);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        // HOUR_OF_DAY rather than HOUR, so 00:00 and 23:59 of one day both land on midnight and
        // compare equal.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date parse(String date) {
        if (StringUtils.isBlank(date)) {
            return null;
        }
        String text = date.trim();
        // The longer format must come first: parse reads only a leading match, so "yyyy-MM-dd"
        // would accept "2024-03-05 10:30" and drop the time.
        String[] formats = {FORMAT_DATE_TIME, FORMAT_DATE};
        for (String format : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // Strict parsing turns down out-of-range parts such as month 13 or 2023-02-30 instead
            // of rolling them into the next month.
            sdf.setLenient(false);
            try {
                return sdf.parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
