// Stand-in for the Unity Ads SCAR adapter's ad format enum (UnityAdFormat), under the name ads/query gives it.
package ads.type;

public enum AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
