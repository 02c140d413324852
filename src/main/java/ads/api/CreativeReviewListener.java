package ads.api;

/**
 * Hears the creative id of a shown ad.
 */
public interface CreativeReviewListener {

    void onCreativeIdGenerated(String creativeId, AdInfo ad);
}
