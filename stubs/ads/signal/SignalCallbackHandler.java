// Stand-in for the Unity Ads SCAR adapter's SignalCallbackListener, under the name ads/query gives it: hands one
// query's result on to the collection's listener.
package ads.signal;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.DispatchGroup;

public class SignalCallbackHandler implements SignalCallback {
    private final DispatchGroup group;
    private final SignalsListener listener;

    public SignalCallbackHandler(DispatchGroup group, SignalsListener listener) {
        this.group = group;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String adUnitId, String query, QueryInfo queryInfo) {
        listener.onSuccess(adUnitId, query, queryInfo);
    }

    @Override
    public void onFailure(String message) {
        listener.onFailure(message);
    }
}
