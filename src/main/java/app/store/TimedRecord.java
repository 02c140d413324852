/*
 * Label with a timestamp that later times are measured against.
 */
package app.store;

public class TimedRecord {
    private String label;
    private long timestamp;

    public TimedRecord() {
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the given time minus the stored one, negative when the argument is earlier; for
     * example 1500 against a stored 1000 gives 500.
     */
    public long timeSince(long timestamp) {
        return timestamp - this.timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
