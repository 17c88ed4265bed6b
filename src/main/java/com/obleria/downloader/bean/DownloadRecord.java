/*
 * Carries one download's data between parsing, the download task and the dao: the poster, source
 * URL, cover, type, and a separator-joined list of media entries that holds URLs at first and
 * saved paths after download. Fields are public, so the setters, including the trimming in
 * setContent, can be bypassed.
 */
package com.obleria.downloader.bean;

import android.text.TextUtils;

/**
 * Plain data holder for one download. Multi-value fields such as resource hold entries joined by
 * the literal separator "BreakChar".
 */
public class DownloadRecord implements Cloneable {
    public Long recordId;//id

    /**
     * SocialPlatform.fromPlatformId turns this code back into a constant, and isPlatformRedirect
     * compares it with the ids of KUAISHOU and KWAI.
     */
    public int platformCode;//平台id，1为instgram，6，7为快手

    public String sourceUrl;//视频原始url
    public String userId;//用户id
    public String userName;//用户名
    public String userAvatar;

    public String content;

    public String label;
    /**
     * The download code branches on 1, 2, 3 and 4. 3 downloads only the cover, and 4 is set
     * when resource is empty.
     */
    public int type;
    /**
     * Downloaded alone for type 3 records, and its saved path is appended to resource.
     */
    public String cover;

    public int quality;
    /**
     * Entries joined by "BreakChar". The download task rewrites it, first keeping one half of
     * paired entries, then replacing the entries with saved paths.
     */
    public String resource;

    public String profileUrl;
    /**
     * The download task sets "1" when downloads start and "2" when the record is finished.
     */
    public String extra;

    public long timestamp;
    public String extraJson;

    public DownloadRecord(
            Long recordId,
            int platformCode,
            String sourceUrl,
            String userId,
            String userName,
            String userAvatar,
            String content,
            String label,
            int type,
            String cover,
            int quality,
            String resource,
            String profileUrl,
            String extra,
            long timestamp,
            String extraJson
    ) {
        this.recordId = recordId;
        this.platformCode = platformCode;
        this.sourceUrl = sourceUrl;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.content = content;
        this.label = label;
        this.type = type;
        this.cover = cover;
        this.quality = quality;
        this.resource = resource;
        this.profileUrl = profileUrl;
        this.extra = extra;
        this.timestamp = timestamp;
        this.extraJson = extraJson;
    }

    public DownloadRecord() {
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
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

    /**
     * Shallow copy through Object.clone, so string fields and the boxed id are shared with the
     * original. The class implements Cloneable, so the catch should not run; if it did, the same
     * object would be returned.
     */
    public DownloadRecord clone() {
        try {
            return (DownloadRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return this;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public Long getRecordId() {
        return recordId;
    }

    public String getLabel() {
        return label;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getResource() {
        return resource;
    }

    public int getQuality() {
        return quality;
    }

    public int getType() {
        return type;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUserAvatar() {
        return userAvatar;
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
     * so the content cannot be cleared through this setter.
     */
    public void setContent(String content){
        if (!TextUtils.isEmpty(content))
            this.content = content.trim();
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns this so a failure record can be built in one expression, as new
     * DownloadRecord().setSourceUrl(pageUrl) does in the download task.
     */
    public DownloadRecord setSourceUrl(String sourceUrl){
        this.sourceUrl = sourceUrl;
        return this;
    }
}
