// Stand-in only (no such class in UMP): the switches a test may set on the UMP stand-in.
package com.google.android.ump;

public final class UmpStandIn {
    /** When true the user must give consent (as the EEA debug geography also makes it). */
    public static volatile boolean consentRequired;
    /** When set, the consent info update fails with this error. */
    public static volatile FormError updateError;

    private UmpStandIn() {
    }

    /** Back to "not required" and a fresh consent state. */
    public static void reset() {
        consentRequired = false;
        updateError = null;
        ConsentInformation.get().clear();
    }
}
