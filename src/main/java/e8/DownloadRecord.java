package e8;

import android.text.TextUtils;

/**
 * Plain data holder for one download. Multi-value fields such as localPaths hold entries joined by
 * the literal separator "BreakChar".
 */
public class DownloadRecord implements Cloneable {
    public Long recordId;//id

    /**
     * Matches SocialPlatform.platformId, where INSTAGRAM is 1, KUAISHOU 6, KWAI 7 and SNACKVIDEO
     * 9.
     */
    public int platformCode;//平台id，1为instgram，6，7为快手

    public String sourceUrl;//视频原始url
    public String userId;//用户id
    public String userName;//用户名
    public String caption;//描述

    public String filePath;

    public String thumbnail;
    /**
     * The download code branches on 1, 2, 3 and 4. 3 downloads only resourceUrls, and 4 is set
     * when localPaths is empty.
     */
    public int status;
    public String resourceUrls;

    public int quality;
    /**
     * Holds the resource URLs to fetch, joined by "BreakChar". After a batch finishes it is
     * rewritten with the saved file paths, in the same order.
     */
    public String localPaths;

    public String title;//标题
    /**
     * Download code sets "1" when resource downloads start and "2" when the record is saved.
     */
    public String extra;

    public long timestamp;
    public String downloadToken;

    public DownloadRecord(
            Long recordId,
            int platformCode,
            String sourceUrl,
            String userId,
            String userName,
            String caption,
            String filePath,
            String thumbnail,
            int status,
            String resourceUrls,
            int quality,
            String localPaths,
            String title,
            String extra,
            long timestamp,
            String downloadToken
    ) {
        this.recordId = recordId;
        this.platformCode = platformCode;
        this.sourceUrl = sourceUrl;
        this.userId = userId;
        this.userName = userName;
        this.caption = caption;
        this.filePath = filePath;
        this.thumbnail = thumbnail;
        this.status = status;
        this.resourceUrls = resourceUrls;
        this.quality = quality;
        this.localPaths = localPaths;
        this.title = title;
        this.extra = extra;
        this.timestamp = timestamp;
        this.downloadToken = downloadToken;
    }

    public DownloadRecord() {
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public DownloadRecord clone() {
        try {
            return (DownloadRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getResourceUrls() {
        return resourceUrls;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDownloadToken() {
        return downloadToken;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public Long getRecordId() {
        return recordId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalPaths() {
        return localPaths;
    }

    public int getQuality() {
        return quality;
    }

    public int getStatus() {
        return status;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Null or empty input leaves the current value unchanged. Any other input is stored trimmed,
     * so a path cannot be cleared through this setter.
     */
    public void setFilePath(String filePath){
        if (!TextUtils.isEmpty(filePath))
            this.filePath = filePath.trim();
    }

    public void setResourceUrls(String resourceUrls) {
        this.resourceUrls = resourceUrls;
    }

    public void setDownloadToken(String downloadToken) {
        this.downloadToken = downloadToken;
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLocalPaths(String localPaths) {
        this.localPaths = localPaths;
    }

    public void setStatus(int i) {
        status = i;
    }

    /**
     * Returns this so a failure record can be built inline, as in new
     * DownloadRecord().setSourceUrl(url).
     */
    public DownloadRecord setSourceUrl(String sourceUrl){
        this.sourceUrl = sourceUrl;
        return this;
    }
}
