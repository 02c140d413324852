// Stand-in only (no such class in the AppLovin SDK): the switches a test may set on the AppLovin MAX
// stand-in, and the ads, errors and rewards the stand-in ad objects report.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

import java.util.concurrent.atomic.AtomicInteger;

public final class AppLovinStandIn {
    /** When true every ad load fails with NO_FILL (204). */
    public static volatile boolean loadFails;
    /** Revenue in USD paid for each impression. */
    private static final double IMPRESSION_REVENUE = 0.001;
    /** Reward amount granted by a shown rewarded ad. */
    private static final int REWARD_AMOUNT = 1;
    /** What the CMP flow answers; null: the form was shown and completed. */
    public static volatile AppLovinCmpError.Code cmpResult = AppLovinCmpError.Code.FORM_NOT_REQUIRED;

    /** The configuration the SDK was last initialized with. */
    public static volatile AppLovinSdkInitializationConfiguration initialization;

    static volatile Context context;
    private static final AtomicInteger creativeIds = new AtomicInteger();

    private AppLovinStandIn() {
    }

    public static void reset() {
        loadFails = false;
        cmpResult = AppLovinCmpError.Code.FORM_NOT_REQUIRED;
    }

    /** The application context the SDK was last got with (ad views are made in it). */
    public static Context getContext() {
        return context;
    }

    public static Ad newAd(String adUnitId, MaxAdFormat format, String placement) {
        return new Ad(adUnitId, format, placement, "creative-" + creativeIds.incrementAndGet(), IMPRESSION_REVENUE);
    }

    public static MaxError error(final int code, final String message) {
        return new MaxError() {
            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }

            public int getMediatedNetworkErrorCode() {
                return 0;
            }

            public String getMediatedNetworkErrorMessage() {
                return "";
            }

            public MaxAdWaterfallInfo getWaterfall() {
                return null;
            }
        };
    }

    public static MaxError noFill() {
        return error(204, "No fill");
    }

    public static MaxReward reward() {
        return new MaxReward() {
            public int getAmount() {
                return REWARD_AMOUNT;
            }
        };
    }

    /** An impression: the creative id, then the revenue paid for it. */
    public static void impression(MaxAd ad, MaxAdReviewListener reviewListener, MaxAdRevenueListener revenueListener) {
        if (reviewListener != null) {
            reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public static final class Ad implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final String creativeId;
        private final double revenue;
        private String placement;

        Ad(String adUnitId, MaxAdFormat format, String placement, String creativeId, double revenue) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.placement = placement;
            this.creativeId = creativeId;
            this.revenue = revenue;
        }

        public void setPlacement(String placement) {
            this.placement = placement;
        }

        public MaxAdFormat getFormat() {
            return format;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getNetworkName() {
            return "AppLovin";
        }

        public String getNetworkPlacement() {
            return adUnitId;
        }

        public String getPlacement() {
            return placement;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public double getRevenue() {
            return revenue;
        }

        public MaxAdWaterfallInfo getWaterfall() {
            return null;
        }
    }
}
