// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException (thrown type).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
