/*
 * Lists each platform with its numeric id, app package, activity names, domain list and base URL,
 * and maps a link or an id back to a constant. Domain lists are joined with the "BreakChar"
 * separator and matched by substring. lastUrl is mutable state kept on the shared constant.
 */
package app.platform;

import android.net.Uri;
import android.text.TextUtils;

public enum SocialPlatform {
    INSTAGRAM(
            1,
            "Instagram",
            "com.instagram.android",
            "com.instagram.android.activity.MainTabActivity",
            "com.instagram.url.UrlHandlerActivity",
            "com.instagram.direct.share.handler.DirectShareHandlerActivity",
            "instagram.com",
            "https://www.instagram.com",
            null
    ),
    KUAISHOU(
            6,
            "KuaiShou",
            "com.smile.gifmaker",
            "com.yxcorp.gifshow.HomeActivity",
            "com.yxcorp.gifshow.detail.PhotoDetailActivity",
            "com.yxcorp.gifshow.activity.UriRouterActivity",
            "kuaishou.comBreakChargifshow.comBreakCharchenzhongtech.comBreakCharkuaishouapp.comBreakCharkspkg.comBreakCharchenzhong.comBreakCharyximgs.com",
            "https://www.kuaishou.com/",
            null
    ),
    KWAI(
            7,
            "Kwai",
            "com.kwai.video",
            "com.yxcorp.gifshow.homepage.HomeActivity",
            "com.yxcorp.gifshow.urirouter.UriRouterActivity",
            "com.yxcorp.gifshow.urirouter.UriRouterActivity",
            "kw.aiBreakCharkwaiBreakChar",
            "https://www.kwai.com",
            null
    ),
    SNACKVIDEO(
            9,
            "SnackVideo",
            "com.kwai.bulldog",
            "com.yxcorp.gifshow.HomeActivity",
            "com.yxcorp.gifshow.urirouter.ui.UriRouterActivity",
            "com.yxcorp.gifshow.urirouter.UriRouterActivity",
            "sck.ioBreakCharsnackvideo",
            "https://www.snackvideo.com/",
            null
    );

    /**
     * Matches DownloadRecord.platformCode; fromPlatformId turns it back into a constant.
     */
    public int platformId;
    public String displayName;
    public String packageName;
    public String mainActivity;
    public String urlHandlerActivity;
    public String shareActivity;
    /**
     * Entries joined by "BreakChar"; a trailing separator adds no entry, since split drops
     * trailing empty strings.
     */
    public String domains;
    public String baseUrl;

    /**
     * Changed only by resolveAndStore and setLastUrl. As an enum field it holds one value per
     * constant for the whole process, so the last stored link wins.
     */
    public String lastUrl;

    SocialPlatform(int platformId, String displayName, String packageName, String mainActivity,
                   String urlHandlerActivity, String shareActivity, String domains, String baseUrl, String lastUrl) {
        this.platformId = platformId;
        this.displayName = displayName;
        this.packageName = packageName;
        this.mainActivity = mainActivity;
        this.urlHandlerActivity = urlHandlerActivity;
        this.shareActivity = shareActivity;
        this.domains = domains;
        this.baseUrl = baseUrl;
        this.lastUrl = lastUrl;
    }

    /**
     * Linear scan over the constants; an unknown id such as 0 gives null.
     */
    public static SocialPlatform fromPlatformId(int platformId) {
        for (SocialPlatform platform : values()) {
            if (platform.getPlatformId() == platformId) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Constants are tried in declaration order, and the first domain found anywhere in the url
     * wins, so the match is by substring, not by host. An empty entry inside a list would match
     * every url, since contains("") is true. Null or empty input gives null.
     */
    public static SocialPlatform fromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (SocialPlatform platform : values()) {
                String[] domainArray = platform.getDomains().split("BreakChar");
                for (String domain : domainArray) {
                    if (url.contains(domain)) {
                        return platform;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The url is stored only on a match; otherwise every constant's lastUrl stays as it was.
     */
    public static SocialPlatform resolveAndStore(String url) {
        SocialPlatform platform = fromUrl(url);
        if (platform != null) {
            platform.setLastUrl(url);
        }
        return platform;
    }

    /**
     * KUAISHOU and KWAI build the same form of URI, and any other constant, or null, gives null.
     */
    public static Uri buildProfileUri(SocialPlatform platform, String identifier) {
        if (platform == INSTAGRAM) {
            return Uri.parse("http://instagram.com/_u/" + identifier);
        } else if (platform == KUAISHOU) {
            return Uri.parse("kwai://profile/" + identifier);
        } else if (platform == KWAI) {
            return Uri.parse("kwai://profile/" + identifier);
        }
        return null;
    }

    public String getUrlHandlerActivity() {
        return urlHandlerActivity;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShareActivity() {
        return shareActivity;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getDomains() {
        return domains;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }
}
