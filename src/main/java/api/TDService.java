package api;

/**
 * The ThinkingData service the SDK holds for the game.
 */
public interface TDService {
}
