package app.res;

/**
 * Paired title and message resource ids; both must match generated resources.
 */
public abstract class ErrorResIds {

    public static final int titleResId = 2131951893;
    public static final int messageResId = 2131951902;
}
