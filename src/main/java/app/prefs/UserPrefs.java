/*
 * Keeps per-app-key user settings in a separate preferences file for each key, and creates a
 * persistent identify ID on demand.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class UserPrefs {

    private final PrefsStore prefs;

    public UserPrefs(Context context, String appKey) {
        prefs = new PrefsStore(context, appKey);
    }

    public void setAccountId(String accountId) {
        prefs.putString("account_id", accountId);
    }

    public void setIdentifyId(String identifyId) {
        prefs.putString("identify_id", identifyId);
    }

    public String getIdentifyId() {
        // The first read, or a read that finds an empty value, creates a random UUID and stores
        // it, so later reads return the same ID.
        String id = prefs.getString("identify_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            setIdentifyId(id);
        }
        return id;
    }

    public String getAccountId() {
        return prefs.getString("account_id");
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enable_flag", true);
    }

    public boolean isOptOut() {
        return prefs.getBoolean("opt_out", false);
    }

    public boolean isPausePost() {
        return prefs.getBoolean("pause_post", false);
    }
}
