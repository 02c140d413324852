package app.res;

/**
 * The colour of links in the SDK dialogs; the value must match the app's generated resources.
 */
public abstract class StringResIds {

    public static final int linkColor = 2131099897;
}
