package pool;

/**
 * The pool used when pooling is off: each buffer is made by createBuffer.
 */
public abstract class SynchronizedCharPool implements CharBufferPool {
    public abstract char[] createBuffer();
}
