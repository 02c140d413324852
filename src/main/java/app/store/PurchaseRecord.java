/*
 * Purchase record built from a Play Billing Purchase or from its own saved JSON, with equality
 * over the purchase fields. The Purchase constructor copies the billing data and sets version 2.
 * toJson writes each field through putJsonField, and the JSON constructor reads them back with
 * defaults for missing keys.
 */
package app.store;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import java.util.Objects;

import org.json.JSONObject;

public class PurchaseRecord extends BasePurchase {
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private int purchaseState;
    private String developerPayload;
    private boolean acknowledged;
    private boolean autoRenewing;

    public PurchaseRecord(Purchase record) {
        // Version 2 makes isPurchased return true.
        this.version = 2;
        this.orderId = record.getOrderId();
        // Only the first product id is kept; with no products productId stays null.
        if (!record.getProducts().isEmpty()) {
            this.productId = (String)record.getProducts().get(0);
        }

        this.packageName = record.getPackageName();
        this.purchaseTime = record.getPurchaseTime();
        // purchaseState comes from the billing library; orderState is separate and stays 0 until
        // setOrderState is called.
        this.purchaseState = record.getPurchaseState();
        this.purchaseToken = record.getPurchaseToken();
        AccountIdentifiers ids = record.getAccountIdentifiers();
        if (ids != null) {
            this.obfuscatedAccountId = ids.getObfuscatedAccountId();
            this.obfuscatedProfileId = ids.getObfuscatedProfileId();
        }
        this.developerPayload = record.getDeveloperPayload();
        this.quantity = record.getQuantity();
        this.acknowledged = record.isAcknowledged();
        this.autoRenewing = record.isAutoRenewing();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            PurchaseRecord that = (PurchaseRecord)o;
            // version, orderState and signature are not compared, so records that differ only in
            // them are equal; hashCode uses the same field set, which keeps the two consistent.
            return this.purchaseTime == that.purchaseTime && this.purchaseState == that.purchaseState && this.quantity == that.quantity && this.acknowledged == that.acknowledged && this.autoRenewing == that.autoRenewing && Objects.equals(this.orderId, that.orderId) && Objects.equals(this.productId, that.productId) && Objects.equals(this.packageName, that.packageName) && Objects.equals(this.purchaseToken, that.purchaseToken) && Objects.equals(this.obfuscatedAccountId, that.obfuscatedAccountId) && Objects.equals(this.obfuscatedProfileId, that.obfuscatedProfileId) && Objects.equals(this.developerPayload, that.developerPayload);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hash(this.orderId, this.productId, this.packageName, this.purchaseTime, this.purchaseState, this.purchaseToken, this.obfuscatedAccountId, this.obfuscatedProfileId, this.developerPayload, this.quantity, this.acknowledged, this.autoRenewing);
    }

    public String getObfuscatedAccountId() {
        return this.obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return this.obfuscatedProfileId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Null strings are left out, and so is an int or long equal to Integer.MIN_VALUE; booleans
        // are always written.
        this.putJsonField(json, "version", this.version);
        this.putJsonField(json, "orderId", this.orderId);
        this.putJsonField(json, "orderState", this.orderState);
        this.putJsonField(json, "productId", this.productId);
        this.putJsonField(json, "packageName", this.packageName);
        this.putJsonField(json, "purchaseTime", this.purchaseTime);
        this.putJsonField(json, "purchaseState", this.purchaseState);
        this.putJsonField(json, "purchaseToken", this.purchaseToken);
        this.putJsonField(json, "obfuscatedAccountId", this.obfuscatedAccountId);
        this.putJsonField(json, "obfuscatedProfileId", this.obfuscatedProfileId);
        this.putJsonField(json, "developerPayload", this.developerPayload);
        this.putJsonField(json, "quantity", this.quantity);
        this.putJsonField(json, "acknowledged", this.acknowledged);
        this.putJsonField(json, "autoRenewing", this.autoRenewing);
        return json;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public PurchaseRecord(JSONObject jsonObject) {
        super(jsonObject);
        // Missing keys give 0, false or "", so a field that toJson left out as null reads back as
        // an empty string, and the restored record need not equal the original under equals.
        this.version = jsonObject.optInt("version");
        this.orderId = jsonObject.optString("orderId");
        this.orderState = jsonObject.optInt("orderState");
        this.productId = jsonObject.optString("productId");
        this.packageName = jsonObject.optString("packageName");
        this.purchaseTime = jsonObject.optLong("purchaseTime");
        this.purchaseState = jsonObject.optInt("purchaseState");
        this.purchaseToken = jsonObject.optString("purchaseToken");
        this.obfuscatedAccountId = jsonObject.optString("obfuscatedAccountId");
        this.obfuscatedProfileId = jsonObject.optString("obfuscatedProfileId");
        this.developerPayload = jsonObject.optString("developerPayload");
        this.quantity = jsonObject.optInt("quantity");
        this.acknowledged = jsonObject.optBoolean("acknowledged");
        this.autoRenewing = jsonObject.optBoolean("autoRenewing");
    }
}
