/*
 * Keeps the application context once init has run and shows toasts with it, posting to a
 * main-thread handler when called off the main thread. Each toast method takes one of two paths: a
 * string resource resolved through the context, or text shown directly. Before init, or with null
 * text, nothing is shown.
 */
package lib.core.common.init;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Framework start-up (keeps the Application context) and toasts. Toasts may be requested from
 * any thread; they are shown on the main thread.
 */
public class AppInitializer {

    private static final AppInitializer sInstance = new AppInitializer();

    /**
     * Volatile so a context set by init on one thread is seen by getContext and toast calls on
     * others; it stays null until init gets a non-null application.
     */
    private static volatile Context sContext;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AppInitializer() {
    }

    public static void init(Application application) {
        if (application != null) {
            sContext = application.getApplicationContext() != null
                    ? application.getApplicationContext() : application;
        }
    }

    public static AppInitializer getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public void showToast(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public void showToastLong(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_LONG);
    }

    public void showMessage(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public void show(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public void show(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    private void showRes(int resId, int duration) {
        Context context = sContext;
        if (context == null) {
            return;
        }
        showText(context.getText(resId), duration);
    }

    private void showText(CharSequence text, int duration) {
        Context context = sContext;
        if (context == null || text == null) {
            return;
        }
        Runnable task = () -> Toast.makeText(context, text, duration).show();
        // A Toast needs a thread with a Looper, so calls from other threads are posted to the main
        // one; on the main thread it shows at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }
}
