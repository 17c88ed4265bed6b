package com.syrovio.uilibrary.wheel;

import android.content.Context;

import java.util.Locale;

/**
 * Numeric wheel adapter. Item i shows (start + i) * step formatted with the format string,
 * e.g. start 0, end 5, "%1$d分", step 10 gives 0分, 10分, ... 50分 (6 items).
 * Params row: {start, end, format[, current index[, step]]}; the current index is applied by the
 * wheel's setCurrentItem.
 */
public class NumericWheelAdapter {

    private final int mStart;
    private final int mEnd;
    private final String mFormat;
    private final int mStep;

    public NumericWheelAdapter(Context context, Object[] params) {
        // Missing or non-Number entries fall back to start 0, end 0, no format, current 0, step 1;
        // an empty row gives one item, "0".
        this(context, intAt(params, 0, 0), intAt(params, 1, 0),
                params != null && params.length > 2 && params[2] != null ? params[2].toString() : null,
                intAt(params, 3, 0), intAt(params, 4, 1));
    }

    public NumericWheelAdapter(Context context, int start, int end, String format) {
        this(context, start, end, format, 0);
    }

    /**
     * current is the index the caller starts on; the wheel's setCurrentItem applies it.
     */
    public NumericWheelAdapter(Context context, int start, int end, String format, int current) {
        this(context, start, end, format, current, 1);
    }

    private NumericWheelAdapter(Context context, int start, int end, String format, int current, int step) {
        mStart = start;
        mEnd = end;
        mFormat = format;
        // A step of 0 would make every item 0, so it becomes 1.
        mStep = step == 0 ? 1 : step;
    }

    private static int intAt(Object[] params, int index, int def) {
        // Entries must be Number instances; a numeric string such as "5" falls back to the
        // default.
        if (params == null || params.length <= index || !(params[index] instanceof Number)) {
            return def;
        }
        return ((Number) params[index]).intValue();
    }

    /**
     * Number of items: end - start + 1 (0 when end is below start).
     */
    public int getItemsCount() {
        return Math.max(0, mEnd - mStart + 1);
    }

    /**
     * Text of the item at index, or null outside the range.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // The step multiplies start + index rather than being added: start 1, step 5 gives 5, 10,
        // 15, so start is counted in steps.
        int value = (mStart + index) * mStep;
        // The format must take one int, such as %d; a conversion like %s still works, while %f
        // throws.
        return mFormat != null ? String.format(Locale.getDefault(), mFormat, value) : Integer.toString(value);
    }

}
