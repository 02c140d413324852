package api;

/**
 * The Firebase services the SDK holds for the game.
 */
public interface FirebaseService {
}
