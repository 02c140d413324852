// Stand-in for Mobile Ads' com.google.android.gms.ads.AdFormat (play-services-ads is served only as an AAR).
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    UNKNOWN
}
