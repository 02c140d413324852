package app.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's order. orderId is the SDK order id ("orderID"): it is also the token sent to Play as the
 * obfuscated account id. The platform fields are Play's: price and currency from the product details, order id
 * from the purchase. JSON keys are the server's.
 */
public class Order {
    private int orderType;
    private String orderId;
    private String productId;
    private String realProductId;
    private String orderResult;
    private String platformPrice;
    private String platformCurrency;
    private String platformOrderId;

    public Order() {
    }

    Order(JSONObject json) {
        orderType = json.optInt("orderType", 1);
        orderId = json.optString("orderID");
        productId = json.optString("productID");
        realProductId = json.optString("realProductID");
        orderResult = json.optString("orderResult");
        platformPrice = json.optString("platformPrice");
        platformCurrency = json.optString("platformCurrency");
        platformOrderId = json.optString("platformOrderID");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("orderType", orderType).put("orderID", orderId).put("productID", productId)
                .put("realProductID", realProductId).put("orderResult", orderResult)
                .put("platformPrice", platformPrice).put("platformCurrency", platformCurrency)
                .put("platformOrderID", platformOrderId);
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** The SDK order id, as sent to Play. */
    public String getToken() {
        return orderId;
    }

    public String getOrderToken() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerProductId() {
        return productId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    /** The Play product id ("realProductID" is what the SDK posts as Play's product id). */
    public String getPlatformProductId() {
        return realProductId;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    public String getPlatformPrice() {
        return platformPrice;
    }

    public void setPlatformPrice(String platformPrice) {
        this.platformPrice = platformPrice;
    }

    public void setPrice(String price) {
        this.platformPrice = price;
    }

    public String getPlatformCurrency() {
        return platformCurrency;
    }

    public void setPlatformCurrency(String platformCurrency) {
        this.platformCurrency = platformCurrency;
    }

    public void setCurrency(String currency) {
        this.platformCurrency = currency;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getStoreOrderId() {
        return platformOrderId;
    }
}
