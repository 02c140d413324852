package app;

import plugin.SdkListener;

/**
 * Implements SdkListener with no members of its own.
 */
public class NoopListener implements SdkListener {
}
