package app.tracking;

/**
 * The server's refund notice for the account: the refunded amount ("money") and its message.
 */
public class RefundInfo {
    private double amount;
    private String message;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
