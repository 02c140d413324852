package app.res;

/**
 * Holds one resource id; the value must match the app's generated resources.
 */
public abstract class StringResIds {

    public static final int resId = 2131099897;
}
