package common.app.downloader.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import common.app.downloader.model.ClipListener;
import lib.core.common.init.AppInitializer;
import media.core.util.UrlUtils;

/**
 * Reads and clears the system clipboard, where a copied share link waits.
 */
public class ClipboardUtils {

    /** From API 29 the clipboard is readable only once the window has focus. */
    private static final long FOCUS_DELAY = 200;

    /**
     * Shared by all callers. It is null before the first check, so the first check always reports
     * a change.
     */
    private static String sLastText;

    private static ClipboardManager getManager() {
        Context context = AppInitializer.getContext();
        // Null while AppInitializer has no context, and every caller then treats the clipboard as
        // empty.
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The clipboard's text ("" when empty or unreadable).
     */
    public static String getText() {
        // Any exception while reading, for example when the window lacks focus, reads as "".
        try {
            ClipboardManager manager = getManager();
            if (manager == null || !manager.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = manager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            // Only the first item counts; an item without text, such as a URI, gives "".
            CharSequence text = clip.getItemAt(0).getText();
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empties the clipboard, so the same link is not picked up again.
     */
    public static void clear() {
        ClipboardManager manager = getManager();
        if (manager == null) {
            return;
        }
        // clearPrimaryClip exists from API 28. Before that, an empty plain-text clip replaces the
        // link, and getText then returns "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.clearPrimaryClip();
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Reads the clipboard on the view's thread (after a short delay from API 29, when the
     * window has focus) and tells the listener whether it holds a web link and whether its
     * text changed since the last check. The clipboard is left as it is.
     */
    public static void checkClipboard(View view, ClipListener listener) {
        if (view == null || listener == null) {
            return;
        }
        Runnable check = () -> {
            String text = getText();
            // Reported on every check, while the change callback fires only when the text differs.
            listener.isEmptyWithHtml(TextUtils.isEmpty(UrlUtils.extractUrl(text)));
            if (!TextUtils.equals(text, sLastText)) {
                // Updated before the callback, so a check started from inside it sees the new
                // text.
                sLastText = text;
                listener.onClipBoardChanged();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The check runs on the UI thread through the view; an unattached view holds the
            // runnable until it is attached.
            view.postDelayed(check, FOCUS_DELAY);
        } else {
            view.post(check);
        }
    }
}
