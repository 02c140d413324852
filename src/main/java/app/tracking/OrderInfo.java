package app.tracking;

/**
 * The order handed to app.PurchaseFlow.startPurchase, which reads nothing from it.
 */
public class OrderInfo {
}
