/*
 * Parses the game's remote configuration JSON into typed fields and can write them back out as
 * JSON. The constructor reads each flag and URL, splits the comma lists into string lists, builds
 * an optional VersionInfo, and fills a CommunityLinks holder with per-locale links from the
 * "community" object plus one plain link per network from the communityXxx keys.
 * CommunityLinks.getLink later picks a link for the device locale, falling back through
 * same-language, "default" and plain links. toJson writes values back under the keys the
 * constructor reads. channelId is neither read nor written there and is set only through its
 * setter.
 */
package app.remoteconfig;

import android.text.TextUtils;

import app.account.AppInfo;

import app.device.LocaleUtils;

import app.sdk.SdkInitializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏远程配置类
 */
public class RemoteConfig {
    /**
     * Not taken from the config JSON; only setChannelId sets it, and toJson leaves it out.
     */
    private int channelId;
    private String googleProductId;
    private int loginMode;
    private int loginState;
    private int visitorMode;
    private int emailLoginState;
    private int socialLoginState;
    /**
     * Comes from splitting "socialLoginTypes" on commas, e.g. "google,facebook" gives [google,
     * facebook]; stays null when the string is empty.
     */
    private List socialLoginTypes;
    /**
     * Built the same way as socialLoginTypes, but from the optional "socialBindTypes" key; null
     * when that key is absent or empty.
     */
    private List socialBindTypes;
    private int payState;
    private int protocolState;
    private String userProtocolUrl;
    private String privacyProtocolUrl;
    private String customerServiceBaseUrl;
    private String customerServiceJumpUrl;
    private String communityLine;
    private String communityDiscord;
    private String communityFacebook;
    private String communityIns;
    private String communityTwitter;
    private String ipAddress;
    private String googleWebClientId;
    private double googleStoreScore;
    private int shushuState;
    private int reportAd;
    private String reportAdUrl;
    /**
     * Null unless the config has a "version" object.
     */
    private VersionInfo versionInfo;
    private String sfDisabledEvents;
    /**
     * Created eagerly, so getCommunityLinks never returns null, even when no links are configured.
     */
    private CommunityLinks communityLinks = new CommunityLinks();
    /**
     * Kept as the raw JSON object; null when the key is absent or its value is not an object.
     */
    private JSONObject gameFunctionSwitch;

