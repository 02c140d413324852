package entity;

import android.text.TextUtils;

import app.device.AttributionMapper;

public class ConversionData {
    private final String campaign;
    private final String mediaSource;

    public ConversionData(Builder builder) {
        this.campaign = Builder.getCampaign(builder);
        this.mediaSource = Builder.getMediaSource(builder);
    }

    public String getCampaign() {
        return this.campaign;
    }

    public String getMediaSource() {
        return this.mediaSource;
    }

    /**
     * True only when both values are null or empty. One non-empty value is enough to make this
     * false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.campaign) && TextUtils.isEmpty(this.mediaSource);
    }

    public static class Builder {
        private String campaign;
        private String mediaSource;

        static String getCampaign(Builder builder) {
            return builder.campaign;
        }

        static String getMediaSource(Builder builder) {
            return builder.mediaSource;
        }

        public ConversionData build() {
            return new ConversionData(this);
        }

        public Builder setCampaign(String campaign) {
            this.campaign = campaign;
            return this;
        }

        /**
         * The argument goes through AttributionMapper.getSourceLabel before it is stored, so
         * getMediaSource returns that result, not the raw value passed here.
         */
        public Builder setMediaSource(String mediaSource) {
            this.mediaSource = AttributionMapper.getSourceLabel(mediaSource);
            return this;
        }
    }
}
