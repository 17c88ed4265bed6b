package com.syrovio.framework.utils;

/**
 * String checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the text is null, empty or only blanks.
     */
    public static boolean isBlank(String text) {
        // trim removes only characters up to U+0020, so other spaces such as U+3000 count as text.
        return text == null || text.trim().length() == 0;
    }
}
