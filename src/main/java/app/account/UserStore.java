/*
 * Persists the logged-in user, its login time, queued login records and registered uids as strings
 * in ConfigReader under user.store keys. The user is stored as JSON run through TextCodec. Login
 * records are stored as comma-joined "timestamp|uid" entries, and registered accounts as
 * comma-joined uids. Reads return null when a key is empty or unreadable. Saving the user also
 * saves the login time from the server clock, which LoginManager uses to age tokens.
 */
package app.account;

import android.text.TextUtils;

import analytics2.AnalyticsManager;

import app.device.ConfigReader;
import app.device.TextCodec;
import app.settings.SdkSettings;
import app.store.TimedRecord;
import entity.User;

import log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserStore {

    private static User parseLoginUser(JSONObject object) throws JSONException {
        User user = new User();
        // uid and token are required, because getString throws when either is missing and
        // getLoginUser then returns null. The other fields fall back to empty strings or zero.
        user.setUid(object.getString("uid"));
        user.setUserName(object.optString("name"));
        user.setLoginName(object.optString("loginName"));
        user.setToken(object.getString("token"));
        user.setCountryCode(object.optString("countryCode"));
        user.setLoginTime(object.optLong("loginTime"));
        user.setExpiredTime(object.optLong("expiredTime"));
        user.setRegisterTime(object.optLong("registerTime"));
        user.setAccountType(object.optInt("accountType"));
        // A missing displayType falls back to the account type just parsed, so accountType must be
        // set first.
        user.setDisplayType(object.optInt("displayType", user.getAccountType()));
        user.setCostValue(object.optDouble("costValue", 0.0D));

        return user;
    }

    public static void clearLoginRecords() {
        ConfigReader.remove("user.store.login_records");
    }

    public static void addLoginRecord(String uid) {
        TimedRecord timedRecord = new TimedRecord();
        timedRecord.setLabel(uid);
        // Stamped with device time in milliseconds, unlike saveLoginTime, which uses the server
        // clock.
        timedRecord.setTimestamp(System.currentTimeMillis());
        saveLoginRecords(Collections.singletonList(timedRecord));
    }

    /**
     * 保留多个登陆账号
     */
    public static void saveLoginRecords(List records) {
        List existing = getLoginRecords();
        if (existing == null) {
            existing = new ArrayList<>();
        }

        // New records are appended to the stored ones rather than replacing them, so a record
        // passed twice is stored twice. Every element must be a TimedRecord.
        existing.addAll(records);
        List<String> entries = new ArrayList(existing.size());
        for (Object obj : existing) {
            TimedRecord timedRecord = (TimedRecord) obj;
            // Each record becomes "timestamp|uid", for example "123|abc", and the entries are
            // joined with commas. getLoginRecords splits on the same two characters.
            entries.add(timedRecord.getTimestamp() + "|" + timedRecord.getLabel());
        }

        ConfigReader.putString("user.store.login_records", TextUtils.join(",", entries));
    }

    public static boolean saveLoginUser(User user) {
        try {
            JSONObject object = toJson(user);
            ConfigReader.putString("user.store.user", TextCodec.encode(object == null ? "" : object.toString()));
            // The login time is written only after the user is stored. An exception skips it and
            // returns false.
            saveLoginTime();
            return true;
        } catch (Exception e) {
            String desc = "UserStore:saveLoginUser failed with exception:" + e.getMessage();
            Logger.exception("SFSDK", desc, e);
            e.printStackTrace();
            AnalyticsManager.getInstance().notifySdkInternalError(desc);
            return false;
        }
    }

    private static JSONObject toJson(User user) {
        try {
            JSONObject object = new JSONObject();
            // putOpt leaves out null values, and parseLoginUser reads the missing optional keys
            // back as their defaults.
            object.putOpt("uid", user.getUid());
            object.putOpt("name", user.getUserName());
            object.putOpt("loginName", user.getLoginName());
            object.putOpt("token", user.getToken());
            object.putOpt("countryCode", user.getCountryCode());
            object.putOpt("loginTime", user.getLoginTime());
            object.putOpt("expiredTime", user.getExpiredTime());
            object.putOpt("registerTime", user.getRegisterTime());
            object.putOpt("accountType", user.getAccountType());
            object.putOpt("displayType", user.getDisplayType());
            object.putOpt("costValue", user.getCostValue());
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearLoginUser() {
        ConfigReader.remove("user.store.user");
        // The login time is removed together with the user, so getLoginTime then returns 0.
        ConfigReader.remove("user.store.login_time");
    }

    public static void addRegisteredAccount(String uid) {
        List registeredAccounts = getRegisteredAccounts();
        List<String> accounts;
        if (registeredAccounts != null && !registeredAccounts.isEmpty()) {
            // The list is copied because getRegisteredAccounts returns a fixed-size Arrays.asList
            // view, which rejects add.
            accounts = new ArrayList<>(registeredAccounts);
        } else {
            accounts = new ArrayList<>();
        }

        // Duplicates are skipped, so each uid is stored at most once.
        if (!accounts.contains(uid)) {
            accounts.add(uid);
        }

        ConfigReader.putString("user.store.register_account", TextUtils.join(",", accounts));
    }

    public static List getLoginRecords() {
        String recordsStr = ConfigReader.getString("user.store.login_records");
        if (TextUtils.isEmpty(recordsStr)) {
            // Returns null, not an empty list, when nothing is stored. saveLoginRecords starts a
            // new list in that case.
            return null;
        } else {
            String[] split = recordsStr.split(",");
            List<TimedRecord> records = new ArrayList<>();

            for (String entry : split) {
                String[] parts = entry.split("\\|");
                // Entries without exactly one "|" are skipped. An entry whose timestamp is not a
                // number is dropped after its stack trace is printed.
                if (parts.length == 2) {
                    try {
                        TimedRecord record = new TimedRecord();
                        record.setLabel(parts[1]);
                        record.setTimestamp(Long.parseLong(parts[0]));
                        records.add(record);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            return records;
        }
    }

    public static long getLoginTime() {
        // Returns 0 when the time was never saved or was removed by clearLoginUser.
        return ConfigReader.getLong("user.store.login_time", 0L);
    }

    public static User getLoginUser() {
        try {
            String user = ConfigReader.getString("user.store.user");
            if (TextUtils.isEmpty(user)) {
                return null;
            } else {
                // Any failure while decoding or parsing, including a missing uid or token, returns
                // null and reports an SDK internal error to analytics.
                String decoded = TextCodec.decode(user);
                JSONObject object = new JSONObject(decoded);
                return parseLoginUser(object);
            }
        } catch (Exception e) {
            String desc = "UserStore:getLoginUser failed with exception:" + e.getMessage();
            Logger.exception("SFSDK", desc, e);
            e.printStackTrace();
            AnalyticsManager.getInstance().notifySdkInternalError(desc);
            return null;
        }
    }

    public static List getRegisteredAccounts() {
        String accounts = ConfigReader.getString("user.store.register_account");
        if (TextUtils.isEmpty(accounts)) {
            return null;
        } else {
            String[] split = accounts.split(",");
            // A fixed-size list backed by the split array, so callers must copy it before adding.
            return Arrays.asList(split);
        }
    }

    public static void saveLoginTime() {
        // Uses server time, the same clock that isTokenValid and isNewUser compare against.
        long currentTime = SdkSettings.getInstance().getServerTimeSync().currentTime();
        ConfigReader.putLong("user.store.login_time", currentTime);
    }
}
