/*
 * Builds ad-query signals for the Mobile Ads SDK. generateQueryInfo takes a request from the
 * injected factory, maps the AdType to an AdFormat, and passes a QueryInfoCallbackAdapter to
 * QueryInfo.generate. The asynchronous result reaches the listener through a SignalCallbackHandler
 * bound to the dispatch group. generateQueryInfoForFormat only looks up the ad unit id for the
 * type through the base class and delegates.
 */
package ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.DispatchGroup;

import ads.request.AdRequestFactory;
import ads.signal.SignalCallbackHandler;
import ads.signal.SignalsCollector;
import ads.signal.SignalsCollectorBase;
import ads.signal.SignalsListener;
import ads.type.AdType;

public class AdQueryGenerator extends SignalsCollectorBase implements SignalsCollector {

    private AdRequestFactory requestFactory;

    public AdQueryGenerator(AdRequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    @Override
    public void generateQueryInfo(Context context, String adUnitId, AdType adType, DispatchGroup dispatchGroup, SignalsListener listener) {
        AdRequest request = requestFactory.createAdRequest();
        QueryInfoCallbackAdapter adQueryInfoCallback = new QueryInfoCallbackAdapter(adUnitId, new SignalCallbackHandler(dispatchGroup, listener));
        QueryInfo.generate(context, toAdFormat(adType), request, adQueryInfoCallback);
    }

    @Override
    public void generateQueryInfoForFormat(Context context, AdType adType, DispatchGroup dispatchGroup, SignalsListener listener) {
        generateQueryInfo(context, getAdUnitId(adType), adType, dispatchGroup, listener);
    }

    /**
     * Any type other than BANNER, INTERSTITIAL or REWARDED maps to AdFormat.UNKNOWN; a null adType
     * throws NullPointerException from the switch.
     */
    public AdFormat toAdFormat(AdType adType) {
        switch (adType) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.UNKNOWN;
        }
    }
}
