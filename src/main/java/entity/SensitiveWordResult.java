package entity;

/**
 * Answer of the sensitive-word check: the server's status and the text before and after it.
 */
public class SensitiveWordResult {
    private int status;
    private String startText;
    private String lastText;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }
}
