/*
 * Uploads a player's score and reads leaderboard pages from the backend. Both calls send a
 * SignedRequest and map JSON objects into PlayerScore through fromJson, which delegates to
 * parseRank. uploadRank returns the single entry in "data", while fetchRankList builds a list from
 * the "data" array. A missing "data" value fails with code -2.
 */
package app.api2;

import android.text.TextUtils;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;

import app.settings.SdkSettings;

import app.tracking.PlayerScore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankApi {
    /**
     * Package-private wrapper around parseRank, visible to the other classes in app.api2.
     */
    static PlayerScore fromJson(JSONObject json) {
        return parseRank(json);
    }

    private static PlayerScore parseRank(JSONObject json) {
        // optString and optLong supply "" and 0 for absent keys, so every field gets a value even
        // on a sparse object; the user id is read from the key "userID".
        return new PlayerScore.Builder()
                .userId(json.optString("userID"))
                .name(json.optString("name"))
                .picture(json.optString("picture"))
                .rankId(json.optString("rankId"))
                .groupId(json.optString("groupId"))
                .extra(json.optString("extra"))
                .rank(json.optLong("rank"))
                .score(json.optLong("score"))
                .lastScore(json.optLong("lastScore"))
                .build();
    }

    public static void uploadRank(PlayerScore score, int groupCount, final ResultCallback callback) {
        // Numbers are sent as decimal strings, e.g. score 1500 and groupCount 3 become "1500" and
        // "3".
        SignedRequest request = new SignedRequest.Builder("/user/uploadRank")
                .addParam("uid", score.getUid())
                .addParam("name", score.getName())
                .addParam("picture", score.getPicture())
                .addParam("rankId", score.getRankId())
                .addParam("extra", score.getExtra())
                .addParam("score", String.valueOf(score.getScore()))
                .addParam("groupCount", String.valueOf(groupCount))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject json = response.optJSONObject("data");
                if (json == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                PlayerScore item = fromJson(json);
                callback.onSuccess(item);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    public static void fetchRankList(String rankId, String groupId, final int index, long timestamp, final ResultCallback callback) {
        // TextUtils.isEmpty is true for null as well as "", so a null rankId or groupId is sent as
        // an empty string rather than left out. The page position goes under the key "end".
        SignedRequest request = new SignedRequest.Builder("/userrank/rank.json", 2)
                .addParam("appID", SdkSettings.getInstance().getAppId())
                .addParam("rankId", TextUtils.isEmpty(rankId) ? "" : rankId)
                .addParam("groupId", TextUtils.isEmpty(groupId) ? "" : groupId)
                .addParam("end", String.valueOf(index))
                .addParam("t", String.valueOf(timestamp))
                .build();
        request.get(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray array = response.optJSONArray("data");
                if (array == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                // An empty array succeeds with an empty list. Elements that are not JSON objects
                // are skipped, so the list can be shorter than the array, e.g. [obj, 5, obj] gives
                // two entries.
                List<PlayerScore> rankList = new ArrayList<>(array.length());
                for (int j = 0; j < array.length(); ++j) {
                    JSONObject json = array.optJSONObject(j);
                    if (json == null)
                        continue;

                    PlayerScore item = fromJson(json);
                    rankList.add(item);
                }
                callback.onSuccess(rankList);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
