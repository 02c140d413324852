/*
 * Connects a game's payment flow to Google Play Billing. pay() either waits for the
 * BillingConnector to become ready or checks for an unconsumed purchase of the same product, then
 * prices the order and opens the Play purchase screen. Play reports the outcome through
 * onPurchasesUpdated, which sends each purchase through processPurchase to match or create a local
 * order, recordPurchase to stamp and save it, and consumePurchase to persist a PurchaseRecord,
 * consume it on Play and complete the order. bindActivity runs the same processing for purchases
 * left unconsumed from earlier sessions, and updateLocaleCurrencies turns Play product details
 * into localized prices for the game. These paths share the inherited orders, purchases,
 * currentOrder and the paying and checking flags, and many billing callbacks are posted back to
 * the UI thread before they touch dialogs or progress.
 */
package app.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.res.AppStrings;

import app.tracking.Order;
import app.tracking.ProductInfo;
import app.tracking.PurchaseInfo;

import app.device.DecimalMath;

import app.store.BasePurchase;
import app.store.BillingFailure;
import app.store.PurchaseRecord;
import app.store.StatusFlags;

import app.thread.ThreadUtils;

import log.Logger;

import analytics2.AnalyticsManager;

import api.ResultCallback;
import api.ValueCallback;

import app.GameSdk;

import app.payment.BasePaymentManager;
import app.payment.OrderCallback;

import dialog.MessageDialog;

import billing.BillingConnector;
import billing.BillingHelper;
import billing.BillingReadyListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Google Play billing channel. The flags paying, checking, payPendingConnection and
 * catalogPendingConnection gate re-entry. paying and checking are cleared by delayed resets 30000
 * ms (30 s) after a flow starts.
 */
public class GooglePayChannel extends BasePaymentManager implements PurchasesUpdatedListener, BillingReadyListener {

    /**
     * Wraps the Play BillingClient. Every query, consume and launch below goes through its
     * getBillingClient(), and isReady() decides whether a call runs now or waits.
     */
    private BillingConnector billing;

    /**
     * Creates the connector without connecting; the connection starts in initialize or pay. If
     * building it throws, the exception is logged and billing stays null.
     */
    public GooglePayChannel() {
        try {
            billing = new BillingConnector();
        } catch (Exception e) {
            Logger.error("SFSDK", "Init GooglePay failed with exception:" + e.getMessage(), e);
        }
    }


