package pool;

/**
 * The pool used when pooling is on, sized for capacity buffers, each made by produceBuffer.
 */
public abstract class BoundedCharPool implements CharBufferPool {
    private final int capacity;

    protected BoundedCharPool(int capacity) {
        this.capacity = capacity;
    }

    protected abstract char[] produceBuffer();
}
