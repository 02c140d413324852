package api;

import android.app.Activity;

/**
 * Saved games of the logged-in player for the game's activity: named snapshots of string data.
 */
public interface GameService {

    Activity getActivity();

    /**
     * Saves data under fileName; the listener hears null on success.
     */
    void writeSnapshot(String fileName, String data, RequestListener listener);

    /**
     * Reads the data saved under fileName ("" when none); the listener hears the String.
     */
    void readSnapshot(String fileName, RequestListener listener);
}
