/*
 * Saves go to SnapshotApi under GameSdk's current uid. When there is no uid or no network, a save
 * is parked in pendingSnapshots, and markSignedIn and onNetworkRestored both replay the queue
 * through writePendingSnapshots. Reads and rank uploads need a uid but skip the network check, and
 * rank lists need neither. Every outcome reaches the listener through deliver on the UI thread.
 */
package playgames;

import android.app.Activity;

import analytics2.AnalyticsManager;
import api.GameService;
import api.RequestListener;
import app.GameSdk;
import app.NetworkMonitor;
import app.api.ResultCallback;
import app.api2.RankApi;
import app.api2.SnapshotApi;
import app.res.AppStrings;
import app.thread.ThreadUtils;
import app.tracking.PlayerScore;
import log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved games of the Play Games player, kept on the SDK's server under the logged-in uid. A
 * save made while offline or before the player is signed in waits and is sent when the network
 * comes back or the Play Games sign-in completes. The game's leaderboards are on the same server.
 */
public class PlayGamesSnapshotProvider implements GameService {
    private final Activity activity;
    /**
     * Keyed by file name, so a newer save of the same file replaces the older data while keeping
     * its place in the replay order; all access is synchronized on the map itself.
     */
    private final Map<String, String> pendingSnapshots = new LinkedHashMap<>();

    public PlayGamesSnapshotProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void markSignedIn() {
        writePendingSnapshots();
    }

    public void onNetworkRestored() {
        writePendingSnapshots();
    }

    @Override
    public void writeSnapshot(final String fileName, final String data, final RequestListener listener) {
        String uid = GameSdk.getInstance().getCurrentUid();
        if (uid == null || !NetworkMonitor.getInstance().isConnected()) {
            synchronized (pendingSnapshots) {
                pendingSnapshots.put(fileName, data);
            }
            // When both are missing the uid case wins: code -1 with not_logged_in, otherwise -3
            // with network_unavailable. The data is still queued, so this failure does not lose
            // the save.
            int messageId = uid == null ? AppStrings.not_logged_in : AppStrings.network_unavailable;
            deliver(listener, false, uid == null ? -1 : -3, activity.getString(messageId));
            return;
        }
        synchronized (pendingSnapshots) {
            // This write supersedes any queued copy of the same file, which would otherwise be
            // replayed later over it.
            pendingSnapshots.remove(fileName);
        }
        SnapshotApi.writeSnapshot(uid, fileName, data, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                deliver(listener, true, 0, null);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.error("SFSDK", "Write snapshot " + fileName + " failed. code:" + code + "; message:" + message);
                synchronized (pendingSnapshots) {
                    // A newer save queued while this request was in flight is kept, not
                    // overwritten with this older data.
                    if (!pendingSnapshots.containsKey(fileName)) {
                        pendingSnapshots.put(fileName, data);
                    }
                }
                deliver(listener, false, code, message);
            }
        });
    }

    @Override
    public void readSnapshot(String fileName, final RequestListener listener) {
        String uid = GameSdk.getInstance().getCurrentUid();
        if (uid == null) {
            deliver(listener, false, -1, activity.getString(AppStrings.not_logged_in));
            return;
        }
        SnapshotApi.readSnapshot(uid, fileName, deliverTo(listener));
    }

    @Override
    public void uploadRank(PlayerScore score, final int groupCount, final RequestListener listener) {
        String uid = GameSdk.getInstance().getCurrentUid();
        if (uid == null) {
            deliver(listener, false, -1, activity.getString(AppStrings.not_logged_in));
            return;
        }
        // The score is copied with the logged-in uid as its userId, whatever user id the caller's
        // score held.
        PlayerScore mine = new PlayerScore.Builder().userId(uid).name(score.getName()).picture(score.getPicture())
                .rankId(score.getRankId()).extra(score.getExtra()).score(score.getScore()).build();
        RankApi.uploadRank(mine, groupCount, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Analytics receives the server's result as a PlayerScore, together with the same
                // groupCount the upload used.
                AnalyticsManager.getInstance().notifySubmitPlayerScore((PlayerScore) result, groupCount);
                deliver(listener, true, 0, result);
            }

            @Override
            public void onFailed(int code, String message) {
                deliver(listener, false, code, message);
            }
        });
    }

    @Override
    public void fetchRankList(String rankId, String groupId, int index, long timestamp, final RequestListener listener) {
        RankApi.fetchRankList(rankId, groupId, index, timestamp, deliverTo(listener));
    }

    private void writePendingSnapshots() {
        Map<String, String> pending;
        synchronized (pendingSnapshots) {
            // Without a uid nothing is sent, and the queue stays intact for the next call.
            if (pendingSnapshots.isEmpty() || GameSdk.getInstance().getCurrentUid() == null) {
                return;
            }
            // The queue is copied and cleared under the lock, then written outside it, because
            // writeSnapshot takes the same lock; an entry that still cannot be sent is queued
            // again by writeSnapshot itself.
            pending = new LinkedHashMap<>(pendingSnapshots);
            pendingSnapshots.clear();
        }
        for (Map.Entry<String, String> entry : pending.entrySet()) {
            // No listener is passed, so replayed writes report nothing to the game.
            writeSnapshot(entry.getKey(), entry.getValue(), null);
        }
    }

    /** Hands the answer on to the listener. */
    private static ResultCallback deliverTo(final RequestListener listener) {
        return new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                deliver(listener, true, 0, result);
            }

            @Override
            public void onFailed(int code, String message) {
                deliver(listener, false, code, message);
            }
        };
    }

    private static void deliver(final RequestListener listener, final boolean success, final int code, final Object value) {
        if (listener == null) {
            return;
        }
        // Listeners always run on the UI thread, whatever thread the API callback used.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(value);
                } else {
                    // On failure the value must be the message String; on success it may be any
                    // object.
                    listener.onFailed(code, (String) value);
                }
            }
        });
    }
}
