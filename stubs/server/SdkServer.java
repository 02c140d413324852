/*
 * Stand-in for the SDK's own server, which this project can't have. A small HTTP server on
 * 127.0.0.1 for tests and the example: it answers every endpoint the SDK calls with the envelope
 * {code,msg,serverTime,data} and keeps users, roles, orders and the rest in memory, so its answers
 * follow the requests. The port comes from the system property "sdk.server.port" (default 18080);
 * the sdk_config resource points the SDK at that port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    public static final String PORT_PROPERTY = "sdk.server.port";
    /** The app the server knows; the same values as sdkAppId / sdkAppKey in sdk_config. */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "local-app-key";
    public static final String DOMAIN_PATH = "/domain/config";

    private final int port = Integer.getInteger(PORT_PROPERTY, 18080);
    private HttpServer server;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** "accountType:accountID" -> uid. */
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, List<JSONObject>> bindings = new HashMap<>();
    private final Map<String, JSONObject> roles = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> snapshots = new HashMap<>();
    private final Map<String, List<JSONObject>> ranks = new HashMap<>();
    private final Map<String, JSONObject> replies = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final List<String> products = new ArrayList<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    private final List<Object> logs = new ArrayList<>();
    private static final List<String> SENSITIVE_WORDS = List.of("badword");
    /** Console settings of the app that override the init config's defaults. */
    private final Map<String, Object> settings = new HashMap<>();
    /** Restricted uids; deletion refusals: uid -> reason code (1018-1020). */
    private final List<String> blocked = new ArrayList<>();
    private final Map<String, Integer> deletionRefusals = new HashMap<>();
    private int nextUid = 10000001;
    private int nextOrder = 1;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ---- for tests and the example: what a real server's operators or other services would do ----

    public synchronized String getEmailCode(String email) {
        return emailCodes.get(email);
    }

    public synchronized void addProduct(String productId) {
        products.add(productId);
    }

    /** Marks a completed order as refunded by the store. */
    public synchronized void refundOrder(String orderId) throws JSONException {
        orders.get(orderId).put("status", "refunded");
    }

    /** Customer service answers the user's latest feedback. */
    public synchronized void replyToFeedback(String uid, String content) throws JSONException {
        JSONObject reply = new JSONObject().put("id", String.valueOf(replies.size() + 1)).put("content", content)
                .put("questionId", String.valueOf(reviews.size()));
        replies.put(uid, reply);
    }

    public synchronized JSONObject getRole(String uid, String serverId, String roleId) {
        return roles.get(uid + ":" + serverId + ":" + roleId);
    }

    public synchronized String getSnapshot(String uid, String fileName) {
        return snapshots.get(uid + ":" + fileName);
    }

    public synchronized int getLogCount() {
        return logs.size();
    }

    /** The operator changes a console setting of the app (a key of the init config, e.g. loginMode). */
    public synchronized void setSetting(String key, Object value) {
        settings.put(key, value);
    }

    /** The operator restricts an account: its logins answer 1023 with the user. */
    public synchronized void blockUser(String uid) {
        blocked.add(uid);
    }

    /** The account can't be deleted for now, for the reason code given (1018-1020); 0 allows it again. */
    public synchronized void refuseDeletion(String uid, int code) {
        deletionRefusals.put(uid, code);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                params.putAll(parseForm(readBody(exchange.getRequestBody())));
            }
            synchronized (this) {
                reply = route(path, params);
            }
        } catch (Exception e) {
            reply = envelope(1, String.valueOf(e.getMessage()), null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.optInt("code") == 404 ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, Map<String, String> p) throws JSONException {
        boolean signed = !path.contains(".json") && !path.equals(DOMAIN_PATH)
                && !(path.equals("/test/uid") && !p.containsKey("sign"));
        if (signed && !APP_ID.equals(p.get("appID"))) {
            return envelope(1, "app not found", null);
        }
        if (signed && !sign(p).equals(p.get("sign"))) {
            return envelope(1, "sign not matched", null);
        }
        if (path.equals(DOMAIN_PATH)) {
            return domainConfig();
        }
        if (path.startsWith("/init/initConfig_")) {
            return path.startsWith("/init/initConfig_" + APP_ID + "_") ? ok(initConfig()) : envelope(404, "not found", null);
        }
        switch (path) {
            case "/test/uid":
                return ok(null);
            case "/user/platformLogin":
                return login(p);
            case "/user/platformBind":
                return bind(p);
            case "/user/autoLoginreflushtoken": {
                JSONObject user = checkToken(p.get("uid"), p.get("token"));
                if (user == null) {
                    return envelope(1, "token invalid", null);
                }
                user.put("token", UUID.randomUUID().toString()).put("newAccount", 0);
                return ok(user);
            }
            case "/user/detail":
                return ok(new JSONArray(bindings.getOrDefault(p.get("uid"), new ArrayList<>())));
            case "/user/userInfo":
                return users.containsKey(p.get("uid"))
                        ? ok(new JSONObject().put("campaign", "").put("media_source", "")) : envelope(1, "user not found", null);
            case "/user/initLog":
                return ok(null);
            case "/user/uploadReview":
                reviews.add(new JSONObject(p));
                return ok(null);
            case "/user/role/upload":
                roles.put(p.get("uid") + ":" + p.get("serverID") + ":" + p.get("roleID"), new JSONObject(p));
                return ok(null);
            case "/user/emailCode":
                emailCodes.put(p.get("email"), String.format("%06d", new Random().nextInt(1000000)));
                return ok(null);
            case "/user/ifcancel": {
                JSONObject user = users.get(p.get("uid"));
                int refusal = deletionRefusals.getOrDefault(p.get("uid"), 0);
                if (user != null && refusal != 0) {
                    return envelope(refusal, "account can't be deleted now", null);
                }
                return user == null ? envelope(1, "user not found", null) : ok(cancelTimes(user));
            }
            case "/user/cancel": {
                JSONObject user = checkToken(p.get("uid"), p.get("sftoken"));
                if (user == null) {
                    return envelope(1, "token invalid", null);
                }
                if (p.get("code") == null || !p.get("code").equals(emailCodes.remove(p.get("email")))) {
                    return envelope(1, "email code invalid", null);
                }
                users.remove(user.getString("uid"));
                accounts.values().removeIf(uid -> uid.equals(p.get("uid")));
                return ok(cancelTimes(user));
            }
            case "/user/uploadRank":
                return ok(uploadRank(p));
            case "/userrank/rank.json":
                return ok(rankList(p));
            case "/sensitive/check":
                return ok(checkWord(p.get("word")));
            case "/translate/check":
                // No translation service stands behind this server: the text comes back as it is.
                return ok(new JSONObject().put("startText", p.get("startText")).put("lastText", p.get("startText"))
                        .put("targetLanguageCode", p.get("targetLanguageCode")));
            case "/server/sdkclient/log":
                JSONArray array = new JSONArray(p.get("json"));
                for (int i = 0; i < array.length(); i++) {
                    logs.add(array.get(i));
                }
                return ok(null);
            case "/snapshot/writeSnapshot":
                snapshots.put(p.get("uid") + ":" + p.get("fileName"), p.get("data"));
                return ok(null);
            case "/snapshot/readSnapshots":
                return ok(snapshots.get(p.get("uid") + ":" + p.get("fileName")));
            case "/ticket/v1/getreply.api":
                return ok(replies.get(p.get("uId")));
            default:
                return path.startsWith("/order/") ? order(path, p) : envelope(404, "not found", null);
        }
    }

    private JSONObject order(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/order/create":
            case "/order/createPlatform": {
                if (!users.containsKey(p.get("uid"))) {
                    return envelope(1, "user not found", null);
                }
                JSONObject order = new JSONObject(p);
                order.remove("sign");
                order.remove("appID");
                order.remove("timestamp");
                order.put("orderID", "SF" + (System.currentTimeMillis() / 1000) + (nextOrder++))
                        .put("orderType", Integer.parseInt(p.getOrDefault("orderType", "1")))
                        .put("realProductID", p.get("productID")).put("orderResult", "").put("status", "created")
                        .put("createTime", System.currentTimeMillis());
                orders.put(order.getString("orderID"), order);
                return ok(order);
            }
            case "/order/update": {
                JSONObject order = orders.get(p.get("orderID"));
                if (order == null) {
                    return envelope(1, "order not found", null);
                }
                order.put("platformPrice", p.get("platformPrice")).put("platformCurrency", p.get("platformCurrency"));
                return ok(null);
            }
            case "/order/details": {
                JSONObject order = userOrder(p);
                return order == null ? envelope(1, "order not found", null) : ok(order);
            }
            case "/order/products":
                return ok(new JSONArray(products));
            case "/order/completePlatform": {
                // The game reports delivery of an order the store has paid.
                JSONObject order = userOrder(p);
                boolean paid = order != null && "completed".equals(order.optString("status"));
                if (paid) {
                    order.put("status", "delivered");
                }
                return ok(new JSONObject().put("checkState", paid ? 1 : 2).put("isSandbox", 1));
            }
            case "/order/completeOrderList":
                return ok(ordersOf(p.get("uid"), "completed", "delivered"));
            case "/order/refundOrderList":
                return ok(ordersOf(p.get("uid"), "refunded"));
            case "/order/refund": {
                if (checkToken(p.get("uid"), p.get("token")) == null) {
                    return envelope(1, "token invalid", null);
                }
                double money = 0;
                JSONArray refunded = ordersOf(p.get("uid"), "refunded");
                for (int i = 0; i < refunded.length(); i++) {
                    money += refunded.getJSONObject(i).optDouble("price", 0);
                }
                return ok(new JSONObject().put("money", money).put("msg", money > 0 ? "Refunded: " + money : ""));
            }
            default:
                if (path.startsWith("/order/complete/")) {
                    // /order/complete/<platform> and /order/complete/<platform>/check: the store's
                    // purchase token pays the order.
                    JSONObject order = userOrder(p);
                    if (order == null) {
                        return envelope(1, "order not found", null);
                    }
                    boolean paid = p.get("purchaseToken") != null;
                    if (paid && "created".equals(order.optString("status"))) {
                        order.put("status", "completed").put("purchaseToken", p.get("purchaseToken"))
                                .put("platformOrderID", p.get("platformOrderID"));
                    }
                    return ok(new JSONObject().put("checkState", paid ? 1 : 2).put("isSandbox", 1));
                }
                return envelope(404, "not found", null);
        }
    }

    // ---- users ----

    private JSONObject login(Map<String, String> p) throws JSONException {
        String key = p.get("accountType") + ":" + p.getOrDefault("accountID", p.get("deviceID"));
        String uid = accounts.get(key);
        JSONObject user = uid == null ? null : users.get(uid);
        if (user == null) {
            user = newUser(p.getOrDefault("loginName", ""));
            addBinding(user, key, p);
        } else {
            user.put("newAccount", 0);
        }
        user.put("token", UUID.randomUUID().toString());
        return blocked.contains(user.getString("uid")) ? envelope(1023, "account restricted", user) : ok(user);
    }

    private JSONObject bind(Map<String, String> p) throws JSONException {
        JSONObject user = checkToken(p.get("uid"), p.get("token"));
        if (user == null) {
            return envelope(1, "token invalid", null);
        }
        String key = p.get("accountType") + ":" + p.get("accountID");
        if (accounts.containsKey(key)) {
            return envelope(1, "account already bound", null);
        }
        addBinding(user, key, p);
        user.put("loginName", p.getOrDefault("loginName", "")).put("newAccount", 0);
        return ok(user);
    }

    private JSONObject newUser(String loginName) throws JSONException {
        String uid = String.valueOf(nextUid++);
        long now = System.currentTimeMillis();
        // expiredTime is the token's lifetime in seconds (30 days).
        JSONObject user = new JSONObject().put("uid", uid).put("name", "player" + uid).put("loginName", loginName)
                .put("countryCode", "US").put("registerTime", now).put("expiredTime", 30L * 24 * 3600)
                .put("newAccount", 1).put("costValue", 0);
        users.put(uid, user);
        return user;
    }

    private void addBinding(JSONObject user, String key, Map<String, String> p) throws JSONException {
        String uid = user.getString("uid");
        accounts.put(key, uid);
        List<JSONObject> list = bindings.computeIfAbsent(uid, k -> new ArrayList<>());
        list.add(new JSONObject().put("name", user.getString("name")).put("loginName", p.getOrDefault("loginName", ""))
                .put("accountType", Integer.parseInt(p.get("accountType"))).put("newAccount", list.isEmpty() ? 1 : 0));
    }

    private JSONObject checkToken(String uid, String token) {
        JSONObject user = uid == null ? null : users.get(uid);
        return user != null && user.optString("token").equals(token) ? user : null;
    }

    private static JSONObject cancelTimes(JSONObject user) throws JSONException {
        return new JSONObject().put("createTime", user.optLong("registerTime")).put("cancelTime", System.currentTimeMillis());
    }

    private JSONObject userOrder(Map<String, String> p) {
        JSONObject order = orders.get(p.get("orderID"));
        return order != null && order.optString("uid").equals(p.get("uid")) ? order : null;
    }

    private JSONArray ordersOf(String uid, String... states) {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders.values()) {
            for (String state : states) {
                if (order.optString("uid").equals(uid) && state.equals(order.optString("status"))) {
                    list.put(order);
                }
            }
        }
        return list;
    }

    // ---- ranks, words ----

    private JSONObject uploadRank(Map<String, String> p) throws JSONException {
        List<JSONObject> list = ranks.computeIfAbsent(p.get("rankId"), k -> new ArrayList<>());
        JSONObject entry = null;
        for (JSONObject e : list) {
            if (e.getString("userID").equals(p.get("uid"))) {
                entry = e;
            }
        }
        if (entry == null) {
            entry = new JSONObject().put("userID", p.get("uid")).put("score", 0L).put("groupId", "1");
            list.add(entry);
        }
        entry.put("lastScore", entry.getLong("score")).put("score", Long.parseLong(p.getOrDefault("score", "0")))
                .put("name", p.get("name")).put("picture", p.get("picture")).put("rankId", p.get("rankId"))
                .put("extra", p.get("extra"));
        list.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("rank", i + 1);
        }
        return entry;
    }

    private JSONArray rankList(Map<String, String> p) {
        List<JSONObject> list = ranks.getOrDefault(p.get("rankId"), new ArrayList<>());
        int end = Math.min(list.size(), Integer.parseInt(p.getOrDefault("end", String.valueOf(list.size()))));
        return new JSONArray(list.subList(0, end));
    }

    private JSONObject checkWord(String word) throws JSONException {
        String text = word == null ? "" : word;
        String masked = text;
        for (String bad : SENSITIVE_WORDS) {
            masked = masked.replaceAll("(?i)" + java.util.regex.Pattern.quote(bad), "*".repeat(bad.length()));
        }
        return new JSONObject().put("status", masked.equals(text) ? 0 : 1).put("startText", text).put("lastText", masked);
    }

    // ---- config ----

    private JSONObject domainConfig() throws JSONException {
        JSONObject data = new JSONObject()
                .put("id1", urls(getBaseUrl()))
                .put("id2", urls("http://localhost:" + port));
        return ok(data).put("gameServerIp", "127.0.0.1");
    }

    /** The game server is named by its domain (what getGameServerDomainWhenOtherError hands the game). */
    private static JSONObject urls(String base) throws JSONException {
        return new JSONObject().put("apiUrl", base).put("imgUrl", base).put("fileUrl", base).put("customerUrl", base)
                .put("gameStaticUrl", base).put("gameServerUrl", java.net.URI.create(base).getHost());
    }

    private JSONObject initConfig() throws JSONException {
        JSONObject config = new JSONObject().put("loginMode", 0).put("loginState", 1).put("visitorMode", 1)
                .put("emailLoginState", 1).put("socialLoginState", 1).put("socialLoginTypes", "google,facebook")
                .put("socialBindTypes", "google,facebook").put("payState", 1).put("protocolState", 0)
                .put("customerServiceBaseUrl", getBaseUrl() + "/customer")
                .put("customerServiceJumpUrl", getBaseUrl() + "/customer")
                .put("googleWebClientId", "local-web-client-id.apps.googleusercontent.com");
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            config.put(e.getKey(), e.getValue());
        }
        return config;
    }

    // ---- envelope, form, sign ----

    private static JSONObject ok(Object data) throws JSONException {
        return envelope(0, "", data);
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        try {
            JSONObject reply = new JSONObject().put("code", code).put("msg", msg).put("serverTime", System.currentTimeMillis());
            return data == null ? reply : reply.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if (!value.isEmpty()) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The SDK's sign: params but sign sorted by key as "k=v&...", then the app key, MD5 hex. */
    private static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(APP_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
