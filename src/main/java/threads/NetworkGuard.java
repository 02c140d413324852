package threads;

import android.os.Looper;

public class NetworkGuard {

    /**
     * Throws IllegalStateException when called on the main thread, where blocking network I/O is
     * not allowed.
     */
    public static void assertNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Network request on the main thread.");
        }
    }
}
