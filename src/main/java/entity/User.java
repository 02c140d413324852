/*
 * Holds one signed-in user's profile and session values: ids, names, token, country, three
 * timestamps, two type codes, a cost value and the new-account flag. Each field has a getter and a
 * setter, and newAccount alone is written from an int flag but read as a boolean.
 */
package entity;

/**
 * Mutable record. Numbers start at 0, strings at null and newAccount at false, and no setter checks
 * its range or null input.
 */
public class User {
    private String uid;
    private String userName;
    private String loginName;
    private String token;
    private String countryCode;
    /**
     * The three times are plain longs; this class converts no units and does not check that
     * expiredTime comes after loginTime.
     */
    private long loginTime;
    private long expiredTime;
    private long registerTime;
    /**
     * Both type codes are stored exactly as given, and this class gives no meaning to their
     * values.
     */
    private int accountType;
    private int displayType;
    private double costValue;
    private boolean newAccount;

    public int getAccountType() {
        return this.accountType;
    }

    public double getCostValue() {
        return this.costValue;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    public long getExpiredTime() {
        return this.expiredTime;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public long getLoginTime() {
        return this.loginTime;
    }

    public String getUserName() {
        return this.userName;
    }

    public long getRegisterTime() {
        return this.registerTime;
    }

    public String getToken() {
        return this.token;
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Reflects only the most recent setNewAccount call, and is false before any call.
     */
    public boolean isNewAccount() {
        return this.newAccount;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setCostValue(double costValue) {
        this.costValue = costValue;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Takes an int flag. Only 1 means a new account; 0, 2, -1 or any other value means not new.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
