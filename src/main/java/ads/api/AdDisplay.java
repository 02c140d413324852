package ads.api;

import android.app.Activity;

/**
 * An ad the game loads and shows, whatever the mediation SDK behind it.
 */
public interface AdDisplay {

    void loadAd();

    void showAd(String placement, Activity activity);

    void setPlacement(String placement);

    void setExtraParameter(String key, String value);

    void startAutoRefresh();

    void stopAutoRefresh();

    boolean isFullscreenAd();

    void addAdEventListener(AdEventListener listener);

    void addRevenueListener(AdRevenueListener listener);

    void addCreativeReviewListener(CreativeReviewListener listener);
}
