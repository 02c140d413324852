package entity;

public class BoundAccount {
    private String loginName;
    private String name;
    private int type;
    private boolean newAccount;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes an int flag. Exactly 1 means a new account; 0, 2, -1 or any other value means not new.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }
}
