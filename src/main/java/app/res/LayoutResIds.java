package app.res;

/**
 * Holds one resource id that must match the app's generated resources.
 */
public abstract class LayoutResIds {

    public static final int labelResId = 2132082693;
}
