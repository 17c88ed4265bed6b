package common.downloader.app.bean;

/**
 * One account's request for its saved posts: the key of the post to open (its page URL, empty
 * for the first), the author and how many saved posts the account has. The platform is not kept.
 */
public class MediaRequest {
    private String code;
    private String userId;
    private String userName;
    private String avatar;
    /**
     * Stays 1 until setVisitCount is called.
     */
    private int visitCount = 1;

    /**
     * The platform argument is not stored.
     */
    public MediaRequest(int platform, String code, String userId, String userName, String avatar) {
        this.code = code;
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }
}
