/*
 * Turns an int error code into a label through one fixed table, filled once when the class loads
 * and never changed later. Unknown codes fall back to the number itself.
 */
package app.errors;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the MAX error codes for logs and ad events.
 */
public final class ErrorCodeMapper {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        NAMES.put(-1, "UNSPECIFIED");
        NAMES.put(204, "NO_FILL");
        NAMES.put(-23, "FULLSCREEN_AD_ALREADY_SHOWING");
        NAMES.put(-24, "FULLSCREEN_AD_NOT_READY");
        NAMES.put(-1000, "NETWORK_ERROR");
        NAMES.put(-1001, "NETWORK_TIMEOUT");
        NAMES.put(-1009, "NO_NETWORK");
        NAMES.put(-4205, "AD_DISPLAY_FAILED");
        NAMES.put(-5001, "AD_LOAD_FAILED");
        NAMES.put(-5602, "DONT_KEEP_ACTIVITIES_ENABLED");
        NAMES.put(-5603, "INVALID_AD_UNIT_ID");
    }

    private ErrorCodeMapper() {
    }

    /**
     * The code's name, or the code itself when it has none.
     */
    public static Object map(int code) {
        // map(204) returns the String "NO_FILL", while map(7) returns the Integer 7, so a caller
        // must not cast the result to String.
        String name = NAMES.get(code);
        return name != null ? name : code;
    }

    public static String describe(int code) {
        String name = NAMES.get(code);
        // The result is always a String and keeps the number: 204 gives "NO_FILL (204)", and 7
        // gives "7".
        return name != null ? name + " (" + code + ")" : String.valueOf(code);
    }
}
