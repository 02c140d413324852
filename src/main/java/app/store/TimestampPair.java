package app.store;

/**
 * Plain holder for two times. Nothing enforces any order between start and end.
 */
public class TimestampPair {
    private long endTime;
    private long startTime;

    public TimestampPair() {
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
