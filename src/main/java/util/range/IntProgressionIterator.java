/*
 * Iterates an arithmetic progression from first toward last by step, yielding last as its final
 * value. The constructor marks the iterator empty when step points away from last. Only a value
 * equal to end stops it, so last must be reachable. Example: (1, 7, 3) yields 1, 4, 7.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean hasRemaining;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean nonEmpty = true;
        if (step > 0 ? first > last : first < last) {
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
    public int nextInt() {
        int value = this.next;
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
