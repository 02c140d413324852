// Stand-in for the Unity Ads SCAR adapter's ISignalsCollector, under the name ads/query gives it.
package ads.signal;

import android.content.Context;

import ads.type.AdType;

import com.unity3d.scar.adapter.common.DispatchGroup;

public interface SignalsCollector {
    void generateQueryInfo(Context context, String adUnitId, AdType adType, DispatchGroup group, SignalsListener listener);

    void generateQueryInfoForFormat(Context context, AdType adType, DispatchGroup group, SignalsListener listener);
}
