package model;

import app.tracking.Size;

/**
 * Mutable result handed to success listeners, login ones included. Fields are null or 0 until set,
 * and no setter checks its input.
 */
public class ProfileInfo {
    private Size details;
    private String accountId;
    private String productId;
    private String orderId;
    private int status;
    private String token;
    private String payload;

    public ProfileInfo() {
    }

    public String getProductId() {
        return this.productId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDetails(Size details) {
        this.details = details;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return this.payload;
    }

    public Size getDetails() {
        return this.details;
    }
}
