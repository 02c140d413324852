/*
 * Logs each AppLovin creative-id callback and passes the id to every registered
 * CreativeReviewListener, building a new MaxAdInfo for each listener.
 */
package ads.callback;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;

import app.applovin.MaxAdInfo;
import ads.api.CreativeReviewListener;
import log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaxCreativeReviewDispatcher implements MaxAdReviewListener {
    private final List<CreativeReviewListener> listeners = new ArrayList<>();

    public void addListener(CreativeReviewListener listener) {
        // Null and duplicate listeners are ignored, so none is notified twice.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad creative id generated, the adUnitId is " + ad.getAdUnitId());
        for (CreativeReviewListener listener : this.listeners) {
            listener.onCreativeIdGenerated(creativeId, new MaxAdInfo(ad));
        }
    }
}
