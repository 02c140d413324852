package app.res;

/**
 * The remote-config defaults (an xml resource); the id must match the app's generated resources.
 */
public abstract class LayoutResIds {

    public static final int remoteConfigDefaults = 2132082693;
}
