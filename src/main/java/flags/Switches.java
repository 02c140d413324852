package flags;

/**
 * Process-wide switches. ready is true while the ThinkingData SDK is initialized.
 */
public final class Switches {
    private static volatile boolean ready;

    private Switches() {
    }

    public static void setReady(boolean value) {
        ready = value;
    }
}
