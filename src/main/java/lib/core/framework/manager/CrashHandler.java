/*
 * Builds a text report of an uncaught exception, logs it, writes it to a file, and then passes the
 * exception on. The handler to pass to is read once, in the constructor, so a CrashHandler must be
 * created before it is installed as the default. Otherwise it would capture itself, a case the
 * check before forwarding skips.
 */
package lib.core.framework.manager;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.syrovio.framework.application.FrameworkApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler installed by FrameworkApplication outside debug builds: writes the
 * crash report to files/crash/crash-yyyyMMdd-HHmmss.txt in the app's storage and logs it, then
 * hands the exception on to the handler that was installed before it (the system's, which ends
 * the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
        // Whatever default handler is set at this moment is kept for the whole life of this
        // object; a handler set later is never called from here.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building, logging or saving the report is swallowed, so the exception
        // is still forwarded below.
        try {
            String report = buildReport(thread, ex);
            Log.e(TAG, report);
            saveReport(report);
        } catch (Throwable ignored) {
            // the report must never hide the original crash
        }
        // Comparing with this stops the handler from calling itself when it was already the
        // default at construction.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        printer.println("thread: " + (thread != null ? thread.getName() : "?"));
        printer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + android.os.Build.VERSION.RELEASE);
        if (ex != null) {
            ex.printStackTrace(printer);
        }
        printer.flush();
        return writer.toString();
    }

    private void saveReport(String report) throws Exception {
        Application app = FrameworkApplication.getApplication();
        if (app == null) {
            return;
        }
        File dir = new File(app.getFilesDir(), "crash");
        // When the folder can neither be found nor created, the report is only logged.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The name has one-second resolution, so two crashes within the same second get the same
        // file name; FileWriter opens without append, so the later report replaces the earlier
        // one.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
        FileWriter out = new FileWriter(new File(dir, name));
        try {
            out.write(report);
        } finally {
            out.close();
        }
    }
}
