/*
 * Exposes the banner background color resource id for AdHelper's ad views.
 */
package app.ads;

public abstract class ColorRes {
	public static final int colorBannerBackground = R.color.colorBannerBackground;
}
