// Stand-in for Mobile Ads' com.google.android.gms.ads.AdRequest: an ad request with no targeting set.
package com.google.android.gms.ads;

public class AdRequest {
}
