package entity;

public class BoundAccount {
    private String userId;
    private String appId;
    private int status;
    private boolean active;

    public int getType() {
        return this.status;
    }

    public void setType(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Takes an int flag. Exactly 1 means active; 0, 2, -1 or any other value means inactive.
     */
    public void setActive(int active) {
        this.active = active == 1;
    }
}
