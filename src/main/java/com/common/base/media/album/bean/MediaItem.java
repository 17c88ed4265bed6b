package com.common.base.media.album.bean;

/**
 * One local image or video found by MediaHelper.
 */
public class MediaItem {
    /** media type: 1 image, 2 video */
    private final int mediaType;
    private final String path;

    /**
     * Both fields are final. MediaHelper only builds items with a non-empty path.
     */
    public MediaItem(String path, int mediaType) {
        this.path = path;
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public int getMediaType() {
        return mediaType;
    }
}
