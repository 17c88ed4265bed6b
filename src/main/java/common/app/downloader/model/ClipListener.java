package common.app.downloader.model;

/**
 * Result of {@link common.app.downloader.util.ClipboardUtils#checkClipboard}.
 */
public interface ClipListener {

    /**
     * @param isEmpty true when the clipboard holds no web link (empty, or other text)
     */
    void isEmptyWithHtml(boolean isEmpty);

    /** The clipboard text differs from the one seen at the previous check. */
    void onClipBoardChanged();
}
