/*
 * Logs under a caller's tag through android.util.Log. Info, warn and error always write, while
 * debug writes only while debugEnabled is set, either by init from the app's debuggable flag or by
 * setDebug. The many short-named statics all lead into debug, info, warn or the two error forms,
 * and the instance methods use the fixed SFSDK tag.
 */
package log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's one logger: static tag-and-message forms for every part, and an instance form for the parts that log
 * without a tag. Debug lines are written only while debug mode is on.
 */
public final class Logger {

    private static final String TAG = "SFSDK";
    private static final Logger INSTANCE = new Logger();
    /** Debug mode; read directly by callers that build costly debug text. */
    public static volatile boolean debugEnabled;

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        // A null context or null application info leaves debug mode as it was; otherwise a
        // debuggable build turns it on and a non-debuggable build turns it off.
        if (context != null && context.getApplicationInfo() != null) {
            debugEnabled = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static void release() {
        debugEnabled = false;
    }

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    private static String format(String message, Object... args) {
        // With no args the message is returned untouched, so a literal percent sign in a plain
        // message is never read as a format pattern.
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    public static void debug(String tag, String message) {
        // Unlike the other levels, debug takes no args and does no formatting.
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message, Object... args) {
        Log.i(tag, String.valueOf(format(message, args)));
    }

    public static void warn(String tag, String message, Object... args) {
        Log.w(tag, String.valueOf(format(message, args)));
    }

    public static void error(String tag, String message, Object... args) {
        Log.e(tag, String.valueOf(format(message, args)));
    }

    /**
     * A call error(tag, msg, someThrowable) picks this overload over the varargs one, so the
     * throwable's stack trace is logged rather than passed to String.format.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        info(tag, message);
    }

    public static void i(String tag, String message, Object... args) {
        info(tag, message, args);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public void debug(String message) {
        debug(TAG, message);
    }

    public void error(String message) {
        error(TAG, message);
    }
}
