// Stand-in for the Unity Ads SCAR adapter's AdRequestFactory, under the name ads/query gives it: a new Mobile Ads
// request for each query.
package ads.request;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public AdRequest createAdRequest() {
        return new AdRequest();
    }
}
