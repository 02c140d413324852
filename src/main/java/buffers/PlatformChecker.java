package buffers;

/**
 * Pooling can be switched off for the process with the system property buffers.pooling.disabled=true.
 */
public abstract class PlatformChecker {
    public static boolean isPoolingDisabled() {
        return Boolean.getBoolean("buffers.pooling.disabled");
    }
}
