package app.res;

/**
 * The themes of the SDK dialogs and of the loading dialog; both must match generated resources.
 */
public abstract class ErrorResIds {

    public static final int dialogTheme = 2131951893;
    public static final int loadingDialogTheme = 2131951902;
}
