package media.core.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's download folder, image bounds, and the callback of {@link MediaDownloader}.
 */
public class AddressInfo {

    private static final String APP_DIR = "Downloader";

    /**
     * Callbacks of {@link MediaDownloader#download}, delivered on the main thread.
     */
    public interface DownloadCallback {
        void onDownloadProgress(int progress);

        void onDownloadStatus(boolean success, String path);

        /** The size is unknown, so the caller may show a simulated progress. */
        void onFakeDownload();
    }

    /**
     * The save folder: the app's own folder under the public DCIM directory, where the media
     * store's scan of DCIM finds the files for the gallery. The folder is created when missing.
     */
    public static String getAddress() {
        // The path is returned whether or not mkdirs succeeds.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), APP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Width and height of the image file, read from its header only; null when the file is
     * missing or not an image.
     */
    public static int[] getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: no pixels are allocated and decodeFile returns null, filling
        // just outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the sizes at zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The scale at which the image fills the screen width, 1 when the size is unknown.
     */
    public static float getInitialScale(String path) {
        int[] size = getImageSize(path);
        if (size == null) {
            return 1.0F;
        }
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenWidth <= 0) {
            return 1.0F;
        }
        // A 1080 px screen and a 540 px wide image give 2.0; wider images give less than 1.
        return (float) screenWidth / size[0];
    }
}
