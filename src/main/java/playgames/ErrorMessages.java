/*
 * Maps a Google status code to a fixed English text, and answers whether a code is the cancelled
 * case or the developer-error case; only those two codes have named constants.
 */
package playgames;

/**
 * Texts for the status codes of Google Sign-In and Play Games errors (ApiException codes).
 */
public class ErrorMessages {
    private static final int DEVELOPER_ERROR = 10;
    private static final int SIGN_IN_CANCELLED = 12501;

    public static String getErrorMessage(int statusCode) {
        switch (statusCode) {
            case 4:
                return "Sign in required";
            case 7:
                return "Network error";
            case 8:
                return "Internal error";
            case DEVELOPER_ERROR:
                return "Developer error: check the app's signing and client id";
            case 13:
                return "Error";
            case 14:
                return "Interrupted";
            case 15:
                return "Timeout";
            case 16:
                return "Canceled";
            case 12500:
                return "Sign in failed";
            case SIGN_IN_CANCELLED:
                return "Sign in cancelled";
            case 12502:
                return "Sign in currently in progress";
            // Any other code, for example 99, gives "Unknown status code: 99", so the method never
            // returns null.
            default:
                return "Unknown status code: " + statusCode;
        }
    }

    /**
     * Lets a caller tell a user cancel (12501) apart from a real failure before showing the text.
     */
    public static boolean isSignInCancelled(int statusCode) {
        return statusCode == SIGN_IN_CANCELLED;
    }

    public static boolean isDeveloperError(int statusCode) {
        return statusCode == DEVELOPER_ERROR;
    }
}
