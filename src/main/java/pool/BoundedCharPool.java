package pool;

import java.util.ArrayDeque;

/**
 * Keeps up to capacity recycled buffers for reuse; a borrow with none kept makes a new one.
 */
public abstract class BoundedCharPool implements CharBufferPool {
    private final int capacity;
    private final ArrayDeque<char[]> buffers = new ArrayDeque<>();

    protected BoundedCharPool(int capacity) {
        this.capacity = capacity;
    }

    protected abstract char[] produceBuffer();

    @Override
    public synchronized char[] borrow() {
        char[] buffer = buffers.poll();
        return buffer != null ? buffer : produceBuffer();
    }

    @Override
    public synchronized void recycle(char[] buffer) {
        if (buffers.size() < capacity) {
            buffers.push(buffer);
        }
    }
}
