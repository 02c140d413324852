// Stand-in for the Play Install Referrer library's answer (installreferrer, served only as an AAR).
package com.android.installreferrer.api;

/**
 * Click time repeats install-begin time (0 without referrer); server times repeat these; install
 * version is always null.
 */
public class ReferrerDetails {
    private final String installReferrer;
    private final long installBeginSeconds;

    ReferrerDetails(String installReferrer, long installBeginSeconds) {
        this.installReferrer = installReferrer;
        this.installBeginSeconds = installBeginSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return installReferrer == null ? 0 : installBeginSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return getReferrerClickTimestampSeconds();
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginSeconds;
    }

    public boolean getGooglePlayInstantParam() {
        return false;
    }

    public String getInstallVersion() {
        return null;
    }
}
