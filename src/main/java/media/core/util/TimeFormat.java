package media.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers: a date-time text for a moment, and whole days elapsed since a start time.
 */
public class TimeFormat {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeFormat() {
    }

    /** The moment (milliseconds since the epoch) as "yyyy-MM-dd HH:mm:ss" in the local zone. */
    public static String format(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /** Whole days elapsed from startMillis to now; 0 when no start is set or it lies ahead. */
    public static long toCycles(long startMillis) {
        if (startMillis <= 0) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - startMillis;
        return elapsed <= 0 ? 0 : TimeUnit.MILLISECONDS.toDays(elapsed);
    }
}
