package pool;

/**
 * A source of reusable char buffers.
 */
public interface CharBufferPool {
}
