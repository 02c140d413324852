package entity;

import android.text.TextUtils;

import app.device.AttributionMapper;

public class ConversionData {
    private final String authToken;
    private final String refreshToken;

    public ConversionData(CredentialsBuilder builder) {
        this.authToken = CredentialsBuilder.getAuthToken(builder);
        this.refreshToken = CredentialsBuilder.getRefreshToken(builder);
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * True only when both tokens are null or empty. One non-empty token is enough to make this
     * false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.authToken) && TextUtils.isEmpty(this.refreshToken);
    }

    public static class CredentialsBuilder {
        private String authToken;
        private String refreshToken;

        static String getAuthToken(CredentialsBuilder builder) {
            return builder.authToken;
        }

        static String getRefreshToken(CredentialsBuilder builder) {
            return builder.refreshToken;
        }

        public ConversionData build() {
            return new ConversionData(this);
        }

        public CredentialsBuilder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        /**
         * The argument goes through AttributionMapper.getSourceLabel before it is stored, so
         * getRefreshToken returns that result, not the raw value passed here.
         */
        public CredentialsBuilder setRefreshToken(String refreshToken) {
            this.refreshToken = AttributionMapper.getSourceLabel(refreshToken);
            return this;
        }
    }
}
