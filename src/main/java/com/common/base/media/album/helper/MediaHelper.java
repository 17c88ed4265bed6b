/*
 * Lists local image or video file paths from the MediaStore, optionally only those under one
 * folder, newest added first. A single shared instance keeps an application context, which is used
 * when a query is given no context. queryImages and queryVideos only pick the content URI and the
 * type number stored in each MediaItem, and query does the lookup.
 */
package com.common.base.media.album.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.common.base.media.album.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Local media from the MediaStore, filtered by folder path and type, newest first.
 */
public class MediaHelper {

    private static volatile MediaHelper sInstance;
    private final Context mContext;

    private MediaHelper(Context context) {
        mContext = context;
    }

    public static MediaHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MediaHelper.class) {
                if (sInstance == null) {
                    // Only the first caller's context is used, and its application context is
                    // kept, so the singleton holds no activity.
                    sInstance = new MediaHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Images under path (every image when path is empty).
     */
    public List<MediaItem> queryImages(Context context, String path) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, 1);
    }

    /**
     * Videos under path (every video when path is empty).
     */
    public List<MediaItem> queryVideos(Context context, String path) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, 2);
    }

    private List<MediaItem> query(Context context, Uri uri, String path, int mediaType) {
        List<MediaItem> list = new ArrayList<>();
        Context ctx = context != null ? context : mContext;
        String[] projection = {MediaStore.MediaColumns.DATA};
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(path)) {
            // Adding the slash makes the prefix match only inside the folder: "/sdcard/DCIM"
            // becomes the pattern "/sdcard/DCIM/%", which leaves out a sibling folder such as
            // "/sdcard/DCIM2".
            String folder = path.endsWith("/") ? path : path + "/";
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            selectionArgs = new String[]{folder + "%"};
        }
        Cursor cursor = null;
        try {
            // A RuntimeException from the query or the cursor ends the loop and returns whatever
            // was collected so far; a null cursor returns the empty list.
            cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return list;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                // A row without a path adds nothing, and neither does any row when the cursor
                // lacks the DATA column (index -1).
                String data = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                list.add(new MediaItem(data, mediaType));
            }
        } catch (RuntimeException e) {
            // no media provider or no access: nothing to show
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
