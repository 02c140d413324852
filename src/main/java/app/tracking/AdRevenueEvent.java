/*
 * Holds one ad-revenue report as an immutable value and turns it into a flat JSON object. Callers
 * fill an AdRevenueEventBuilder through chained setters and call build, whose private constructor
 * reads each builder field through the builder's static accessors and copies it into final fields.
 * toJson writes the string fields under fixed keys, always adds the revenue and a true
 * adrevenue_tag, and leaves scale out. A builder can be changed and built again, and events
 * already built keep the values they copied.
 */
package app.tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRevenueEvent {
    private final String platform;
    private final String waterfall;
    private final String adUnitId;
    private final String format;
    private final String placement;
    private final String network;
    private final String currency;
    private final String country;
    /**
     * Primitive, so it always appears in the JSON; an event whose revenue was never set reports
     * 0.0.
     */
    private final double revenue;
    /**
     * Copied from the builder, where it starts at 1.0 and has no setter, so every built event
     * holds 1.0; toJson does not write it.
     */
    private final double scale;

    /**
     * putOpt skips a key whose value is null, so unset string fields are absent from the output
     * rather than written as JSON null. For example, an event built with only setPlatform and
     * setRevenue(0.5) yields ad_platform, ad_revenue 0.5 and adrevenue_tag true and nothing else.
     * A NaN or infinite revenue fails org.json's number check, and the JSONException passes to the
     * caller.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("ad_platform", this.platform);
        json.putOpt("ad_waterfall", this.waterfall);
        json.putOpt("ad_unit_id", this.adUnitId);
        json.putOpt("ad_format", this.format);
        json.putOpt("ad_network", this.network);
        json.putOpt("ad_placement", this.placement);
        json.putOpt("ad_revenue", Double.valueOf(this.revenue));
        json.putOpt("currency", this.currency);
        json.putOpt("country", this.country);
        // Added on every call whatever the builder held, so each serialized event carries this
        // key.
        json.putOpt("adrevenue_tag", Boolean.TRUE);
        return json;
    }

    public String getFormat() {
        return this.format;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public double getScale() {
        return this.scale;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getNetwork() {
        return this.network;
    }

    public String getPlacement() {
        return this.placement;
    }

    public String getPlatform() {
        return this.platform;
    }

    public double getRevenue() {
        return this.revenue;
    }

    public String getWaterfall() {
        return this.waterfall;
    }

    /**
     * Private, so build is the only way to create an event; each value is read once here, which
     * keeps the event unchanged when the builder changes later.
     */
    private AdRevenueEvent(AdRevenueEventBuilder builder) {
        this.platform = AdRevenueEventBuilder.getPlatform(builder);
        this.waterfall = AdRevenueEventBuilder.getWaterfall(builder);
        this.country = AdRevenueEventBuilder.getCountry(builder);
        this.adUnitId = AdRevenueEventBuilder.getAdUnitId(builder);
        this.format = AdRevenueEventBuilder.getFormat(builder);
        this.placement = AdRevenueEventBuilder.getPlacement(builder);
        this.network = AdRevenueEventBuilder.getNetwork(builder);
        this.currency = AdRevenueEventBuilder.getCurrency(builder);
        this.revenue = AdRevenueEventBuilder.getRevenue(builder);
        this.scale = AdRevenueEventBuilder.getScale(builder);
    }

    /**
     * Mutable and unsynchronized; setters return this so calls can be chained, and strings that
     * are never set stay null.
     */
    public static class AdRevenueEventBuilder {
        private String platform;
        private String waterfall;
        private String adUnitId;
        private String format;
        private String placement;
        private String network;
        private String currency;
        private String country;
        private double revenue;
        private double scale = 1.0d;

        /**
         * These static accessors are what the private constructor reads; each returns its field
         * exactly as stored, with no conversion.
         */
        static String getFormat(AdRevenueEventBuilder builder) {
            return builder.format;
        }

        static String getAdUnitId(AdRevenueEventBuilder builder) {
            return builder.adUnitId;
        }

        static double getScale(AdRevenueEventBuilder builder) {
            return builder.scale;
        }

        static String getCountry(AdRevenueEventBuilder builder) {
            return builder.country;
        }

        static String getCurrency(AdRevenueEventBuilder builder) {
            return builder.currency;
        }

        static String getNetwork(AdRevenueEventBuilder builder) {
            return builder.network;
        }

        static String getPlacement(AdRevenueEventBuilder builder) {
            return builder.placement;
        }

        static String getPlatform(AdRevenueEventBuilder builder) {
            return builder.platform;
        }

        static double getRevenue(AdRevenueEventBuilder builder) {
            return builder.revenue;
        }

        static String getWaterfall(AdRevenueEventBuilder builder) {
            return builder.waterfall;
        }

        /**
         * Each call makes a new event from the current values, so one builder can produce several
         * events that differ only in what was set between calls.
         */
        public AdRevenueEvent build() {
            return new AdRevenueEvent(this);
        }

        public AdRevenueEventBuilder setFormat(String format) {
            this.format = format;
            return this;
        }

        public AdRevenueEventBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public AdRevenueEventBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AdRevenueEventBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public AdRevenueEventBuilder setNetwork(String network) {
            this.network = network;
            return this;
        }

        public AdRevenueEventBuilder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdRevenueEventBuilder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Stored as given with no check on sign or currency, so zero and negative amounts pass
         * into the JSON unchanged.
         */
        public AdRevenueEventBuilder setRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }
    }
}
