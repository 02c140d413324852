// Stand-in for Play services' com.google.android.gms.common.ConnectionResult: the status code the SDK compares.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
