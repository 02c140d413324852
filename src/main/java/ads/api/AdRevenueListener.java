package ads.api;

/**
 * Hears each paid impression.
 */
public interface AdRevenueListener {

    void onAdRevenuePaid(AdInfo ad);
}
