/*
 * Mutable holder for a code and a flag.
 */
package app.store;

public class StatusFlags {
    private int code;
    private int flag;

    public StatusFlags() {
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Only the value 1 counts as set; 2 or -1 return false.
     */
    public boolean isFlagSet() {
        return this.flag == 1;
    }
}
