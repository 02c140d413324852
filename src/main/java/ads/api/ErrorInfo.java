package ads.api;

/**
 * An ad load or display error.
 */
public interface ErrorInfo {

    String getMessage();
}
