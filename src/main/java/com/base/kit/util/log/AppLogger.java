/*
 * Sends error messages to android.util.Log under a fixed tag; tag() builds a new logger on every
 * call.
 */
package com.base.kit.util.log;

import android.util.Log;

/**
 * Tagged logger on top of android.util.Log: {@code AppLogger.tag("InsDownload").e("message")}.
 */
public class AppLogger {

    private final String mTag;

    private AppLogger(String tag) {
        mTag = tag == null ? "AppLogger" : tag;
    }

    public static AppLogger tag(String tag) {
        return new AppLogger(tag);
    }

    public void e(String msg) {
        // String.valueOf logs a null message as the text "null" instead of failing.
        Log.e(mTag, String.valueOf(msg));
    }
}
