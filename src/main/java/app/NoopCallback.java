package app;

import plugin.ResultCallback;

/**
 * Implements ResultCallback with no members of its own.
 */
public class NoopCallback implements ResultCallback {
}
