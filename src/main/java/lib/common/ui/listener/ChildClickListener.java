package lib.common.ui.listener;

/**
 * Click on a child view of a list row; the row's data object is handed over.
 */
public interface ChildClickListener {

    /**
     * The object is whatever the calling adapter binds to the row.
     */
    void onChildClick(Object object);
}
