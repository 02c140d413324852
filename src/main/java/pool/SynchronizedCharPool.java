package pool;

/**
 * The pool used when pooling is off: every borrow makes a new buffer and recycled ones are dropped.
 */
public abstract class SynchronizedCharPool implements CharBufferPool {
    public abstract char[] createBuffer();

    @Override
    public char[] borrow() {
        return createBuffer();
    }

    @Override
    public void recycle(char[] buffer) {
    }
}
