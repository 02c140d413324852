/*
 * Sets up purchases the billing client still owns outside a running pay and checks how later calls
 * pick them up. Setup uses PayTest's static helpers and BillingClient's static store fields, and
 * resetStore clears those fields after each test. Results are read in three places, each polled
 * with waitFor: the listener's events and last purchase, the complete order list, and the
 * channel's purchases file.
 */
package app.payment;

import static app.payment.PayTest.completeOrders;
import static app.payment.PayTest.playPurchase;
import static app.payment.PayTest.purchase;
import static app.payment.PayTest.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import app.GameSdk;
import app.res.AppStrings;
import app.res.ViewIds;
import app.tracking.OrderRecord;
import app.tracking.PurchaseInfo;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import dialog.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

import testing.SdkTestCase;

/**
 * What Play holds outside a running pay: an unfinished purchase met by pay, the pending-purchase check, client delivery with the game's notice, and
 * the pre-registration reward. Client delivery stays on once enabled, so its test runs last by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecoveryTest extends SdkTestCase {

    /**
     * Same cleanup as PayTest, needed because the store fields are static.
     */
    @After
    public void resetStore() {
        BillingClient.paid = false;
        BillingClient.products.clear();
        BillingClient.owned.clear();
    }

    /** A pay that ends unpaid, whose order Play then reports as purchased; returns the SDK order id. */
    private String unpaidOrderLaterPurchasedOnPlay() throws Exception {
        String uid = initAndLogin().getUid();
        stock("gem");
        PurchaseInfo gem = purchase("gem");
        // The store is not set to pay, so this pay ends with 2005, but gem has an SDK order id by
        // then.
        GameSdk.getInstance().pay(activity, gem);
        waitFor(() -> listener.heard("onPaymentFailed:2005"));
        String orderId = gem.getOrder().getOrderId();
        // The owned purchase carries that order id and the user's uid, tying it to the unpaid
        // order.
        BillingClient.owned.add(playPurchase("gem", orderId, uid, Purchase.PurchaseState.PURCHASED));
        // Clearing events means callers only see what follows.
        listener.events.clear();
        return orderId;
    }

    private void payAndWait(PurchaseInfo info) {
        GameSdk.getInstance().pay(activity, info);
        // The identity check waits for this exact PurchaseInfo; if a failure ends the wait
        // instead, the assert prints the events.
        waitFor(() -> listener.purchase == info || listener.heard("onPaymentFailed"));
        assertTrue(listener.events.toString(), listener.purchase == info);
    }

    private int successes() {
        int count = 0;
        for (String event : listener.events) {
            count += event.equals("onPaymentSuccess") ? 1 : 0;
        }
        return count;
    }

    /** Purchases the channel keeps on file in the given state (3: waiting for the game's delivery). */
    private static int stored(int state) {
        String content = FileStorage.readFile("Google", "purchases");
        int count = 0;
        try {
            // A missing or empty file counts as no purchases; optInt makes an entry without
            // orderState count as state 0.
            JSONArray array = new JSONArray(content == null || content.isEmpty() ? "[]" : content);
            for (int i = 0; i < array.length(); i++) {
                count += array.getJSONObject(i).optInt("orderState") == state ? 1 : 0;
            }
        } catch (Exception e) {
            // Parse failures are rethrown unchecked so stored can be called inside waitFor
            // lambdas.
            throw new IllegalStateException(e);
        }
        return count;
    }

    private static String status(String orderId) {
        // Same lookup as PayTest.status, but it fetches the complete list itself.
        for (Object order : completeOrders()) {
            JSONObject data = ((OrderRecord) order).getData();
            if (orderId.equals(data.optString("orderID"))) {
                return data.optString("status");
            }
        }
        return null;
    }

    @Test
    public void lastUnfinishedPurchaseOfTheProductIsOfferedBeforeANewPay() throws Exception {
        String orderId = unpaidOrderLaterPurchasedOnPlay();
        // A new pay for the same product meets the unfinished purchase: the game gets a 2011
        // failure and a dialog is shown.
        GameSdk.getInstance().pay(activity, purchase("gem"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(AppStrings.LAST_ORDER_UNFINISHED),
                ((TextView) dialog.findViewById(ViewIds.messageText)).getText().toString());
        assertEquals("[onPaymentFailed:2011]", listener.events.toString());
        // Confirming completes the earlier order rather than a new one and takes the purchase off
        // the store.
        dialog.findViewById(ViewIds.messageConfirmButton).performClick();
        waitFor(() -> listener.heard("onPaymentSuccess"));
        assertEquals(orderId, listener.purchase.getOrder().getOrderId());
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void pendingPlayPurchaseIsCompletedByTheCheck() throws Exception {
        String orderId = unpaidOrderLaterPurchasedOnPlay();
        // The check alone finds the owned purchase and reports it as a success for the earlier
        // order.
        GameSdk.getInstance().checkPendingPurchases(activity);
        waitFor(() -> listener.heard("onPaymentSuccess"));
        assertEquals(orderId, listener.purchase.getOrder().getOrderId());
        assertTrue(BillingClient.owned.isEmpty());
        assertEquals("completed", status(orderId));
    }

    @Test
    public void preRegistrationRewardIsClaimedWhenPlayHasOne() throws Exception {
        initAndLogin();
        PayTest.Answer none = new PayTest.Answer();
        GameSdk.getInstance().preRegistration(activity, none);
        waitFor(() -> none.result != null);
        // With nothing owned, the answer is failure 2001 with the no-purchase text.
        assertEquals("2001:" + activity.getString(AppStrings.NO_PRE_REGISTRATION_PURCHASE), none.result);

        // A purchase without SDK order fields is claimed as the reward; the answer's value is its
        // original JSON, and it is removed from the store.
        Purchase reward = playPurchase("reward", null, null, Purchase.PurchaseState.PURCHASED);
        BillingClient.owned.add(reward);
        PayTest.Answer one = new PayTest.Answer();
        GameSdk.getInstance().preRegistration(activity, one);
        waitFor(() -> one.result != null);
        assertEquals("ok", one.result);
        assertEquals(reward.getOriginalJson(), one.value);
        assertTrue(BillingClient.owned.isEmpty());
        // The analytics event names the product by its id.
        waitFor(() -> !thinkingDataEvents("sdk_pre_registration").isEmpty());
        assertEquals("reward", thinkingDataEvents("sdk_pre_registration").get(0).optString("product_name"));
    }

    @Test
    public void serverDeliveryWaitsForTheGameOnlyWhenEnabled() throws Exception {
        initAndLogin();
        stock("gem");
        BillingClient.paid = true;
        PurchaseInfo first = purchase("gem");
        payAndWait(first);
        // Before client delivery is enabled, the notify call returns false for a paid purchase.
        assertFalse(GameSdk.getInstance().notifyServerDeliverySuccess(first));

        GameSdk.getInstance().enableClientDeliveryNotification();
        PurchaseInfo second = purchase("gem");
        PurchaseInfo third = purchase("gem");
        payAndWait(second);
        payAndWait(third);
        // Once enabled, each paid purchase stays on file in state 3 until the game confirms
        // delivery.
        waitFor(() -> stored(3) == 2);
        // Every check reports each purchase still waiting for delivery again.
        listener.events.clear();
        GameSdk.getInstance().checkPendingPurchases(activity);
        // Both waiting purchases must be reported as successes again before the test goes on.
        waitFor(() -> successes() == 2);

        // Notifying the second takes it out of state 3, leaving only the third; its order turns
        // delivered while the others stay completed.
        assertTrue(GameSdk.getInstance().notifyServerDeliverySuccess(second));
        waitFor(() -> stored(3) == 1 && stored(4) == 0);
        assertEquals("delivered", status(second.getOrder().getOrderId()));
        assertEquals("completed", status(third.getOrder().getOrderId()));
        assertEquals("completed", status(first.getOrder().getOrderId()));
    }
}
