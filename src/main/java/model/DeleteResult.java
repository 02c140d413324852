/*
 * Plain holder for a start and an end time; the setters do not check that the start comes before
 * the end.
 */
package model;

public class DeleteResult {
    private long endTime;
    private long startTime;

    public DeleteResult() {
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
