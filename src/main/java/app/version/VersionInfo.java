package app.version;

public abstract class VersionInfo {
    /**
     * Returns the runtime version string, or null when its class is missing at run time.
     */
    public static String getVersionString() {
        try {
            // Only NoClassDefFoundError is caught; any other failure propagates.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError nodfe) {
            return null;
        }
    }
}
