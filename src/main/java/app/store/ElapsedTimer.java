/*
 * Measures time since start on the monotonic elapsed-realtime clock.
 */
package app.store;

import android.os.SystemClock;

public class ElapsedTimer {
    private long startTime;

    public ElapsedTimer() {
    }

    /**
     * Before start, or after reset, this returns the raw elapsed-realtime value because startTime
     * is 0.
     */
    public long getElapsed() {
        return SystemClock.elapsedRealtime() - this.startTime;
    }

    public boolean isRunning() {
        return this.startTime > 0L;
    }

    public void reset() {
        this.startTime = 0L;
    }

    public void start() {
        this.startTime = SystemClock.elapsedRealtime();
    }
}
