/*
 * Saves a web media address to a file named after the MD5 of the address. buildFilePath picks the
 * target, and download runs fetch on BackgroundExecutor. fetch opens the connection through
 * openFollowingRedirects and streams the body into a ".part" file that it then renames. Every
 * callback is posted to one main-looper handler, shared through sMainHandler, so the callbacks
 * arrive in the order they were posted, with the result last.
 */
package media.core.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.kit.util.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import common.base.core.manager.task.BackgroundExecutor;

/**
 * Downloads a media URL over HTTP(S) into a file of the app's download folder.
 */
public class MediaDownloader {

    private static final String TAG = "InsDownload";
    /**
     * The loop below makes up to 11 requests, so at most 10 redirects are followed before it gives
     * up.
     */
    private static final int MAX_REDIRECTS = 10;
    /**
     * Both timeouts are in milliseconds and are applied anew to each connection, including each
     * redirect hop.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/96.0 Mobile Safari/537.36";

    /**
     * The handler is created on first use; two threads racing here may each make one, but both
     * wrap the main looper, so either works.
     */
    private static volatile Handler sMainHandler;

    /**
     * The file in {@link AddressInfo#getAddress()} for the URL: its name is the MD5 of the URL
     * with the extension, so the same URL always maps to the same file. A local path (absolute
     * path or file: URL) is already a file and is returned as it is.
     */
    public static String buildFilePath(String url, int type, String ext) {
        if (!TextUtils.isEmpty(url) && url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            return url;
        }
        if (TextUtils.isEmpty(ext)) {
            // Without a given extension it is derived, e.g. type 2 with ".../v?id=1" gives "mp4".
            ext = DownloadParams.Builder.of(type, url).getFormat();
        }
        // An empty URL gets a timestamp name instead, so that file has no stable name across
        // calls.
        String name = TextUtils.isEmpty(url) ? String.valueOf(System.currentTimeMillis()) : md5(url);
        return new File(AddressInfo.getAddress(), name + "." + ext).getAbsolutePath();
    }

    /**
     * Fetches {@code url} on a background thread into {@code path}, following redirects. The
     * callbacks come on the main thread: progress in percent while the body is read,
     * {@code onFakeDownload} once when the server sends no length, then the result with the
     * saved path.
     */
    public static void download(int type, String url, String path, AddressInfo.DownloadCallback callback) {
        BackgroundExecutor.execute(() -> {
            boolean success;
            // Exceptions thrown in fetch, such as a malformed URL or a connection failure, are
            // logged and turn into a false result.
            try {
                success = fetch(url, path, callback);
            } catch (Exception e) {
                AppLogger.tag(TAG).e("download " + url + " (type " + type + ") failed: " + e);
                success = false;
            }
            final boolean result = success;
            // Posted after every progress post that fetch made on this thread, so the status is
            // always the last callback of a download.
            post(() -> {
                if (callback != null) {
                    callback.onDownloadStatus(result, path);
                }
            });
        });
    }

    private static boolean fetch(String url, String path, AddressInfo.DownloadCallback callback) throws IOException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return false;
        }
        // Local paths and other non-web strings end here as a failure, without any request.
        if (!UrlUtils.isUrl(url)) {
            AppLogger.tag(TAG).e("download: not a web address: " + url);
            return false;
        }
        // The connection returned already has its response, so getResponseCode below reads the
        // stored code rather than sending again.
        HttpURLConnection connection = openFollowingRedirects(url.trim());
        try {
            int code = connection.getResponseCode();
            // Any non-2xx code fails here, including a 3xx without a Location header, which the
            // redirect loop returns unchanged.
            if (code < 200 || code >= 300) {
                AppLogger.tag(TAG).e("download " + url + ": HTTP " + code);
                return false;
            }
            // -1 marks an unknown length; a header that does not parse as a number counts as
            // unknown too.
            long length = -1;
            String lengthHeader = connection.getHeaderField("Content-Length");
            if (!TextUtils.isEmpty(lengthHeader)) {
                try {
                    length = Long.parseLong(lengthHeader.trim());
                } catch (NumberFormatException ignored) {
                    length = -1;
                }
            }
            // A missing, zero or unparsable length triggers onFakeDownload once, and then no
            // percentages are reported while reading.
            if (length <= 0) {
                post(() -> {
                    if (callback != null) {
                        callback.onFakeDownload();
                    }
                });
            }

            File target = new File(path);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The body goes to e.g. "a.mp4.part", so the target path only ever holds a finished
            // file.
            File temp = new File(path + ".part");
            long read = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        // For example, 8192 of 32768 bytes gives 25; the min caps the value at 100
                        // when the body runs longer than the declared length.
                        int progress = (int) Math.min(100, read * 100 / length);
                        // Only changed percentages are posted, so a download makes at most 101
                        // progress posts.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            postProgress(callback, progress);
                        }
                    }
                }
            }
            // A body shorter than the declared length is dropped along with its partial file.
            if (length > 0 && read < length) {
                temp.delete();
                AppLogger.tag(TAG).e("download " + url + ": body cut short");
                return false;
            }
            // An earlier file for the same URL is removed first, so the rename can put the new one
            // in its place.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                return false;
            }
            // Guarantees a final 100 callback; when the length was unknown, this is the only
            // progress callback.
            if (lastProgress != 100) {
                postProgress(callback, 100);
            }
            return true;
        } finally {
            // The connection is released on every path, whether the result is success, failure or
            // an exception.
            connection.disconnect();
        }
    }

    /**
     * Opens a GET connection, following up to {@value #MAX_REDIRECTS} redirects by hand so
     * that a switch between http and https is followed too.
     */
    static HttpURLConnection openFollowingRedirects(String url) throws IOException {
        URL current = new URL(url);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            // Redirects are handled here because HttpURLConnection does not follow a redirect that
            // changes protocol between http and https.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            // This call sends the request, and the response code decides whether this hop is a
            // redirect.
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && !TextUtils.isEmpty(location)) {
                connection.disconnect();
                current = new URL(current, location);
                continue;
            }
            return connection;
        }
        throw new IOException("too many redirects: " + url);
    }

    private static void postProgress(AddressInfo.DownloadCallback callback, int progress) {
        post(() -> {
            if (callback != null) {
                callback.onDownloadProgress(progress);
            }
        });
    }

    private static void post(Runnable runnable) {
        // The volatile field is read once into a local, so the null check and the post use the
        // same handler.
        Handler handler = sMainHandler;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            sMainHandler = handler;
        }
        handler.post(runnable);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking makes the byte unsigned, e.g. -1 becomes "ff"; the 16 digest bytes give
                // 32 hex characters.
                builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the name falls back to the string's hash, masked to a
            // non-negative value.
            return String.valueOf(text.hashCode() & 0x7fffffff);
        }
    }
}
