package entity;

/**
 * Setter-only holder. userAgent, bundleId and deviceToken stay null until set.
 */
public class FeedbackReply {
    private String userAgent;
    private String bundleId;
    private String deviceToken;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
