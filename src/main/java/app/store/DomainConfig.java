/*
 * Holds named server-URL entries with a current selection, plus de-duplicated lists of game static
 * URLs, game server URLs and game server IPs drawn from those entries and from SdkSettings.
 * setDomains fills the URL lists, and getCurrentDomain resolves the selected entry and remembers
 * it. toJson and the JSON constructor save and restore the state, and a saved IP list takes
 * priority over the setting.
 */
package app.store;

import android.text.TextUtils;

import app.settings.SdkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainConfig {
    private String id;
    private String currentId;
    private String url;
    private List gameStaticUrls;
    private List gameServerUrls;
    private List gameServerIps;
    /**
     * Entry id to ServerUrls; null until setDomains runs, which the JSON constructor does only
     * when a non-empty domains object is present.
     */
    private Map domains;

    public DomainConfig(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Requires hasDomains() to be true: a null map throws NullPointerException and an empty one
     * makes list.get(0) throw. Example: currentId "b", with only keys a and c present, falls back
     * to a, which is then stored as currentId so later calls find it directly.
     */
    public ServerUrls getCurrentDomain() {
        String key;
        // An empty currentId, such as the "" that optString gives for a missing key, selects the
        // default id.
        if (TextUtils.isEmpty(this.currentId)) {
            key = this.id;
        } else {
            key = this.currentId;
        }

        ServerUrls serverUrls = (ServerUrls)this.domains.get(key);
        if (serverUrls == null) {
            List list = new ArrayList(this.domains.keySet());
            key = (String)list.get(0);
            serverUrls = (ServerUrls)this.domains.get(key);
        }

        this.currentId = key;
        return serverUrls;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setDomains(Map domains) {
        this.domains = domains;
        // A null or empty map leaves the URL lists as they were, which is null before the first
        // non-empty call.
        if (domains != null && !domains.isEmpty()) {
            this.gameStaticUrls = new ArrayList();
            this.gameServerUrls = new ArrayList();
            Iterator iterator = domains.values().iterator();

            while(iterator.hasNext()) {
                ServerUrls item = (ServerUrls)iterator.next();
                String gameStaticUrl = item.getGameStaticUrl();
                // contains keeps each URL once, in the iteration order of the map's values.
                if (!TextUtils.isEmpty(gameStaticUrl) && !this.gameStaticUrls.contains(gameStaticUrl)) {
                    this.gameStaticUrls.add(gameStaticUrl);
                }

                String gameServerUrl = item.getGameServerUrl();
                if (!TextUtils.isEmpty(gameServerUrl) && !this.gameServerUrls.contains(gameServerUrl)) {
                    this.gameServerUrls.add(gameServerUrl);
                }
            }
        }

        // A non-empty game-server IP setting replaces gameServerIps. Parts are split on commas without
        // trimming, so "x, y" yields "x" and " y".
        String settingIps = SdkSettings.getInstance().getGameServerIp();
        if (!TextUtils.isEmpty(settingIps)) {
            this.gameServerIps = new ArrayList(Arrays.asList(settingIps.split(",")));
        }

    }

    public Map getDomains() {
        return this.domains;
    }

    public List getGameServerIps() {
        return this.gameServerIps;
    }

    public List getGameServerUrls() {
        return this.gameServerUrls;
    }

    public List getGameStaticUrls() {
        return this.gameStaticUrls;
    }

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean hasDomains() {
        return this.domains != null && !this.domains.isEmpty();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("url", this.url);
        json.put("currentId", this.currentId);
        // Empty domains and IP lists are left out, so reading this JSON back leaves those fields
        // null.
        if (this.domains != null && !this.domains.isEmpty()) {
            JSONObject domainsObj = new JSONObject();
            Iterator iterator = this.domains.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry item = (Map.Entry)iterator.next();
                domainsObj.put((String)item.getKey(), ((ServerUrls)item.getValue()).toJson());
            }

            json.put("domains", domainsObj);
        }

        if (this.gameServerIps != null && !this.gameServerIps.isEmpty()) {
            JSONArray ips = new JSONArray(this.gameServerIps);
            json.put("gameServerIps", ips);
        }

        return json;
    }

    public DomainConfig(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when id or url is missing, and so does ServerUrls for an
        // entry lacking one of its required fields.
        this.id = jsonObject.getString("id");
        this.url = jsonObject.getString("url");
        this.currentId = jsonObject.optString("currentId");
        JSONObject domainsObj = jsonObject.optJSONObject("domains");
        if (domainsObj != null && domainsObj.length() > 0) {
            // LinkedHashMap keeps the keys in the order JSONObject.keys returns them, which
            // decides getCurrentDomain's fallback entry.
            Map domains = new LinkedHashMap();
            Iterator keys = domainsObj.keys();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                JSONObject obj = domainsObj.getJSONObject(key);
                domains.put(key, new ServerUrls(obj));
            }

            this.setDomains(domains);
        }

        // A non-empty saved list replaces whatever setDomains took from the game-server IP setting.
        // Empty items are dropped.
        JSONArray gameServerIpsArray = jsonObject.optJSONArray("gameServerIps");
        if (gameServerIpsArray != null && gameServerIpsArray.length() > 0) {
            this.gameServerIps = new ArrayList(gameServerIpsArray.length());

            for(int i = 0; i < gameServerIpsArray.length(); ++i) {
                String ip = gameServerIpsArray.optString(i);
                if (!TextUtils.isEmpty(ip)) {
                    this.gameServerIps.add(ip);
                }
            }
        }

    }
}