    /**
     * Keys read with getInt or getString (loginState, visitorMode, emailLoginState,
     * socialLoginState, socialLoginTypes, payState) must be present and convertible, or a
     * JSONException escapes the constructor; keys read with opt default to 0, 0.0 or an empty
     * string when missing.
     */
    public RemoteConfig(JSONObject config) throws JSONException {
        loginMode = config.optInt("loginMode");
        loginState = config.getInt("loginState");
        visitorMode = config.getInt("visitorMode");
        emailLoginState = config.getInt("emailLoginState");
        socialLoginState = config.getInt("socialLoginState");
        String sSocialLoginTypes = config.getString("socialLoginTypes");
        // An empty value leaves the list null rather than empty, and toJson then omits the key.
        if (!TextUtils.isEmpty(sSocialLoginTypes)) {
            // Arrays.asList returns a fixed-size list, so adding to or removing from it later
            // throws UnsupportedOperationException.
            this.socialLoginTypes = Arrays.asList(sSocialLoginTypes.split(","));
        }
        String sSocialBindTypes = config.optString("socialBindTypes");
        if (!TextUtils.isEmpty(sSocialBindTypes)) {
            this.socialBindTypes = Arrays.asList(sSocialBindTypes.split(","));
        }
        payState = config.getInt("payState");
        protocolState = config.optInt("protocolState");

        userProtocolUrl = config.optString("userProtocolUrl");
        privacyProtocolUrl = config.optString("privacyProtocolUrl");
        customerServiceBaseUrl = config.optString("customerServiceBaseUrl");
        customerServiceJumpUrl = config.optString("customerServiceJumpUrl");
        communityLine = config.optString("communityLINE");
        communityDiscord = config.optString("communityDiscord");
        communityFacebook = config.optString("communityFacebook");
        communityIns = config.optString("communityINS");
        communityTwitter = config.optString("communityTwitter");
        ipAddress = config.optString("ipAddress");
        googleProductId = config.optString("googleProductID");
        googleWebClientId = config.optString("googleWebClientId");
        // Falls back to 0 when the key is missing or its value is not numeric.
        googleStoreScore = config.optDouble("googleStoreScore", 0);
        shushuState = config.optInt("shushuState", 0);
        reportAd = config.optInt("reportAd", 0);
        reportAdUrl = config.optString("reportAdUrl");

        sfDisabledEvents = config.optString("sfDisabledEvents");

        // When "version" is present, all four of its fields are required; a missing one throws
        // from the constructor.
        if (config.has("version")) {
            JSONObject version = config.getJSONObject("version");
            versionInfo = new VersionInfo();
            VersionInfo.setVersionCode(versionInfo, version.getInt("versionCode"));
            VersionInfo.setVersionName(versionInfo, version.getString("versionName"));
            VersionInfo.setUrl(versionInfo, version.getString("url"));
            VersionInfo.setForceUpdate(versionInfo, version.getInt("forceUpdate"));
        }

        // Expected shape is social type to an object of locale key to link, e.g. {"discord":
        // {"en-US": "...", "default": "..."}}. Entries whose value is not an object or is empty
        // are skipped, and empty link strings are dropped before the map is stored.
        if (config.has("community")) {
            final JSONObject communityObj = config.getJSONObject("community");
            for (Iterator<String> keys = communityObj.keys(); keys.hasNext(); ) {
                String socialType = keys.next();
                JSONObject socialNode = communityObj.optJSONObject(socialType);
                if (null == socialNode || socialNode.length() <= 0)
                    continue;

                // A fresh map per social type, so each type's links are stored independently of
                // the others.
                final Map<String, String> links = new HashMap<>();
                for (Iterator<String> ks = socialNode.keys(); ks.hasNext(); ) {
                    String localeKey = ks.next();
                    String linkStr = socialNode.optString(localeKey);
                    if (!TextUtils.isEmpty(linkStr)) {
                        links.put(localeKey, linkStr);
                    }
                }
                // putLocalizedLinks ignores the map if every link in it was empty, so a social
                // type only appears when it has at least one link.
                communityLinks.putLocalizedLinks(socialType, links);
            }
        }

        // Flat links are registered under lowercase network names, and the communityINS value is
        // stored under "instagram". getLink consults them only when no localized link is found,
        // and putSimpleLink skips empty values.
        communityLinks.putSimpleLink("line", communityLine);
        communityLinks.putSimpleLink("discord", communityDiscord);
        communityLinks.putSimpleLink("facebook", communityFacebook);
        communityLinks.putSimpleLink("instagram", communityIns);
        communityLinks.putSimpleLink("twitter", communityTwitter);

        if (config.has("gameFunctionSwitch")) {
            gameFunctionSwitch = config.optJSONObject("gameFunctionSwitch");
        }
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public CommunityLinks getCommunityLinks() {
        return communityLinks;
    }

    public String getCustomerServiceBaseUrl() {
        return customerServiceBaseUrl;
    }

    public String getCustomerServiceJumpUrl() {
        return customerServiceJumpUrl;
    }

    public int getEmailLoginState() {
        return emailLoginState;
    }

    public double getGoogleStoreScore() {
        return googleStoreScore;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getLoginState() {
        return loginState;
    }

    public int getPayState() {
        return payState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public int getProtocolState() {
        return protocolState;
    }

    public int getReportAd() {
        return reportAd;
    }

    public String getSfDisabledEvents() {
        return sfDisabledEvents;
    }

    public int getShushuState() {
        return shushuState;
    }

    public int getSocialLoginState() {
        return socialLoginState;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public int getVisitorMode() {
        return visitorMode;
    }

    /**
     * Writes the parsed values back under the same keys the constructor reads, e.g. communityLine
     * goes to "communityLINE". Strings parsed with optString are at least empty and so are always
     * written. Only the lists, versionInfo, community and gameFunctionSwitch can be absent from
     * the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("loginMode", loginMode);
        obj.putOpt("loginState", loginState);
        obj.putOpt("visitorMode", visitorMode);
        obj.putOpt("emailLoginState", emailLoginState);
        obj.putOpt("socialLoginState", socialLoginState);
        // Lists are joined back into a comma string, reversing the split done in the constructor.
        if (socialLoginTypes != null) {
            obj.putOpt("socialLoginTypes", TextUtils.join(",", socialLoginTypes));
        }
        if (socialBindTypes != null) {
            obj.putOpt("socialBindTypes", TextUtils.join(",", socialBindTypes));
        }
        obj.putOpt("payState", payState);
        obj.putOpt("protocolState", protocolState);
        obj.putOpt("userProtocolUrl", userProtocolUrl);
        obj.putOpt("privacyProtocolUrl", privacyProtocolUrl);
        obj.putOpt("customerServiceBaseUrl", customerServiceBaseUrl);
        obj.putOpt("customerServiceJumpUrl", customerServiceJumpUrl);
        obj.putOpt("communityLINE", communityLine);
        obj.putOpt("communityDiscord", communityDiscord);
        obj.putOpt("communityFacebook", communityFacebook);
        obj.putOpt("communityINS", communityIns);
        obj.putOpt("communityTwitter", communityTwitter);
        obj.putOpt("ipAddress", ipAddress);
        obj.putOpt("googleProductID", googleProductId);
        obj.putOpt("googleWebClientId", googleWebClientId);
        obj.putOpt("googleStoreScore", googleStoreScore);
        obj.putOpt("shushuState", shushuState);
        obj.putOpt("reportAd", reportAd);
        obj.putOpt("reportAdUrl", reportAdUrl);
        obj.putOpt("sfDisabledEvents", sfDisabledEvents);
        if (versionInfo != null) {
            JSONObject version = new JSONObject();
            version.putOpt("versionCode", VersionInfo.getVersionCode(versionInfo));
            version.putOpt("versionName", VersionInfo.getVersionName(versionInfo));
            version.putOpt("url", VersionInfo.getUrl(versionInfo));
            version.putOpt("forceUpdate", VersionInfo.getForceUpdate(versionInfo));
            obj.putOpt("version", version);
        }

        // Only the localized links are rebuilt into "community". The flat links come back through
        // the communityXxx keys above, and social types whose maps are empty are left out.
        if (communityLinks != null && communityLinks.getLocalizedLinks() != null && !communityLinks.getLocalizedLinks().isEmpty()) {
            JSONObject community = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) communityLinks.getLocalizedLinks().entrySet()) {
                String key = (String) entry.getKey();
                Map value = (Map) entry.getValue();
                if (value != null && !value.isEmpty()) {
                    JSONObject item = new JSONObject();
                    for (Map.Entry e : (Set<Map.Entry>) value.entrySet()) {
                        item.putOpt((String) e.getKey(), e.getValue());
                    }
                    community.putOpt(key, item);
                }
            }
            obj.putOpt("community", community);
        }

        if (gameFunctionSwitch != null) {
            obj.putOpt("gameFunctionSwitch", gameFunctionSwitch);
        }

        return obj;
    }

    /**
     * Holds the version block parsed from the config. RemoteConfig fills and reads it through the
     * package-level static accessors that take the instance, while code outside the package gets
     * only the public read-only getters.
     */
    public static final class VersionInfo {
        private int versionCode;
        private String versionName;
        private String url;
        private int forceUpdate;

        static int getVersionCode(VersionInfo self) {
            return self.versionCode;
        }

        static String getVersionName(VersionInfo self) {
            return self.versionName;
        }

        static String getUrl(VersionInfo self) {
            return self.url;
        }

        static int getForceUpdate(VersionInfo self) {
            return self.forceUpdate;
        }

        static void setVersionCode(VersionInfo self, int versionCode) {
            self.versionCode = versionCode;
        }

        static void setVersionName(VersionInfo self, String versionName) {
            self.versionName = versionName;
        }

        static void setUrl(VersionInfo self, String url) {
            self.url = url;
        }

        static void setForceUpdate(VersionInfo self, int forceUpdate) {
            self.forceUpdate = forceUpdate;
        }

        public String getUrl() {
            return url;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        /**
         * Only the value 1 means forced; 0 or any other number, e.g. 2, reads as not forced.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }
    }

    /**
     * Stores community links per social type in two maps: localizedLinks maps a type to locale
     * keys and their links, and simpleLinks maps a type to a single link. Both maps are created
     * only on the first non-empty put, so either can be null.
     */
    public static final class CommunityLinks {
        private HashMap localizedLinks;
        private HashMap simpleLinks;

        /**
         * Resolves a link for the current app locale in this order: the exact language-country
         * key, then a key starting with the language, then "default", then the simple link. A
         * facebook result is finally passed through AppInfo.getFacebookLink, and null comes back
         * when nothing matches.
         */
        public String getLink(String socialType) {
            String link = null;
            if (null != localizedLinks && !localizedLinks.isEmpty()) {
                Map links = (Map) localizedLinks.get(socialType);
                if (null != links && !links.isEmpty()) {
                    Locale locale = LocaleUtils.getCurrentLocale(SdkInitializer.getApplication());
                    String language = locale.getLanguage();
                    String country = locale.getCountry();
                    String key = null;
                    // Keys are built as the language alone or as language and country joined with
                    // a hyphen, e.g. locale en_GB gives "en-GB", so a config keyed "en_GB" would
                    // not match here.
                    if (TextUtils.isEmpty(country)) {
                        key = language;
                    } else {
                        key = language + '-' +country;
                    }

                    link = (String) links.get(key);
                    if (TextUtils.isEmpty(link)) {
                        // fall back to the first entry for the same language
                        for (Iterator<Map.Entry<String, String>> it = links.entrySet().iterator();it.hasNext(); ) {
                            String entryKey = it.next().getKey();
                            if (entryKey != null && entryKey.startsWith(language)) {
                                link = (String) links.get(entryKey);
                                break;
                            }
                        }
                    }

                    // A "default" entry is used only after both locale lookups fail.
                    if (TextUtils.isEmpty(link)) {
                        link = (String) links.get("default");
                    }
                }
            }

            // Simple links are consulted only when the localized maps yield nothing for this type,
            // including when the type has no localized map at all.
            if (TextUtils.isEmpty(link) && null != simpleLinks && !simpleLinks.isEmpty()) {
                link = (String) simpleLinks.get(socialType);
            }

            // Matched case-insensitively, so "Facebook" is transformed too; an empty link is not
            // passed on.
            if (!TextUtils.isEmpty(link) && "facebook".equalsIgnoreCase(socialType)) {
                link = AppInfo.getFacebookLink(SdkInitializer.getApplication(), link);
            }

            return link;
        }

        /**
         * Returns the live map, or null when no localized link was ever stored.
         */
        public HashMap getLocalizedLinks() {
            return localizedLinks;
        }

        public void putSimpleLink(String socialType, String link) {
            // Empty links are ignored, so a stored simple link is never empty.
            if (TextUtils.isEmpty(link)) {
                return;
            }
            if (simpleLinks == null) {
                simpleLinks = new HashMap();
            }
            simpleLinks.put(socialType, link);
        }

        /**
         * The map is stored by reference, not copied, and replaces any earlier map for the same
         * social type; null or empty maps are ignored.
         */
        public void putLocalizedLinks(String socialType, Map links) {
            if (null == links || links.isEmpty()) {
                return;
            }

            if (null == localizedLinks) {
                localizedLinks = new HashMap();
            }
            localizedLinks.put(socialType, links);
        }
    }
}
