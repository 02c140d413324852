package ads.api;

/**
 * Lifecycle callback given when an ad is created; events reach the game through AdEventListener.
 */
public interface AdListener {
}
