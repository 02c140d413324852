// Stand-in for the Unity Ads SCAR adapter's SignalsResult, under the name ads/query gives it: hears each signal.
package ads.signal;

public interface SignalsListener extends SignalCallback {
}
