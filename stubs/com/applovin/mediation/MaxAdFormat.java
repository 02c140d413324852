// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Seven fixed formats; the fullscreen and native ones carry a -1 by -1 size, and only the banner
 * and leader sizes feed getAdaptiveSize.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner", 320, 50, false);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", "Leader", 728, 90, false);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", "MREC", 300, 250, false);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial", -1, -1, true);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", "App Open", -1, -1, true);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded", -1, -1, true);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", "Native", -1, -1, false);

    private final String label;
    private final String displayName;
    private final AppLovinSdkUtils.Size size;
    private final boolean fullscreen;

    private MaxAdFormat(String label, String displayName, int width, int height, boolean fullscreen) {
        this.label = label;
        this.displayName = displayName;
        this.size = new AppLovinSdkUtils.Size(width, height);
        this.fullscreen = fullscreen;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isFullscreenAd() {
        return fullscreen;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    /**
     * Banner height for the given width in dp (-1: the screen width): leader height from 728 dp on.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        int width = widthDp >= 0 ? widthDp : context.getResources().getConfiguration().screenWidthDp;
        // The height is only ever 50 or 90: 400 dp gives 400x50, while 800 dp gives 800x90.
        return new AppLovinSdkUtils.Size(width, width >= LEADER.size.getWidth() ? LEADER.size.getHeight() : BANNER.size.getHeight());
    }
}
