package service;

/**
 * Where a RemoteService request goes: its URL, or its alternate URL when that one is chosen.
 */
public interface ServiceRequest {

    String getUrl();

    String getAlternateUrl();

    boolean useAlternateUrl();
}
