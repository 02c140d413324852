package ads.api;

/**
 * Result of a consent flow that did not complete with a shown form: a code and a message.
 */
public interface CmpErrorInfo {

    int getCode();

    String getMessage();
}
