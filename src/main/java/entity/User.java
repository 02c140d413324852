package entity;

/**
 * Mutable record. Numbers start at 0, strings at null and enabled at false, and no setter checks
 * its range or null input.
 */
public class User {
    private String appId;
    private String eventName;
    private String eventToken;
    private String currency;
    private String campaign;
    private long startTime;
    private long endTime;
    private long timestamp;
    private int count;
    private int retryCount;
    private double amount;
    private boolean enabled;

    public int getAccountType() {
        return this.count;
    }

    public double getCostValue() {
        return this.amount;
    }

    public String getCountryCode() {
        return this.campaign;
    }

    public int getDisplayType() {
        return this.retryCount;
    }

    public long getExpiredTime() {
        return this.endTime;
    }

    public String getLoginName() {
        return this.eventToken;
    }

    public long getLoginTime() {
        return this.startTime;
    }

    public String getUserName() {
        return this.eventName;
    }

    public long getRegisterTime() {
        return this.timestamp;
    }

    public String getToken() {
        return this.currency;
    }

    public String getUid() {
        return this.appId;
    }

    public boolean isNewAccount() {
        return this.enabled;
    }

    public void setAccountType(int count) {
        this.count = count;
    }

    public void setCostValue(double amount) {
        this.amount = amount;
    }

    public void setCountryCode(String campaign) {
        this.campaign = campaign;
    }

    /**
     * Stored as given, with no upper bound and no check for negative values.
     */
    public void setDisplayType(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setExpiredTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLoginName(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setLoginTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Takes an int flag. Only 1 means enabled; 0, 2, -1 or any other value means disabled.
     */
    public void setNewAccount(int enabled) {
        this.enabled = enabled == 1;
    }

    public void setRegisterTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String currency) {
        this.currency = currency;
    }

    public void setUid(String appId) {
        this.appId = appId;
    }
}
