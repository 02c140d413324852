package pool;

/**
 * A source of reusable char buffers: borrow one, and hand it back with recycle when done.
 */
public interface CharBufferPool {
    char[] borrow();

    void recycle(char[] buffer);
}
