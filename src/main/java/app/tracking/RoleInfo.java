/*
 * Mutable holder of one role report. Every field has a setter and starts null (0 for the two
 * times) until set. The class does no checks, so any combination of set and unset fields can be
 * uploaded as it stands.
 */
package app.tracking;

/**
 * The player's role that the game submits: dataType 1 create, 2 enter game, 3 level up, 4 exit game.
 * The SDK fills uid and appVersion before the upload.
 */
public class RoleInfo {
    /**
     * A boxed Integer, so an unset type stays null instead of 0. Unboxing getDataType into an int
     * throws NullPointerException when it was never set.
     */
    private Integer dataType;
    private String uid;
    private String appVersion;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * roleLevel and vip are strings: a level such as 12 is passed as the text "12", and nothing
     * checks that it is numeric.
     */
    private String roleLevel;
    private String vip;
    /**
     * Both times are plain longs that stay 0 when never set, so 0 cannot be told apart from an
     * unset time.
     */
    private long createTime;
    private long lastLevelUpTime;
    private String extraData;

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
