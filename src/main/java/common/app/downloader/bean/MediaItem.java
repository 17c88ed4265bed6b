package common.app.downloader.bean;

/**
 * One page of the detail screen: a media URL or path of a saved post, or an ad page.
 */
public class MediaItem {
    /**
     * The field is a boxed Long, so it may be null.
     */
    private Long postId;
    private String url;
    private int platform;
    private int mediaType;
    private boolean ad;

    /**
     * Sets ad to false, which makes this a post page.
     */
    public MediaItem(Long postId, String url, int platform, int mediaType) {
        this(postId, url, platform, mediaType, false);
    }

    public MediaItem(Long postId, String url, int platform, int mediaType, boolean ad) {
        this.postId = postId;
        this.url = url;
        this.platform = platform;
        this.mediaType = mediaType;
        this.ad = ad;
    }

    public Long getPostId() {
        return postId;
    }

    public String getUrl() {
        return url;
    }

    public int getPlatform() {
        return platform;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isAd() {
        return ad;
    }
}
