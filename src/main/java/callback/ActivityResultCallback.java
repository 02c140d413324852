package callback;

/**
 * One listener of a host's activity results: override onActivityResult and, to hear the end of
 * the host, onReset.
 */
public abstract class ActivityResultCallback extends ResultListenerRegistry {
}
