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

    public int getCount() {
        return this.count;
    }

    public double getAmount() {
        return this.amount;
    }

    public String getCampaign() {
        return this.campaign;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getEventToken() {
        return this.eventToken;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getEventName() {
        return this.eventName;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getAppId() {
        return this.appId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    /**
     * Stored as given, with no upper bound and no check for negative values.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEventToken(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Takes an int flag. Only 1 means enabled; 0, 2, -1 or any other value means disabled.
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled == 1;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
