// Stand-in for the Unity Ads SCAR adapter's SignalsCollectorBase, under the name ads/query gives it: the key a
// format's signal is collected under.
package ads.signal;

import java.util.Locale;

import ads.type.AdType;

public abstract class SignalsCollectorBase {
    /** The format's own key, e.g. "banner" for BANNER. */
    public String getAdUnitId(AdType adType) {
        return adType.name().toLowerCase(Locale.ROOT);
    }
}
