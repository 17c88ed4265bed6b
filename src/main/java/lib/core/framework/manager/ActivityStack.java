package lib.core.framework.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The framework's stack of open activities: each BaseActivity pushes itself when created and
 * pops itself when destroyed.
 */
public class ActivityStack {

    private static volatile ActivityStack sInstance;

    private final Stack<Activity> mActivities = new Stack<>();

    private ActivityStack() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static ActivityStack getInstance() {
        if (sInstance == null) {
            synchronized (ActivityStack.class) {
                if (sInstance == null) {
                    sInstance = new ActivityStack();
                }
            }
        }
        return sInstance;
    }

    /**
     * Puts the activity on top of the stack (once).
     */
    public synchronized void push(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing first keeps each activity in the stack once; pushing it again moves it to the
        // top.
        mActivities.remove(activity);
        mActivities.push(activity);
    }

    /**
     * Takes the activity off the stack wherever it stands.
     */
    public synchronized void pop(Activity activity) {
        // Removed from any position, since activities can be destroyed out of order.
        if (activity != null) {
            mActivities.remove(activity);
        }
    }
}
