/*
 * Small static helpers. The two format methods resolve their strings against the context that
 * AppInitializer.getContext returns, not against a caller's context.
 */
package lib.core.framework.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import lib.core.common.init.AppInitializer;

/**
 * View lookup, soft keyboard and string formatting helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findView(View root, int id) {
        if (root == null) {
            return null;
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result; a missing id gives null.
        return (V) root.findViewById(id);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden for the window the view is attached to; flags 0 means no
            // special hide conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The string resource formatted with the given arguments. */
    public static String format(int resId, Object... args) {
        return AppInitializer.getContext().getString(resId, args);
    }

    /** The string resource formatted with one count. */
    public static String formatCount(int resId, int count) {
        // The count is boxed to an Integer, so this gives the same result as format(resId, count).
        return AppInitializer.getContext().getString(resId, count);
    }
}
