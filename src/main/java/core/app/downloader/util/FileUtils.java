package core.app.downloader.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.kstake.downloader.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File helpers: readable sizes, deletion and the details of a video file.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** The size as B, KB, MB or GB with up to two decimals, e.g. 1536 -> "1.5KB". */
    public static String formatFileSize(long size) {
        // Zero and negative sizes both give "0B".
        if (size <= 0) {
            return "0B";
        }
        // "#.##" drops trailing zeros, e.g. 1048576 gives "1MB" and 1500000 gives "1.43MB". The
        // decimal mark follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // GB is the largest unit, e.g. 2 TiB gives "2048GB".
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Deletes the file (or directory tree) at path; true if nothing is left there. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            // A missing file counts as deleted.
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable directory; then only the delete below is
            // tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A child's result is ignored. A directory left non-empty fails its own
                    // delete, and false is returned.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Appends a video's duration, resolution and MIME type, read with MediaMetadataRetriever.
     * Appends nothing when the file cannot be read as media.
     */
    public static void appendFileInfo(Context context, StringBuilder sb, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unreadable path throws here, which the catch turns into no output.
            retriever.setDataSource(path);
            long duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long width = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            long height = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // Duration is in milliseconds, e.g. 3725000 gives 3725 s, shown as "01:02:05".
            long seconds = duration / 1000;
            String time = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    seconds / 3600, (seconds % 3600) / 60, seconds % 60);
            sb.append(context.getString(R.string.text_format_file_video, time, width, height,
                    mime == null ? "" : mime));
        } catch (RuntimeException e) {
            // not a readable media file: no details to add
        } finally {
            try {
                // Released in finally so the retriever is freed after a failure too.
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    private static long parseLong(String value) {
        try {
            // Missing or non-numeric metadata reads as 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
