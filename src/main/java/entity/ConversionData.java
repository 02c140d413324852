package entity;

import android.text.TextUtils;

import app.device.AttributionMapper;

public class ConversionData {
    private final String authToken;
    private final String refreshToken;

    public ConversionData(Builder builder) {
        this.authToken = Builder.getCampaign(builder);
        this.refreshToken = Builder.getMediaSource(builder);
    }

    public String getCampaign() {
        return this.authToken;
    }

    public String getMediaSource() {
        return this.refreshToken;
    }

    /**
     * True only when both tokens are null or empty. One non-empty token is enough to make this
     * false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.authToken) && TextUtils.isEmpty(this.refreshToken);
    }

    public static class Builder {
        private String authToken;
        private String refreshToken;

        static String getCampaign(Builder builder) {
            return builder.authToken;
        }

        static String getMediaSource(Builder builder) {
            return builder.refreshToken;
        }

        public ConversionData build() {
            return new ConversionData(this);
        }

        public Builder setCampaign(String authToken) {
            this.authToken = authToken;
            return this;
        }

        /**
         * The argument goes through AttributionMapper.getSourceLabel before it is stored, so
         * getMediaSource returns that result, not the raw value passed here.
         */
        public Builder setMediaSource(String refreshToken) {
            this.refreshToken = AttributionMapper.getSourceLabel(refreshToken);
            return this;
        }
    }
}