    private String getObfuscatedAccountId(Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase == null ? null : purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }
        return accountIdentifiers.getObfuscatedAccountId();
    }

    /**
     * Called when a pay attempt finds an unconsumed purchase of the same product. A pending
     * purchase gets only an informational dialog, since it cannot be delivered yet. Any other
     * state gets a dialog whose confirm button hands the purchase to processPurchase for
     * completion.
     */
    private void checkLastPurchase(final Activity activity, final Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PENDING) {
            String productId = purchase.getProducts().get(0);

            Logger.warn("SFSDK", "The last paying order state is pending. productId:" + productId + "; state:" + purchaseState + "; orderId:" + purchase.getOrderId());
            new MessageDialog(activity, getString(AppStrings.LAST_ORDER_PENDING)).showDialog(false, true);
        } else {
            Logger.info("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
            MessageDialog dialog = new MessageDialog(activity, getString(AppStrings.LAST_ORDER_UNFINISHED));
            dialog.setCallback(new MessageDialog.MessageCallback() {
                @Override
                public void onConfirm() {
                    // Passing no order makes processPurchase fall back to searching the stored
                    // orders, or to the server order lookup.
                    processPurchase(purchase, null);
                }

                @Override
                public void onCancel() {
                    Logger.warn("SFSDK", "Sdk check before pay canceled.");
                }
            });
            dialog.show();
        }
    }


    /**
     * The success event is sent once per order token, kept in reportedOrderTokens. Repeated
     * recovery of the same purchase does not report it again.
     */
    private void recordPurchase(final Purchase purchase, final PurchaseInfo info) {
        // Stamps the matched order with the Play order id, the product id and the current time,
        // and saves the order list before consuming. The local order therefore carries the Play
        // order id whatever the consume does. With no Order attached, only the consume runs.
        Order order = info.getOrder();
        if (order != null) {
            if (!reportedOrderTokens.contains(order.getToken())) {
                reportedOrderTokens.add(order.getToken());
                AnalyticsManager.getInstance().notifyPaymentEvent("sdk_payment_success", info);
            }
            info.setCreateTime(System.currentTimeMillis());
            order.setPlatformOrderId(purchase.getOrderId());
            order.setProductId(purchase.getProducts().get(0));
            saveOrders();
        }
        // A successful consume ends in onPurchaseSuccess with true, and a failed consume is
        // reported through onPaymentFailed.
        consumePurchase(purchase, info, new OrderCallback<StatusFlags>() {
            @Override
            public void onSuccess(StatusFlags data) {
                onPurchaseSuccess(info, true);
            }

            @Override
            public void onFailure(BillingFailure failure) {
                onPaymentFailed(failure);
            }
        });
    }

    /**
     * Persists the purchase as a PurchaseRecord under its Play order id, then asks Play to consume
     * it. Both outcomes are posted to the UI thread. Success fires the consume analytics event and
     * completeOrder; failure hides the progress and passes the failure to callback.
     */
    private void consumePurchase(final Purchase purchase, final PurchaseInfo info, final OrderCallback callback) {
        showProgress();

        final PurchaseRecord record = new PurchaseRecord(purchase);
        if (TextUtils.isEmpty(record.getObfuscatedProfileId()) || TextUtils.isEmpty(record.getObfuscatedAccountId())) {
            record.setObfuscatedProfileId(getUserId());
            record.setObfuscatedAccountId(info.getOrder().getToken());
        }
        // The record is saved before the consume call, so it is on disk whether the consume
        // succeeds or fails.
        record.setOrderState(1);
        purchases.put(record.getOrderId(), record);
        savePurchases();

        BillingHelper.consumePurchase(billing.getBillingClient(), purchase, new OrderCallback<String>() {
            @Override
            public void onSuccess(final String token) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        AnalyticsManager.getInstance().notifyPaymentEvent("sdk_consume_success", info);
                        completeOrder(record, info, callback);
                    }
                });
            }

            @Override
            public void onFailure(BillingFailure failure) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                        callback.onFailure(failure);
                    }
                });
            }
        });
    }

    /**
     * Called from onPurchasesUpdated with the order being paid, and from bindActivity with null
     * when recovering old purchases. Exceptions thrown synchronously, such as a list element that
     * is not a Purchase, stop the loop and are reported as code 2001. Errors inside later
     * asynchronous callbacks are not caught here.
     */
    private void processPurchases(List purchases, PurchaseInfo order) {
        Logger.info("SFSDK", "Start process purchases: " + purchases.size() + " purchase(s)");
        try {
            orderPending = true;
            for (Object purchase : purchases) {
                processPurchase((Purchase) purchase, order);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPaymentFailed(new BillingFailure("Process Purchases", 2001, getString(AppStrings.PROCESS_PURCHASES_FAILED)));
        }
    }

    /**
     * Runs only when billing is ready. Before buying, it queries unconsumed in-app purchases of
     * this product, because Play refuses a new purchase of a product that is still owned. If one
     * exists, the new pay ends and the old purchase is offered for completion instead.
     */
    private void startPaymentFlow(Activity activity, PurchaseInfo orderInfo) {
        if (!billing.isReady()) {
            Logger.error("SFSDK", "Sdk check before pay failed: Google BillingClient is not ready.");
            onPaymentFailed(new BillingFailure("Payment Check", 2004, getString(AppStrings.BILLING_NOT_READY)));
            return;
        }
        // Set only once billing is ready. It stays true until the owned-purchase branch below
        // clears it or the delayed reset posted by onPurchasesUpdated runs.
        paying = true;
        final String productId = orderInfo.getOrder().getProductId();
        Logger.info("SFSDK", "Google pay begin, productId:" + productId);
        showProgress();
        BillingHelper.queryPurchases(billing.getBillingClient(), BillingClient.SkuType.INAPP, new ValueCallback<List>() {
            @Override
            public void accept(List records) {
                // Only unconsumed purchases of the product being bought count here; bindActivity
                // passes null to match any product.
                List filtered = BillingHelper.filterPurchasesByProduct(records, productId);
                if (filtered != null && !filtered.isEmpty()) {
                    paying = false;
                    // Clearing currentOrder keeps a later onReady or onPurchasesUpdated from using
                    // the abandoned order.
                    currentOrder = null;
                    final Purchase checkPurchase = (Purchase) filtered.get(0);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgress();
                            checkLastPurchase(activity, checkPurchase);
                            // The game hears that this pay ended, as Play answers for an owned product.
                            onPaymentFailed(new BillingFailure("Payment Check",
                                    BillingHelper.mapResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED),
                                    BillingHelper.getErrorMessage(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)));
                        }
                    });
                } else {
                    Logger.info("SFSDK", "Sdk check before pay: no history unconsumed purchase order.");
                    List<String> productIds = new ArrayList<>();
                    productIds.add(productId);
                    // Details are queried for this one product only, so the success list is
                    // expected to hold its details at index 0.
                    BillingHelper.queryProductDetails(billing.getBillingClient(), productIds, new OrderCallback<List>() {
                        @Override
                        public void onSuccess(List productDetails) {
                            dismissProgress();
                            // The order is added and priced before the Play screen opens.
                            addOrder(orderInfo);
                            ProductDetails details = (ProductDetails) productDetails.get(0);
                            fillPriceInfo(details, orderInfo);
                            String userId = getUserId();
                            String orderId = orderInfo.getOrder() == null ? null : orderInfo.getOrder().getToken();
                            BillingResult result = BillingHelper.launchBillingFlow(billing.getBillingClient(), activity,
                                    userId, orderId, details);
                            // A non-OK result means the screen did not open, and the pay fails at
                            // once. With OK, the outcome arrives later in onPurchasesUpdated.
                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                onPaymentFailed(new BillingFailure("Launch Billing Flow", result));
                            }
                        }

                        @Override
                        public void onFailure(BillingFailure failure) {
                            dismissProgress();
                            onPaymentFailed(failure);
                        }
                    });
                }
            }
        });
    }

    private void processPurchase(final Purchase purchase, PurchaseInfo order) {
        String localOrderId = getObfuscatedAccountId(purchase);
        String productId = purchase.getProducts().get(0);
        int purchaseState = purchase.getPurchaseState();
        Logger.info("SFSDK", "Begin to process purchase:" + productId + "; state:" + purchaseState + "; orderId:" + purchase.getOrderId() + ";local orderId:" + localOrderId);
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            final String profileId = getUserId();
            // The lookup compares the Play order id against the Play order id recorded on each
            // stored order, whatever the method name says.
            final PurchaseInfo info = order != null ? order : findOrderByToken(purchase.getOrderId());
            final String productToken;
            // The order token counts only when the order is for the same product as the purchase.
            // For example, if currentOrder is for product A and a recovered purchase is for
            // product B, the token is null and the server query runs instead.
            if (info != null && info.getOrder() != null && TextUtils.equals(productId, info.getOrder().getProductId())) {
                productToken = info.getOrder().getToken();
            } else {
                productToken = null;
            }

            // This check comes before the token check, so a purchased item without an account id
            // always gets a new order, even when info matched.
            if (TextUtils.isEmpty(localOrderId)) {
                createOrder(profileId, productId, new ResultCallback<PurchaseInfo>() {
                    @Override
                    public void onResult(PurchaseInfo data) {
                        if (data != null) {
                            recordPurchase(purchase, data);
                        } else {
                            Logger.error("SFSDK", "Process purchase failed because order creation failed:[" + productId + "] orderId:" + purchase.getOrderId());
                            onPaymentFailed(new BillingFailure("Process Purchases", 2001, getString(AppStrings.PROCESS_PURCHASES_FAILED)));
                        }
                    }
                });
                return;
            }

            if (TextUtils.isEmpty(productToken)) {
                queryOrder(profileId, localOrderId, new ResultCallback<PurchaseInfo>() {
                    @Override
                    public void onResult(PurchaseInfo data) {
                        if (data != null) {
                            recordPurchase(purchase, data);
                        } else {
                            Logger.error("SFSDK", "Process purchase failed because order query failed:[" + productId + "] orderId:" + purchase.getOrderId());
                            onPaymentFailed(new BillingFailure("Process Purchases", 2001, getString(AppStrings.PROCESS_PURCHASES_FAILED)));
                        }
                    }
                });
                return;
            }
            recordPurchase(purchase, info);
        } else if (purchaseState == Purchase.PurchaseState.PENDING && isPaying()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                new MessageDialog(activity, getString(AppStrings.PURCHASE_PENDING)).showDialog(false, true);
            }
        }
    }

    /**
     * Scans the stored orders and returns the first whose recorded platform order id equals the
     * argument, or null. TextUtils.equals treats two nulls as equal, so a null argument matches
     * the first order that has no platform order id.
     */
    private PurchaseInfo findOrderByToken(String token) {
        for (PurchaseInfo info : orders.values()) {
            if (info != null && info.getOrder() != null && TextUtils.equals(token, info.getOrder().getPlatformOrderId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Lifecycle hooks with no work for this channel.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Depends only on the billing connection; the purchase info is not inspected.
     */
    @Override
    public boolean canPay(PurchaseInfo purchaseInfo) {
        return billing.isReady();
    }

    /**
     * Drops the catalog cached for onReady to replay.
     */
    @Override
    public void reset() {
        cachedItems = null;
        catalogPendingConnection = false;
    }

    /**
     * Looks up valid unconsumed in-app purchases, consumes the first one and returns its original
     * JSON to the listener, logging it as a pre-registration purchase and notifying analytics.
     * With none found, the listener gets code 2001 and the no-pre-registration message. A consume
     * failure forwards Play's code and message. Each listener call runs on the UI thread and is
     * skipped when listener is null.
     */
    @Override
    public void queryProducts(final Activity activity, final app.api.ResultCallback listener) {
        showProgress();
        BillingHelper.queryPurchases(billing.getBillingClient(), BillingClient.SkuType.INAPP, new ValueCallback<List>() {
            @Override
            public void accept(List records) {
                List filtered = BillingHelper.filterValidPurchases(records);
                // Only the first valid purchase is claimed on each call.
                final Purchase purchase = filtered != null && !filtered.isEmpty() ? (Purchase) filtered.get(0) : null;
                if (purchase == null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgress();
                            if (listener != null) {
                                listener.onFailed(2001, getString(AppStrings.NO_PRE_REGISTRATION_PURCHASE));
                            }
                        }
                    });
                    return;
                }

                // The purchase is consumed before it is reported, so later purchase queries no
                // longer return it once the consume succeeds.
                BillingHelper.consumePurchase(billing.getBillingClient(), purchase, new OrderCallback<String>() {
                    @Override
                    public void onSuccess(final String token) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                dismissProgress();
                                String preRegistrationPurchaseData = purchase.getOriginalJson();
                                Logger.info("SFSDK", "Pre-registration purchase: " + preRegistrationPurchaseData);
                                AnalyticsManager.getInstance().notifyPreRegistration(new PurchaseRecord(purchase));
                                if (listener != null) {
                                    listener.onSuccess(preRegistrationPurchaseData);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final BillingFailure failure) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                dismissProgress();
                                if (listener != null) {
                                    listener.onFailed(failure.getResponseCode(), failure.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        // Releases the base state first, then closes the Play connection.
        super.destroy();
        billing.closeConnection();
    }

    /**
     * Copies the product's price into the order, then calls updateOrderInfo. That call still runs
     * when productDetails is not a ProductDetails or its type is neither in-app nor subscription;
     * only a null order skips everything. Play prices are in micros, so 1990000 becomes 1.99
     * through the divide by 1e6.
     */
    public void fillPriceInfo(Object productDetails, PurchaseInfo orderInfo) {
        Order order = orderInfo == null ? null : orderInfo.getOrder();
        if (order == null) {
            return;
        }

        if (productDetails instanceof ProductDetails) {
            ProductDetails details = (ProductDetails) productDetails;
            String productType = details.getProductType();

            if (BillingClient.SkuType.INAPP.equalsIgnoreCase(productType)) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    order.setPrice(DecimalMath.divide(offerDetails.getPriceAmountMicros(), 1e6).toString());
                    order.setCurrency(offerDetails.getPriceCurrencyCode());
                }
            } else if (BillingClient.SkuType.SUBS.equalsIgnoreCase(productType)) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
                if (offerDetails != null && !offerDetails.isEmpty()) {
                    // Subscriptions take the first pricing phase of the first offer, which may be
                    // an introductory phase rather than the recurring price.
                    List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                    if (!phases.isEmpty()) {
                        ProductDetails.PricingPhase phase = phases.get(0);
                        order.setPrice(DecimalMath.divide(phase.getPriceAmountMicros(), 1e6).toString());
                        order.setCurrency(phase.getPriceCurrencyCode());
                    }
                }
            }
        }
        updateOrderInfo(order);
    }

    @Override
    public boolean isInstalled() {
        // Play Billing is reported as always installed; readiness is checked separately by canPay.
        return true;
    }

    /**
     * A pay() that was waiting for a connection is replayed on the UI thread with
     * currentOrder, not the info first passed to pay().
     */
    @Override
    public void onReady(BillingClient billingClient) {
        if (payPendingConnection) {
            payPendingConnection = false;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentOrder may have changed or been cleared since pay() deferred, and pay
                    // returns at once on null.
                    pay(currentOrder);
                }
            });
        }

        // A catalog that arrived before billing was ready was cached. Replay it now
        // that details can be queried.
        if (catalogPendingConnection) {
            catalogPendingConnection = false;
            updateLocaleCurrencies(cachedItems);
        }
    }

    @Override
    public void onFailed() {
        // Only a deferred pay is failed, with code 2004. A catalog waiting for the connection
        // stays cached for a later onReady.
        if (payPendingConnection) {
            payPendingConnection = false;
            onPaymentFailed(new BillingFailure("Connect Billing Service", 2004, getString(AppStrings.BILLING_CONNECT_FAILED)));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        int responseCode = billingResult.getResponseCode();
        String msg = BillingHelper.getErrorMessage(responseCode);
        Logger.info("SFSDK", "Sdk onPurchasesUpdated: responseCode:" + responseCode + "; message:" + (TextUtils.isEmpty(msg) ? billingResult.getDebugMessage() : msg));
        if (responseCode == BillingClient.BillingResponseCode.OK || purchases != null && !purchases.isEmpty()) {
            if (purchases != null && !purchases.isEmpty()) {
                processPurchases(purchases, currentOrder);
                // The reset is posted once processing has started, not when it finishes, because
                // the order and consume calls complete asynchronously.
                ThreadUtils.postDelayedOnMain(resetPayingFlag, 30000);
            } else {
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: purchases is null or empty");
                onPaymentFailed(new BillingFailure("Purchases Updated", 2001, "The purchases is null or empty."));
            }
        }

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // OK needs no more work here; the branch above already handled it.
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled by the user.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                Logger.error("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                Logger.error("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.warn("SFSDK", "Sdk onPurchasesUpdated: The purchase failed because the item is already owned.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Logger.warn("SFSDK", "Sdk onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Logger.info("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                Logger.warn("SFSDK", "Sdk onPurchasesUpdated: A network error occurred during the operation.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
            default:
                Logger.error("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
                onPaymentFailed(new BillingFailure("Purchases Updated", billingResult));
                break;
        }
    }

    @Override
    public void pay(PurchaseInfo info) {
        // A null info is ignored, which also covers a replay from onReady after currentOrder was
        // cleared.
        if (info == null) {
            return;
        }
        Activity activity = getActivity();

        // When billing is not ready, the payment is deferred. onReady resumes it and onFailed
        // fails it.
        if (!billing.isReady()) {
            Logger.info("SFSDK", "Google BillingClient is not ready. connect first, and pay will be called after connected.");
            payPendingConnection = true;
            // Registers this object as both ready and purchase listener, so onReady, onFailed and
            // onPurchasesUpdated all land here.
            billing.connect(activity, this, this);
        } else {
            // Clears any stale deferral, so a later onReady does not replay a pay that has already
            // started here.
            payPendingConnection = false;
            startPaymentFlow(activity, info);
            // Runs alongside the flow, whose Play queries finish asynchronously.
            restorePurchases();
        }

    }

    @Override
    public void initialize(Context context, String name) {
        // Starts the connection as soon as the channel is initialized. pay() reconnects with the
        // activity only if billing is still not ready.
        super.initialize(context, name);
        billing.connect(context, this, this);
    }

    @Override
    public void bindActivity(Activity activity) {
        // Recovers unfinished purchases each time an activity is bound. It is skipped when billing
        // is not ready, a pay is running or an earlier check is still marked. Loading orders and
        // restoring purchases run on a new single-thread executor while Play is queried for
        // unconsumed in-app purchases of any product. Any found go through processPurchases with
        // no order.
        if (!billing.isReady()) {
            Logger.info("SFSDK", "The Google billingClient not ready, ignore this checking.");
        } else if (paying) {
            Logger.warn("SFSDK", "Sdk check orders ignored, now is paying.");
        } else if (checking) {
            Logger.warn("SFSDK", "Sdk check orders ignored, now is checking.");
        } else {

            checking = true;
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    loadOrders();
                    restorePurchases();
                }
            });

            BillingHelper.queryPurchases(billing.getBillingClient(), BillingClient.SkuType.INAPP, new ValueCallback<List>() {
                @Override
                public void accept(List records) {
                    List filtered = BillingHelper.filterPurchasesByProduct(records, null);
                    if (filtered != null && !filtered.isEmpty()) {
                        processPurchases(filtered, null);
                    } else {
                        // checking is cleared at once only when nothing is found. Otherwise it
                        // waits for the 30 s reset below.
                        checking = false;
                        Logger.debug("SFSDK", "Sdk check orders: no purchases need recover.");
                    }
                }
            });
            ThreadUtils.postDelayedOnMain(resetCheckingFlag, 30000);
        }
    }

    @Override
    public void updateLocaleCurrencies(List catalog) {
        // Turns the catalog's product ids into localized prices for the game. A null or empty
        // catalog does nothing. Before billing is ready, the catalog is cached for onReady to
        // replay.
        if (catalog != null && !catalog.isEmpty()) {
            if (!billing.isReady()) {
                cachedItems = catalog;
                catalogPendingConnection = true;
                return;
            }

            catalogPendingConnection = false;
            final long startTime = SystemClock.elapsedRealtime();
            BillingHelper.queryProductDetails(billing.getBillingClient(), catalog, new OrderCallback<List>() {
                @Override
                public void onSuccess(List productDetailsList) {
                    // Products without a usable offer, or of any other type, are skipped, so
                    // infoList can be shorter than the result. The price is micros over 1e6, so
                    // 4990000 becomes 4.99.
                    List<ProductInfo> infoList = new ArrayList<>(productDetailsList.size());
                    for (Object o : productDetailsList) {
                        ProductDetails details = (ProductDetails) o;
                        ProductInfo info = new ProductInfo();
                        String productType = details.getProductType();
                        if (BillingClient.SkuType.INAPP.equalsIgnoreCase(productType)) {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                            if (offerDetails == null) {
                                continue;
                            }

                            info.setCurrencyCode(offerDetails.getPriceCurrencyCode());
                            info.setPrice(DecimalMath.divide(offerDetails.getPriceAmountMicros(), 1e6).doubleValue());
                            info.setFormattedPrice(offerDetails.getFormattedPrice());
                        } else if (BillingClient.SkuType.SUBS.equalsIgnoreCase(productType)) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
                            if (offerDetails == null || offerDetails.isEmpty()) {
                                continue;
                            }
                            List<ProductDetails.PricingPhase> phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                            if (phases.isEmpty()) {
                                continue;
                            }

                            ProductDetails.PricingPhase phase = phases.get(0);
                            info.setCurrencyCode(phase.getPriceCurrencyCode());
                            info.setPrice(DecimalMath.divide(phase.getPriceAmountMicros(), 1e6).doubleValue());
                            info.setFormattedPrice(phase.getFormattedPrice());
                        } else {
                            continue;
                        }

                        info.setProductId(details.getProductId());
                        info.setProductType(details.getProductType());
                        info.setName(details.getName());
                        info.setTitle(details.getTitle());
                        info.setDescription(details.getDescription());
                        infoList.add(info);
                    }
                    GameSdk.getInstance().setLocaleCurrencies(infoList);
                    // elapsedRealtime is monotonic, so the logged duration is not affected by
                    // wall-clock changes.
                    Logger.info("SFSDK", "Google product details query successfully. " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                }

                @Override
                public void onFailure(BillingFailure failure) {
                    // A failed query is only logged. setLocaleCurrencies is not called, and the
                    // catalog is not cached for another try.
                    Logger.error("SFSDK", "Google product details query failed.");
                }
            });
        }
    }


    @Override
    public BasePurchase parsePurchase(JSONObject json) {
        // Rebuilds a stored purchase from its JSON as a PurchaseRecord.
        return new PurchaseRecord(json);
    }
}
