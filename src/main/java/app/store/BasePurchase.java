/*
 * Common fields of a store purchase with JSON output; subclasses fill the fields and build toJson,
 * and toJsonString serialises that object.
 */
package app.store;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePurchase {
    protected int version;
    protected String orderId;
    protected int orderState;
    protected String productId;
    protected String signature;
    protected String packageName;
    protected String purchaseToken;
    protected long purchaseTime;
    protected int quantity;

    public BasePurchase() {
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    /**
     * True when version is 2 or more; PurchaseRecord sets 2 when built from a billing Purchase and
     * uses the saved value when built from JSON.
     */
    public boolean isPurchased() {
        return this.version >= 2;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public int getOrderState() {
        return this.orderState;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getSignature() {
        return this.signature;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public String toJsonString() {
        JSONObject jsonObject = this.toJson();
        return jsonObject.toString();
    }

    /**
     * Sets nothing; the subclass constructor reads the fields itself.
     */
    public BasePurchase(JSONObject jsonObject) {
    }

    public abstract String getObfuscatedAccountId();

    public abstract String getObfuscatedProfileId();

    public abstract JSONObject toJson();

    // Skips null keys and values and numbers equal to Integer.MIN_VALUE.
    protected void putJsonField(JSONObject json, String key, Object value) {
        try {
            if (key != null && value != null) {
                // longValue is compared, so a long equal to Integer.MIN_VALUE is also dropped;
                // booleans and strings never match this test.
                if (value instanceof Number && ((Number)value).longValue() == Integer.MIN_VALUE) {
                    return;
                }

                json.put(key, value);
            }
        } catch (JSONException e) {
            // A failed put is printed and the field is left out, so toJson still returns its
            // object.
            e.printStackTrace();
        }

    }
}
