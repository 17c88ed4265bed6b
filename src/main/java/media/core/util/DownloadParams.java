package media.core.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Media type (1 image, 2 video, 3 web page, 4 text) and file extension of a media address,
 * taken from the address's extension and, when that says nothing, from the record's type.
 */
public class DownloadParams {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_WEB = 3;
    public static final int TYPE_TEXT = 4;

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList(
            "jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "mov", "3gp", "mkv", "webm", "avi", "flv", "ts", "m3u8");
    private static final List<String> WEB_EXTENSIONS = Arrays.asList("html", "htm");

    /**
     * Instances come only from of or parse; there are no setters.
     */
    public static class Builder {
        private final int mType;
        private final String mFormat;

        private Builder(int type, String format) {
            mType = type;
            mFormat = format;
        }

        /**
         * Type and extension of a media URL of a record whose type is {@code type}; an
         * extension the URL doesn't name is the default of the type (jpg, mp4, html, txt).
         */
        public static Builder of(int type, String url) {
            String ext = extensionOf(url);
            int urlType = typeOfExtension(ext);
            int mediaType;
            // The URL's extension wins only for image or video; html or txt in the URL don't
            // override the record's type.
            if (urlType == TYPE_IMAGE || urlType == TYPE_VIDEO) {
                mediaType = urlType;
            } else if (type >= TYPE_IMAGE && type <= TYPE_TEXT) {
                mediaType = type;
            } else {
                // An unknown record type falls back to the address: a web address gives 3,
                // anything else 4.
                mediaType = UrlUtils.isUrl(url) ? TYPE_WEB : TYPE_TEXT;
            }
            // The URL's extension is kept only when it matches the chosen type: type 2 with
            // "a.png" gives 1 and "png"; type 1 with "p.html" gives 1 and "jpg".
            if (urlType == 0 || urlType != mediaType) {
                ext = defaultExtension(mediaType);
            }
            return new Builder(mediaType, ext);
        }

        /**
         * Type and extension from a URL or a file path alone: a known image or video
         * extension gives 1 or 2, other web addresses 3, anything else 4.
         */
        public static Builder parse(String url) {
            String ext = extensionOf(url);
            int type = typeOfExtension(ext);
            // html, htm and txt keep their own extension; only an unknown one is decided by
            // whether the string is a URL.
            if (type == 0) {
                type = UrlUtils.isUrl(url) ? TYPE_WEB : TYPE_TEXT;
                ext = defaultExtension(type);
            }
            return new Builder(type, ext);
        }

        /** The media type: 1 image, 2 video, 3 web page, 4 text. */
        public int getMediaType() {
            return mType;
        }

        /** The file extension, without the dot. */
        public String getFormat() {
            return mFormat;
        }
    }

    /** The lower-case extension of the last path segment (query and fragment ignored), or "". */
    private static String extensionOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url.trim();
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps lowercasing independent of the user's locale; under Turkish rules
        // "GIF" would not become "gif".
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static int typeOfExtension(String ext) {
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return TYPE_IMAGE;
        }
        if (VIDEO_EXTENSIONS.contains(ext)) {
            return TYPE_VIDEO;
        }
        if (WEB_EXTENSIONS.contains(ext)) {
            return TYPE_WEB;
        }
        if ("txt".equals(ext)) {
            return TYPE_TEXT;
        }
        // 0 means an unknown extension; callers test for it.
        return 0;
    }

    private static String defaultExtension(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return "jpg";
            case TYPE_VIDEO:
                return "mp4";
            case TYPE_WEB:
                return "html";
            default:
                return "txt";
        }
    }
}
