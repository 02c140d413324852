// Stand-in for the Unity Ads SCAR adapter's signal callback, under the name ads/query gives it: one query's result.
package ads.signal;

import com.google.android.gms.ads.query.QueryInfo;

public interface SignalCallback {
    void onSuccess(String adUnitId, String query, QueryInfo queryInfo);

    void onFailure(String message);
}
