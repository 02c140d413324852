package api;

import android.app.Activity;

import app.tracking.PlayerScore;

/**
 * Saved games of the logged-in player for the game's activity (named snapshots of string data) and
 * the game's leaderboards.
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

    /**
     * Posts the score on its board (rankId) for the logged-in player; the listener hears the
     * player's PlayerScore entry with its rank.
     */
    void uploadRank(PlayerScore score, int groupCount, RequestListener listener);

    /**
     * Reads the board up to index; the listener hears the List of PlayerScore entries.
     */
    void fetchRankList(String rankId, String groupId, int index, long timestamp, RequestListener listener);
}
