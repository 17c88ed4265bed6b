package common.base.view.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets a RecyclerView's layout: a grid with the given span count or a vertical list.
 */
public class RecyclerUtils {

    public enum LayoutType {
        /** vertical list */
        RECYCLE_LV,
        /** grid; span = columns */
        RECYCLE_GV
    }

    private RecyclerUtils() {
    }

    public static void initRecyclerView(Context context, RecyclerView recyclerView, LayoutType type, int span) {
        if (recyclerView == null) {
            return;
        }
        // Any other type, null included, gives a vertical list.
        if (type == LayoutType.RECYCLE_GV) {
            // GridLayoutManager rejects a span below 1, so the span is raised to at least 1.
            recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, span)));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
    }
}
