package api;

/**
 * The SDK's own screens for the game.
 */
public interface UIService {
}
