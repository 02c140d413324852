/*
 * Describes how tracking should behave, as one immutable settings object assembled in two builder
 * layers. PrivacyConfigBuilder gathers flags, a user key, host and URL lists, headers, blocked
 * events and a ConsentOptions value, and build hands itself to the private constructor, which
 * copies each field through the builder's static accessors. ConsentOptions is made the same way by
 * its own builder and attached with setConsent before PrivacyConfig is built. Tracking, reporting
 * and session tracking default to on; every other flag defaults to off and every reference to
 * null.
 */
package app.tracking;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrivacyConfig {
    private final boolean testMode;
    private final boolean debugMode;
    private final boolean logEnabled;
    private final boolean trackingEnabled;
    private final boolean reportingEnabled;
    /**
     * Copied from the builder, where it starts true and has no setter; this class has no getter
     * for it.
     */
    private final boolean sessionTracking;
    private final String userKey;
    /**
     * The lists and the header map are the same objects the builder held, not copies, so changing
     * them after build also changes this config.
     */
    private final List trustedHosts;
    private final List dispatchUrls;
    /**
     * Null unless putHeader was called at least once, so getHeaders can return null.
     */
    private final Map headers;
    private final List blockedEvents;
    /**
     * Null when setConsent was never called, so getConsent can return null.
     */
    private final ConsentOptions consent;

    public ConsentOptions getConsent() {
        return this.consent;
    }

    public Map getHeaders() {
        return this.headers;
    }

    public List getDispatchUrls() {
        return this.dispatchUrls;
    }

    public List getBlockedEvents() {
        return this.blockedEvents;
    }

    public List getTrustedHosts() {
        return this.trustedHosts;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    public boolean isReportingEnabled() {
        return this.reportingEnabled;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public boolean isTestMode() {
        return this.testMode;
    }

    /**
     * Private; each value is read once from the builder, so flags set on the builder afterward do
     * not reach this object, unlike edits to the shared lists and map.
     */
    private PrivacyConfig(PrivacyConfigBuilder builder) {
        this.debugMode = PrivacyConfigBuilder.isDebugMode(builder);
        this.testMode = PrivacyConfigBuilder.isTestMode(builder);
        this.logEnabled = PrivacyConfigBuilder.isLogEnabled(builder);
        this.trackingEnabled = PrivacyConfigBuilder.isTrackingEnabled(builder);
        this.reportingEnabled = PrivacyConfigBuilder.isReportingEnabled(builder);
        this.sessionTracking = PrivacyConfigBuilder.isSessionTracking(builder);
        this.userKey = PrivacyConfigBuilder.getUserKey(builder);
        this.trustedHosts = PrivacyConfigBuilder.getTrustedHosts(builder);
        this.dispatchUrls = PrivacyConfigBuilder.getDispatchUrls(builder);
        this.headers = PrivacyConfigBuilder.getHeaders(builder);
        this.blockedEvents = PrivacyConfigBuilder.getBlockedEvents(builder);
        this.consent = PrivacyConfigBuilder.getConsent(builder);
    }

    /**
     * Setters return this for chaining; build can be called more than once, and the configs it
     * produces then share the same header map and list objects.
     */
    public static class PrivacyConfigBuilder {
        private boolean testMode;
        private boolean debugMode;
        private boolean logEnabled;
        /**
         * These three start true, so a config built with no setter calls has tracking and
         * reporting on; the other flags start false.
         */
        private boolean trackingEnabled = true;
        private boolean reportingEnabled = true;
        private boolean sessionTracking = true;
        private String userKey;
        private List trustedHosts;
        private List dispatchUrls;
        private Map headers;
        private List blockedEvents;
        private ConsentOptions consent;

        static ConsentOptions getConsent(PrivacyConfigBuilder builder) {
            return builder.consent;
        }

        static boolean isTrackingEnabled(PrivacyConfigBuilder builder) {
            return builder.trackingEnabled;
        }

        static boolean isReportingEnabled(PrivacyConfigBuilder builder) {
            return builder.reportingEnabled;
        }

        static Map getHeaders(PrivacyConfigBuilder builder) {
            return builder.headers;
        }

        static List getDispatchUrls(PrivacyConfigBuilder builder) {
            return builder.dispatchUrls;
        }

        static boolean isLogEnabled(PrivacyConfigBuilder builder) {
            return builder.logEnabled;
        }

        static boolean isDebugMode(PrivacyConfigBuilder builder) {
            return builder.debugMode;
        }

        static List getBlockedEvents(PrivacyConfigBuilder builder) {
            return builder.blockedEvents;
        }

        static boolean isSessionTracking(PrivacyConfigBuilder builder) {
            return builder.sessionTracking;
        }

        static List getTrustedHosts(PrivacyConfigBuilder builder) {
            return builder.trustedHosts;
        }

        static String getUserKey(PrivacyConfigBuilder builder) {
            return builder.userKey;
        }

        static boolean isTestMode(PrivacyConfigBuilder builder) {
            return builder.testMode;
        }

        public PrivacyConfig build() {
            return new PrivacyConfig(this);
        }

        public PrivacyConfigBuilder setConsent(ConsentOptions consent) {
            this.consent = consent;
            return this;
        }

        public PrivacyConfigBuilder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        /**
         * Creates a LinkedHashMap on first use, so headers keep the order in which they were first
         * added. A repeated key replaces its value but keeps its first position: putHeader(a,1),
         * putHeader(b,2), putHeader(a,3) gives a=3, b=2. Neither the key nor the value is checked
         * for null.
         */
        public PrivacyConfigBuilder putHeader(String key, String value) {
            if (this.headers == null) {
                this.headers = new LinkedHashMap();
            }
            // Writes into the same map that a config built earlier from this builder may already
            // hold, because build does not copy it.
            this.headers.put(key, value);
            return this;
        }

        public PrivacyConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public PrivacyConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Stores the caller's list itself, so edits to it afterward show up through
         * getTrustedHosts.
         */
        public PrivacyConfigBuilder setTrustedHosts(List trustedHosts) {
            this.trustedHosts = trustedHosts;
            return this;
        }

        public PrivacyConfigBuilder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public PrivacyConfigBuilder setReportingEnabled(boolean reportingEnabled) {
            this.reportingEnabled = reportingEnabled;
            return this;
        }

        public PrivacyConfigBuilder setUserKey(String userKey) {
            this.userKey = userKey;
            return this;
        }

        public PrivacyConfigBuilder setDispatchUrls(List dispatchUrls) {
            this.dispatchUrls = dispatchUrls;
            return this;
        }

        /**
         * Stored as given; this class neither reads nor filters the list.
         */
        public PrivacyConfigBuilder setBlockedEvents(List blockedEvents) {
            this.blockedEvents = blockedEvents;
            return this;
        }
    }

    /**
     * Immutable consent settings: five flags, two links and a Regulation. Every flag defaults to
     * false and the links and regulation to null, so an unconfigured instance reports no consent
     * required and nothing allowed.
     */
    public static class ConsentOptions {
        private final boolean personalizedAds;
        private final boolean analyticsAllowed;
        private final Uri privacyUri;
        private final Uri termsUri;
        private final boolean consentRequired;
        private final boolean dataSharing;
        private final boolean marketingAllowed;
        private final ConsentData.Regulation regulation;

        /**
         * Returns null, not UNKNOWN, when setRegulation was never called.
         */
        public ConsentData.Regulation getRegulation() {
            return this.regulation;
        }

        public Uri getPrivacyUri() {
            return this.privacyUri;
        }

        public Uri getTermsUri() {
            return this.termsUri;
        }

        public boolean isPersonalizedAds() {
            return this.personalizedAds;
        }

        public boolean isAnalyticsAllowed() {
            return this.analyticsAllowed;
        }

        public boolean isDataSharing() {
            return this.dataSharing;
        }

        public boolean isConsentRequired() {
            return this.consentRequired;
        }

        public boolean isMarketingAllowed() {
            return this.marketingAllowed;
        }

        /**
         * Private, so ConsentOptionsBuilder.build is the only way to create an instance; each
         * value is read once from the builder.
         */
        private ConsentOptions(ConsentOptionsBuilder builder) {
            this.personalizedAds = ConsentOptionsBuilder.isPersonalizedAds(builder);
            this.analyticsAllowed = ConsentOptionsBuilder.isAnalyticsAllowed(builder);
            this.privacyUri = ConsentOptionsBuilder.getPrivacyUri(builder);
            this.termsUri = ConsentOptionsBuilder.getTermsUri(builder);
            this.consentRequired = ConsentOptionsBuilder.isConsentRequired(builder);
            this.dataSharing = ConsentOptionsBuilder.isDataSharing(builder);
            this.marketingAllowed = ConsentOptionsBuilder.isMarketingAllowed(builder);
            this.regulation = ConsentOptionsBuilder.getRegulation(builder);
        }

        /**
         * Chained setters; each build returns a new ConsentOptions from the current values.
         */
        public static class ConsentOptionsBuilder {
            private boolean personalizedAds;
            private boolean analyticsAllowed;
            private Uri privacyUri;
            private Uri termsUri;
            private boolean consentRequired;
            private boolean dataSharing;
            private boolean marketingAllowed;
            private ConsentData.Regulation regulation;

            static ConsentData.Regulation getRegulation(ConsentOptionsBuilder builder) {
                return builder.regulation;
            }

            static boolean isPersonalizedAds(ConsentOptionsBuilder builder) {
                return builder.personalizedAds;
            }

            static boolean isAnalyticsAllowed(ConsentOptionsBuilder builder) {
                return builder.analyticsAllowed;
            }

            static Uri getPrivacyUri(ConsentOptionsBuilder builder) {
                return builder.privacyUri;
            }

            static boolean isMarketingAllowed(ConsentOptionsBuilder builder) {
                return builder.marketingAllowed;
            }

            static boolean isDataSharing(ConsentOptionsBuilder builder) {
                return builder.dataSharing;
            }

            static Uri getTermsUri(ConsentOptionsBuilder builder) {
                return builder.termsUri;
            }

            static boolean isConsentRequired(ConsentOptionsBuilder builder) {
                return builder.consentRequired;
            }

            public ConsentOptions build() {
                return new ConsentOptions(this);
            }

            public ConsentOptionsBuilder setPersonalizedAds(boolean personalizedAds) {
                this.personalizedAds = personalizedAds;
                return this;
            }

            public ConsentOptionsBuilder setPrivacyUri(Uri privacyUri) {
                this.privacyUri = privacyUri;
                return this;
            }

            public ConsentOptionsBuilder setMarketingAllowed(boolean marketingAllowed) {
                this.marketingAllowed = marketingAllowed;
                return this;
            }

            public ConsentOptionsBuilder setTermsUri(Uri termsUri) {
                this.termsUri = termsUri;
                return this;
            }

            public ConsentOptionsBuilder setAnalyticsAllowed(boolean analyticsAllowed) {
                this.analyticsAllowed = analyticsAllowed;
                return this;
            }

            public ConsentOptionsBuilder setConsentRequired(boolean consentRequired) {
                this.consentRequired = consentRequired;
                return this;
            }

            public ConsentOptionsBuilder setDataSharing(boolean dataSharing) {
                this.dataSharing = dataSharing;
                return this;
            }

            /**
             * Accepts null, in which case getRegulation on the built options returns null.
             */
            public ConsentOptionsBuilder setRegulation(ConsentData.Regulation regulation) {
                this.regulation = regulation;
                return this;
            }
        }
    }
}
