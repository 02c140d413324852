// Stand-in for the Unity Ads SCAR adapter's com.unity3d.scar.adapter.common.DispatchGroup: the group a signal
// collection belongs to; the collector only hands it on.
package com.unity3d.scar.adapter.common;

public class DispatchGroup {
}
