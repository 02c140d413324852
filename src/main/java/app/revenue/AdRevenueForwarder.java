package app.revenue;

import app.tracking.AdRevenueEvent;
import attribution.AttributionTracker;
import log.Logger;

/**
 * Sends ad revenue to the SDK's own attribution service ("Sofish").
 */
public final class AdRevenueForwarder {

    private AdRevenueForwarder() {
    }

    public static void forward(AdRevenueEvent event) {
        try {
            AttributionTracker.report("ad_revenue", event.toJson());
        } catch (Exception e) {
            Logger.error("SFSDK", "Ad revenue forward failed.", e);
        }
    }
}
