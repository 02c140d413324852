/*
 * Holds one process-wide pool of 2048-char buffers, picked once at class load: a synchronized pool
 * when PlatformChecker reports pooling disabled, otherwise a bounded pool built with 4096.
 */
package buffers;

import pool.BoundedCharPool;
import pool.CharBufferPool;
import pool.SynchronizedCharPool;

public abstract class SharedCharPool {
    private static final CharBufferPool charPool = PlatformChecker.isPoolingDisabled() ? new SynchronizedCharPool() {
        @Override
        public char[] createBuffer() {
            return new char[2048];
        }
    } : new BoundedCharPool(4096) {
        @Override
        protected char[] produceBuffer() {
            return new char[2048];
        }
    };

    public static final CharBufferPool getCharPool() {
        return charPool;
    }
}
