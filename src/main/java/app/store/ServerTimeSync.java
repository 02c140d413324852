/*
 * Estimates server time from the best sample so far: a server timestamp plus the elapsed-realtime
 * time passed since the middle of that sample's round trip.
 */
package app.store;

import android.os.SystemClock;

public class ServerTimeSync {
    private long offset;
    private long serverTime;
    private long elapsedAnchor;

    private long bestRoundTrip;

    public static ServerTimeSync create() {
        return new ServerTimeSync(System.currentTimeMillis(), Long.MAX_VALUE);
    }

    private ServerTimeSync(long serverTime, long roundTrip) {
        this.bestRoundTrip = Long.MAX_VALUE;
        this.offset = 0L;
        this.serverTime = 0L;
        this.elapsedAnchor = 0L;
        // With roundTrip Long.MAX_VALUE the test in update fails, so create() leaves serverTime at
        // 0 and currentTime returns the device clock until a sample with a shorter round trip
        // arrives.
        this.update(serverTime, roundTrip);
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    // Keeps the sample with the shortest round trip, anchored at the middle of that round trip.
    public void update(long serverTime, long roundTrip) {
        if (this.bestRoundTrip <= 0L || this.bestRoundTrip > roundTrip) {
            long now = SystemClock.elapsedRealtime();
            if (serverTime > 0L) {
                this.bestRoundTrip = roundTrip;
                // Example: a 200 ms round trip received at elapsed 10,000 gives anchor 9,900, so
                // at elapsed 10,500 currentTime returns serverTime + 600.
                this.elapsedAnchor = now - roundTrip / 2L;
                this.serverTime = serverTime;
            }
        }

    }

    public long currentTime() {
        return this.serverTime == 0L ? System.currentTimeMillis() : this.serverTime + (SystemClock.elapsedRealtime() - this.elapsedAnchor);
    }
}
