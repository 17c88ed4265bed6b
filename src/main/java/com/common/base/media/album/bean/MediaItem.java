package com.common.base.media.album.bean;

/**
 * One local image or video found by MediaHelper.
 */
public class MediaItem {
    /** media type: 1 image, 2 video */
    private final int mediaType;
    private final long id;
    private final String path;
    private final long dateAdded;

    public MediaItem(long id, String path, int mediaType, long dateAdded) {
        this.id = id;
        this.path = path;
        this.mediaType = mediaType;
        this.dateAdded = dateAdded;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getDateAdded() {
        return dateAdded;
    }
}
