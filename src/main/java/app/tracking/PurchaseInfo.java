/*
 * Every instance comes from a JSON object. Most fields are final; only realProductId, orderToken,
 * createTime, sandbox and order can change afterwards, through setters. toJson writes every field
 * back, so writing and re-reading an instance gives the same values.
 */
package app.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game buys, and the SDK order made for it. Read from JSON with the keys the SDK server uses for an
 * order (productID, price, currency, productName, productDesc, cpOrderID, extra, payNotifyUrl, payType,
 * orderType, serverID, serverName, roleID, roleName, roleLevel, vip, realProductID) plus quantity, receiptId and
 * revenueExcluded; toJson writes the same keys, the create time and the nested order, so the SDK can store and
 * reload it. The create time is the time the object was made unless the JSON carries one.
 */
public class PurchaseInfo {
    private final String productId;
    private final double price;
    private final String currency;
    private final String productName;
    private final String productDesc;
    private final String cpOrderId;
    private final String extra;
    private final String payNotifyUrl;
    private final int payType;
    private final int orderType;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vip;
    private final int quantity;
    private final String receiptId;
    private final boolean revenueExcluded;
    /**
     * The only mutable fields. The purchase flow may fill them after construction, and toJson
     * still writes them.
     */
    private String realProductId;
    private String orderToken;
    private long createTime;
    private boolean sandbox;
    private Order order;

    public PurchaseInfo(JSONObject json) {
        // optString gives "" for a missing key, so absent strings become empty, not null. A
        // non-string value is turned into text: a productID of 123 gives "123".
        productId = json.optString("productID");
        // A missing or non-numeric price gives 0.
        price = json.optDouble("price", 0);
        currency = json.optString("currency");
        productName = json.optString("productName");
        productDesc = json.optString("productDesc");
        cpOrderId = json.optString("cpOrderID");
        extra = json.optString("extra");
        payNotifyUrl = json.optString("payNotifyUrl");
        payType = json.optInt("payType");
        // optInt gives 0 for a missing key, so payType and orderType read as 0 when absent.
        orderType = json.optInt("orderType");
        serverId = json.optString("serverID");
        serverName = json.optString("serverName");
        roleId = json.optString("roleID");
        roleName = json.optString("roleName");
        roleLevel = json.optString("roleLevel");
        vip = json.optString("vip");
        // Unlike the other ints, quantity defaults to 1: a purchase without the key counts as one
        // item.
        quantity = json.optInt("quantity", 1);
        receiptId = json.optString("receiptId");
        // A missing flag reads as false, so revenue is counted unless the JSON says otherwise.
        revenueExcluded = json.optBoolean("revenueExcluded");
        realProductId = json.optString("realProductID");
        // The null fallback keeps an absent token null rather than "".
        orderToken = json.optString("orderToken", null);
        // A reload keeps the stored time. JSON without the key gets the current time, so two reads
        // of the same JSON can differ in createTime.
        createTime = json.optLong("createTime", System.currentTimeMillis());
        sandbox = json.optBoolean("sandbox");
        JSONObject orderJson = json.optJSONObject("order");
        // order is only read when "order" holds an object. Any other value, or none, leaves it
        // null.
        order = orderJson == null ? null : new Order(orderJson);
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put drops the key when the value is null, so a null orderToken or order is
        // left out. Reading back with the null fallback and optJSONObject restores both as null. A
        // NaN or infinite price makes put throw JSONException.
        return new JSONObject().put("productID", productId).put("price", price).put("currency", currency)
                .put("productName", productName).put("productDesc", productDesc).put("cpOrderID", cpOrderId)
                .put("extra", extra).put("payNotifyUrl", payNotifyUrl).put("payType", payType)
                .put("orderType", orderType).put("serverID", serverId).put("serverName", serverName)
                .put("roleID", roleId).put("roleName", roleName).put("roleLevel", roleLevel).put("vip", vip)
                .put("quantity", quantity).put("receiptId", receiptId).put("revenueExcluded", revenueExcluded)
                .put("realProductID", realProductId).put("orderToken", orderToken).put("createTime", createTime)
                .put("sandbox", sandbox).put("order", order == null ? null : order.toJson());
    }

    public String getProductId() {
        return productId;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtra() {
        return extra;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public int getPayType() {
        return payType;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isRevenueExcluded() {
        return revenueExcluded;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * toJson nests the order using the order's own server keys under "order".
     */
    public void setOrder(Order order) {
        this.order = order;
    }
}
