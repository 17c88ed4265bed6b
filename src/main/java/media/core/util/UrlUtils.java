package media.core.util;

import android.net.Uri;
import android.text.TextUtils;

import com.base.kit.util.log.AppLogger;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web address helpers: finding a link in shared text, resolving short links, regex groups.
 */
public class UrlUtils {

    private static final Pattern URL_PATTERN = Pattern.compile(
            "https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHOLE_URL_PATTERN = Pattern.compile(
            "^https?://[^\\s\"'<>]+$", Pattern.CASE_INSENSITIVE);
    /** Hosts that only hand out short share links which redirect to the real page. */
    private static final List<String> SHORT_HOSTS = Arrays.asList(
            "v.kuaishou.com", "v.kuaishouapp.com", "v.m.chenzhongtech.com", "kwai.app",
            "s.snackvideo.com", "sck.io", "v.douyin.com", "t.co", "bit.ly", "goo.gl",
            "tinyurl.com", "instagr.am");

    /**
     * The first http(s) address in the text (shared text often wraps the link in words), or
     * "" when there is none.
     */
    public static String extractUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Follows the redirects of the address (a short share link leads to the post page) and
     * returns the address it ends at; the input itself when it is no web address or the
     * request fails.
     */
    public static String parseUrl(String url) {
        if (!isUrl(url)) {
            return url;
        }
        HttpURLConnection connection = null;
        try {
            connection = MediaDownloader.openFollowingRedirects(url.trim());
            return connection.getURL().toString();
        } catch (Exception e) {
            AppLogger.tag("InsDownload").e("parseUrl " + url + ": " + e);
            return url;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True when the whole text is one web address on a short-link host (such as
     * v.kuaishou.com/abc or kuaishou.com/f/abc); false for page HTML or any other text.
     */
    public static boolean isShortUrl(String url) {
        if (!isUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (SHORT_HOSTS.contains(host)) {
            return true;
        }
        String path = uri.getPath();
        return host.endsWith("kuaishou.com") && path != null && path.startsWith("/f/");
    }

    /**
     * True when the text holds more than one address or path, separated by "BreakChar" or by
     * white space.
     */
    public static boolean isBatchUrls(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return false;
        }
        int count = 0;
        for (String part : urls.split("BreakChar|\\s+")) {
            if (!TextUtils.isEmpty(part.trim())) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * True for a remote media address (http or https) whose copy is kept locally, in the
     * download folder at {@link MediaDownloader#buildFilePath}; false for a path that already
     * is a file, and for empty or other text.
     */
    public static boolean isLocal(String url) {
        return isUrl(url);
    }

    /** True when the whole text (trimmed) is a single http(s) address. */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && WHOLE_URL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * Group 0 and every group of the first match of the regex in the text; every entry is ""
     * when nothing matches.
     */
    public static String[] extractGroups(String text, String regex) {
        return groups(text, regex, "");
    }

    /**
     * Like {@link #extractGroups}, but an entry is null when nothing matches or its group did
     * not take part in the match.
     */
    public static String[] extractGroupsOrNull(String text, String regex) {
        return groups(text, regex, null);
    }

    private static String[] groups(String text, String regex, String missing) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text == null ? "" : text);
        String[] result = new String[matcher.groupCount() + 1];
        boolean found = matcher.find();
        for (int i = 0; i < result.length; i++) {
            String value = found ? matcher.group(i) : null;
            result[i] = value != null ? value : missing;
        }
        return result;
    }
}
