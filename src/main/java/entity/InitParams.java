package entity;

public class InitParams {
    private final String endpoint;
    private final String apiKey;
    private final int retryCount;

    public String getEndpoint() {
        return this.endpoint;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    private InitParams(String endpoint, String apiKey, int retryCount) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
        this.retryCount = retryCount;
    }

    /**
     * endpoint and apiKey start null, and retryCount starts at 2.
     */
    public static class NetworkRequestBuilder {
        private String endpoint = null;
        private String apiKey = null;
        private int retryCount = 2;

        /**
         * Does no validation, so a request can be built with a null endpoint or apiKey.
         */
        public InitParams build() {
            return new InitParams(this.endpoint, this.apiKey, this.retryCount);
        }

        public NetworkRequestBuilder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public NetworkRequestBuilder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }
    }
}
