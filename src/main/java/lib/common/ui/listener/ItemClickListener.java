package lib.common.ui.listener;

/**
 * Click on a list row: the action (e.g. a type constant) and the data that goes with it
 * (e.g. the position).
 */
public interface ItemClickListener {

    /**
     * data may be empty; its meaning depends on action.
     */
    void onItemClick(Object action, Object... data);
}
