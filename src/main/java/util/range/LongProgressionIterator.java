/*
 * Walks a long progression from first by step and stops only when a value equals last exactly, so
 * last must be reachable. Once last is returned, or when step points away from last, hasNext is
 * false and nextLong throws NoSuchElementException. Example: (10, 0, -5) yields 10, 5, 0.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
    private final long step;
    private final long end;
    private boolean hasRemaining;
    private long next;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean nonEmpty = true;
        if (step > 0L ? first > last : first < last) {
            nonEmpty = false;
        }
        this.hasRemaining = nonEmpty;
        this.next = !nonEmpty ? last : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        if (value == this.end) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }
            this.hasRemaining = false;
            return value;
        }
        this.next = value + this.step;
        return value;
    }
}
