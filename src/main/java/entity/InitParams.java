package entity;

/**
 * The game's appId and appKey that init takes; the appKey is the key requests are signed with.
 */
public class InitParams {
    private final String appId;
    private final String appKey;
    private final int retryCount;

    public String getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    private InitParams(String appId, String appKey, int retryCount) {
        this.appId = appId;
        this.appKey = appKey;
        this.retryCount = retryCount;
    }

    /**
     * appId and appKey start null, and retryCount starts at 2.
     */
    public static class Builder {
        private String appId = null;
        private String appKey = null;
        private int retryCount = 2;

        /**
         * Does no validation, so a request can be built with a null appId or appKey.
         */
        public InitParams build() {
            return new InitParams(this.appId, this.appKey, this.retryCount);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }
    }
}
