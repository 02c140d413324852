/*
 * Tests GameSdk.pay and the order and refund queries against BillingClient's static store fields
 * and the test server. Outcomes are read from the listener's event strings, such as
 * onPaymentFailed:-1, and the message it records. Each test stocks products or sets the paid flag
 * before paying, and resetStore clears them afterwards. pay() and result() turn the asynchronous
 * callbacks into returned values by waiting for the expected event or callback. The static helpers
 * here are also used by RecoveryTest.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import api.RequestListener;
import app.GameSdk;
import app.remoteconfig.RemoteConfig;
import app.res.AppStrings;
import app.res.ViewIds;
import app.settings.SdkSettings;
import app.tracking.Order;
import app.tracking.OrderRecord;
import app.tracking.ProductInfo;
import app.tracking.PurchaseInfo;
import app.tracking.RefundInfo;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import dialog.MessageDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.SdkTestCase;

/**
 * GameSdk.pay from its gates to the game's callbacks, the order lists and refunds of a paid order, product prices,
 * and pay after destroy. The SDK is one instance per JVM, so the gates test (which needs it uninitialized) runs
 * first by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest extends SdkTestCase {

    /**
     * The store fields are static, so clearing them after each test keeps one test's stock,
     * payment outcome and owned purchases from reaching the next.
     */
    @After
    public void resetStore() {
        BillingClient.paid = false;
        BillingClient.products.clear();
        BillingClient.owned.clear();
    }

    /**
     * Every call gives the same price, currency and cpOrderID, which is why the refund checks
     * expect an amount of 0.99.
     */
    static PurchaseInfo purchase(String productId) throws JSONException {
        return new PurchaseInfo(new JSONObject().put("productID", productId).put("price", 0.99).put("currency", "USD")
                .put("cpOrderID", "cp-1"));
    }

    /**
     * Without this entry pay fails with 2010, as productMissingFromTheStoreFails shows; the
     * formatted price here is what the locale currency test reads back.
     */
    static void stock(String productId) {
        BillingClient.products.put(productId, new ProductDetails(productId, "Gem", "Gem (Game)", "A gem", 990000, "USD", "$0.99"));
    }

    /** A purchase as Play keeps it; orderId and uid are the SDK's order and user (null for one made outside the SDK). */
    static Purchase playPurchase(String productId, String orderId, String uid, int state) throws JSONException {
        // The Play order id and token are built from the product id alone, so two purchases of one
        // product share them.
        JSONObject json = new JSONObject().put("orderId", "GPA.test-" + productId).put("packageName", "com.sf.sdk")
                .put("productIds", new JSONArray().put(productId)).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", state).put("purchaseToken", "token-" + productId).put("quantity", 1);
        if (orderId != null) {
            json.put("obfuscatedAccountId", orderId).put("obfuscatedProfileId", uid);
        }
        return new Purchase(json.toString(), "");
    }

    /** Pays and returns the first thing the game hears. */
    String pay(PurchaseInfo info) {
        // Clearing first makes events.get(0) the first event of this pay rather than one left from
        // login or an earlier pay.
        listener.events.clear();
        GameSdk.getInstance().pay(activity, info);
        waitFor(() -> listener.heard("onPaymentSuccess") || listener.heard("onPaymentFailed"));
        return listener.events.get(0);
    }

    static <T> T result(Consumer<api.ResultCallback<T>> call) {
        AtomicReference<T> box = new AtomicReference<>();
        // The done flag is kept apart from the box so that a callback delivering null still ends
        // the wait; the array lets the lambda set it.
        boolean[] done = new boolean[1];
        call.accept(value -> {
            box.set(value);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return box.get();
    }

    /** The game's RequestListener, answering "ok" with the value or "code:message". */
    static class Answer implements RequestListener<Object> {
        /**
         * Volatile because the callbacks may write these on another thread while the test polls
         * result; onFailed leaves value as it was.
         */
        volatile String result;
        volatile Object value;

        @Override public void onSuccess(Object value) { this.value = value; result = "ok"; }
        @Override public void onFailed(int code, String message) { result = code + ":" + message; }
    }

    private static void networkChanged() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls onAvailable on every network callback registered with the manager, with the
        // current active network, so the SDK hears the change setOnline made.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
    }

    /**
     * Finds the order whose orderID field matches and returns its status, or null when the list
     * has no such order; orderId must not be null.
     */
    private static String status(List<?> orders, String orderId) {
        for (Object order : orders) {
            JSONObject data = ((OrderRecord) order).getData();
            if (orderId.equals(data.optString("orderID"))) {
                return data.optString("status");
            }
        }
        return null;
    }

    static List<?> completeOrders() {
        // The explicit type argument fixes T as List<?> for the generic result helper.
        return PayTest.<List<?>>result(cb -> GameSdk.getInstance().queryCompleteOrders(cb));
    }

    @Test
    public void beforeInitAndLoginAndWhenDisabledOrOfflinePayIsRefused() throws Exception {
        Answer answer = new Answer();
        GameSdk.getInstance().preRegistration(activity, answer);
        // Before init the answer is set during the call itself, so no wait is needed.
        assertEquals("-1:" + activity.getString(AppStrings.not_initialized), answer.result);

        initSdk();
        assertEquals("onPaymentFailed:-1", pay(purchase("gem")));
        assertEquals(activity.getString(AppStrings.not_logged_in), listener.message);
        GameSdk.getInstance().preRegistration(activity, answer);
        assertEquals("-1:" + activity.getString(AppStrings.not_logged_in), answer.result);

        initAndLogin();
        RemoteConfig config = SdkSettings.getInstance().getInitConfig();
        // Copies the live config with payState 0 to turn payment off, then restores the original
        // so the offline and logout steps run with payment on.
        SdkSettings.getInstance().setInitConfig(new RemoteConfig(config.toJson().put("payState", 0)));
        assertEquals("onPaymentFailed:-1", pay(purchase("gem")));
        assertEquals(activity.getString(AppStrings.payment_disabled), listener.message);
        SdkSettings.getInstance().setInitConfig(config);

        // Each setOnline is followed by networkChanged so the SDK's callbacks see it before the
        // next pay; while offline, pay fails with -3.
        setOnline(false);
        networkChanged();
        assertEquals("onPaymentFailed:-3", pay(purchase("gem")));
        setOnline(true);
        networkChanged();

        GameSdk.getInstance().logout(activity);
        waitFor(() -> listener.heard("onLogout"));
        assertEquals("onPaymentFailed:-1", pay(purchase("gem")));
        assertEquals(activity.getString(AppStrings.not_logged_in), listener.message);
    }

    @Test
    public void destroyThenPayConnectsBillingAgain() throws Exception {
        initAndLogin();
        stock("gem");
        // paid true makes the store complete the purchase, so success after destroy shows pay
        // still reaches billing.
        BillingClient.paid = true;
        GameSdk.getInstance().destroy();
        assertEquals("onPaymentSuccess", pay(purchase("gem")));
    }

    @Test
    public void localeCurrenciesComeFromTheServerListAndStorePrices() throws Exception {
        server.addProduct("gem");
        stock("gem");
        List<ProductInfo> products = new ArrayList<>();
        // The listener is set before login so it is in place when prices arrive; here the product
        // is both on the server list and stocked.
        GameSdk.getInstance().setLocaleCurrencyListener(list -> products.addAll(list));
        initAndLogin();
        waitFor(() -> !products.isEmpty());
        ProductInfo gem = products.get(0);
        assertEquals("gem", gem.getProductId());
        // Price, currency and formatted text match the stocked ProductDetails; the double is
        // compared with a small tolerance.
        assertEquals(0.99, gem.getPrice(), 1e-9);
        assertEquals("USD", gem.getCurrencyCode());
        assertEquals("$0.99", gem.getFormattedPrice());
    }

    @Test
    public void paidPayIsCompletedListedAndRefunded() throws Exception {
        initAndLogin();
        stock("gem");
        BillingClient.paid = true;
        assertEquals("onPaymentSuccess", pay(purchase("gem")));
        Order order = listener.purchase.getOrder();
        // The message argument prints the actual id when the prefix check fails.
        assertTrue(order.getOrderId(), order.getOrderId().startsWith("SF"));
        assertTrue(order.getPlatformOrderId(), order.getPlatformOrderId().startsWith("GPA."));
        // An empty owned list shows the completed purchase was taken off the store.
        assertTrue(BillingClient.owned.isEmpty());
        assertEquals("completed", status(completeOrders(), order.getOrderId()));
        // With no refund yet, checkRefund still answers, with the refund_notice text as its
        // message.
        RefundInfo none = PayTest.<RefundInfo>result(cb -> GameSdk.getInstance().checkRefund(activity, cb));
        assertEquals(activity.getString(AppStrings.refund_notice), none.getMessage());

        // Once the server refunds it, the order leaves the complete list (status null) and shows
        // in the refund list, and checkRefund reports its 0.99.
        server.refundOrder(order.getOrderId());
        assertEquals(null, status(completeOrders(), order.getOrderId()));
        List<?> refunded = PayTest.<List<?>>result(cb -> GameSdk.getInstance().queryRefundOrders(cb));
        assertEquals("refunded", status(refunded, order.getOrderId()));
        RefundInfo refund = PayTest.<RefundInfo>result(cb -> GameSdk.getInstance().checkRefund(activity, cb));
        assertEquals(0.99, refund.getAmount(), 1e-9);
        assertEquals("Refunded: 0.99", refund.getMessage());

        // The callback-less checkRefund shows the same message in a MessageDialog instead.
        GameSdk.getInstance().checkRefund(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(refund.getMessage(), ((TextView) notice.findViewById(ViewIds.messageText)).getText().toString());
    }

    @Test
    public void productMissingFromTheStoreFails() throws Exception {
        initAndLogin();
        assertEquals("onPaymentFailed:2010", pay(purchase("gem")));
    }

    @Test
    public void secondPayWhileTheFirstRunsIsRefused() throws Exception {
        initAndLogin();
        stock("gem");
        listener.events.clear();
        // The two pays are issued back to back, so the second meets the first still running; at
        // this point the refusal is the only event.
        GameSdk.getInstance().pay(activity, purchase("gem"));
        GameSdk.getInstance().pay(activity, purchase("gem"));
        assertEquals("[onPaymentFailed:-1]", listener.events.toString());
        assertEquals(activity.getString(AppStrings.PAY_IN_PROGRESS), listener.message);
        // The first pay then ends with 2005 on its own, since the store was not set to pay.
        waitFor(() -> listener.heard("onPaymentFailed:2005"));
    }

    @Test
    public void unpaidPayIsCancelledAndDoesNotBlockTheNext() throws Exception {
        // A pending Play purchase found by the login check marks the channel as busy with it; a cancelled pay that
        // follows must still free it.
        BillingClient.owned.add(playPurchase("old", null, null, Purchase.PurchaseState.PENDING));
        initAndLogin();
        // Advances the main looper clock by 31 seconds so work scheduled within that time after
        // login runs before the pays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        stock("gem");
        assertEquals("onPaymentFailed:2005", pay(purchase("gem")));
        // A second 2005 rather than -1 shows the cancelled pay did not leave the channel busy.
        assertEquals("onPaymentFailed:2005", pay(purchase("gem")));
    }
}
