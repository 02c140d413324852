/*
 * Tracks store purchases from server order creation to delivery. Server-created orders and store
 * purchases sit in two concurrent maps, and both maps are persisted to files through FileStorage.
 * startPayment blocks overlapping payments with the paying and checking flags, records
 * currentOrder and hands off to the subclass's pay. Subclasses report back through
 * onPurchaseSuccess or onPaymentFailed. completeOrder saves a purchase at state 2 and asks
 * OrderApi to complete it, falling back to recheckOrder on failed or inconclusive replies. With
 * client delivery enabled, a completed purchase waits at state 3 until deliverOrder moves it to 4
 * and notifies the server; it reaches state 5 and is removed, and restorePurchases resumes saved
 * purchases from their state.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.GameSdk;
import app.api2.OrderApi;
import api.ResultCallback;
import app.device.UiUtils;
import log.Logger;
import app.res.AppStrings;
import app.store.BasePurchase;
import app.store.BillingFailure;
import app.store.StatusFlags;
import app.thread.ThreadUtils;
import entity.User;
import app.tracking.Order;
import app.tracking.PurchaseInfo;

import analytics2.AnalyticsManager;

import dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leaves the store-specific parts of PaymentService to subclasses: pay, parsePurchase, reset,
 * bindActivity, product queries and the pause and resume hooks.
 */
public abstract class BasePaymentManager implements PaymentService {

    protected final List reportedOrderTokens = new CopyOnWriteArrayList();
    /**
     * Keyed by the SDK order id, Order.getOrderId().
     */
    protected final ConcurrentHashMap<String, PurchaseInfo> orders = new ConcurrentHashMap<>();
    /**
     * Maps a BasePurchase by its store order id, purchase.getOrderId(). deliverOrder finds entries
     * by Order.getStoreOrderId(), so the two ids must match for a delivery to be found.
     */
    protected final ConcurrentHashMap purchases = new ConcurrentHashMap();
    protected Context context;
    /**
     * Holds at most one loading dialog; showProgress only creates a new one when this is null or
     * no longer showing.
     */
    protected LoadingDialog progressDialog;
    /**
     * Weak so that holding the activity here does not keep a finished screen from being garbage
     * collected; getActivity can therefore return null at any time.
     */
    protected WeakReference activityRef;
    protected String appId;
    /**
     * Blocks a second startPayment while set. onPurchaseSuccess and resetPayingFlag clear it, and
     * onPaymentFailed clears it unless orderPending is set.
     */
    public volatile boolean paying;
    /**
     * While set, startPayment refuses with a toast. onPurchaseSuccess, onPaymentFailed and
     * resetCheckingFlag clear it.
     */
    protected volatile boolean checking;
    /**
     * Keeps paying and currentOrder alive through onPaymentFailed. onPurchaseSuccess,
     * resetPayingFlag and the start of a new payment clear it.
     */
    protected volatile boolean orderPending;
    protected volatile boolean payPendingConnection;
    protected volatile boolean catalogPendingConnection;
    /**
     * Nothing shown turns this off once enableClientDeliveryNotification sets it. It decides
     * whether a completed purchase stays at state 3 waiting for deliverOrder, or goes straight to
     * state 5 and is removed.
     */
    protected volatile boolean clientDeliveryEnabled;
    protected volatile List cachedItems;
    /**
     * onPurchaseSuccess clears this only when the succeeding order has the same order id, and
     * onPaymentFailed clears it only when no order is pending.
     */
    public PurchaseInfo currentOrder;

    /**
     * Releases a stuck payment by clearing paying and orderPending together. It must also drop
     * orderPending, which would otherwise keep paying set through later failures. currentOrder is
     * left as it is, and the warning is logged only if paying was actually set.
     */
    protected final Runnable resetPayingFlag = new Runnable() {
        public void run() {
            if (paying) {
                paying = false;
                orderPending = false;
                Logger.warn("SFSDK", "Payment reset order paying flag.");
            }
        }
    };
    /**
     * Clears a stuck checking flag so startPayment accepts payments again, and logs only when the
     * flag was set.
     */
    protected final Runnable resetCheckingFlag = new Runnable() {
        public void run() {
            if (checking) {
                checking = false;
                Logger.warn("SFSDK", "Payment reset order checking flag.");
            }
        }
    };

    /**
     * Runs on a worker thread, queued by deliverOrder after the purchase has been saved at state
     * 4, to tell the server the game delivered the item.
     */
    class DeliveryNotifyTask implements Runnable {
        final BasePaymentManager outer;
        final PurchaseInfo purchaseInfo;
        final BasePurchase purchase;

        DeliveryNotifyTask(BasePaymentManager outer, PurchaseInfo purchaseInfo, BasePurchase purchase) {
            this.outer = outer;
            this.purchaseInfo = purchaseInfo;
            this.purchase = purchase;
        }

        public void run() {
            OrderApi.completePlatformOrder(outer.getUserId(), this.purchaseInfo, new DeliveryNotifyCallback(this));
        }

        class DeliveryNotifyCallback implements app.api.ResultCallback {
            final DeliveryNotifyTask task;

            DeliveryNotifyCallback(DeliveryNotifyTask task) {
                this.task = task;
            }

            /**
             * The sandbox flag is recorded for every reply. Status 3 or 2 leaves the purchase at
             * state 4 in the saved purchases, so a later restorePurchases sends it through
             * deliverOrder again. Any other status ends the purchase at state 5 and removes it
             * from both maps and their files.
             */
            public void onDeliverySuccess(StatusFlags result) {
                int status = result.getCode();
                task.purchaseInfo.setSandbox(result.isFlagSet());
                Logger.infoFormat("SFSDK", "Sdk notify server delivery success. orderId: %s, State: %d, Sandbox: %d", task.purchaseInfo.getOrder().getOrderId(), status, result.getFlag());
                if (status == 3) {
                    Logger.error("SFSDK", "Sdk notify server delivery success. But check state is unknown, please contact us.");
                    return;
                }
                if (status == 2) {
                    Logger.error("SFSDK", "Sdk notify server delivery success. But check state is failed, please contact us.");
                    return;
                }
                task.purchase.setOrderState(5);
                task.outer.removeOrder(task.purchaseInfo, task.purchase);
                AnalyticsManager.getInstance().notifyPaymentEvent("sdk_notified_success", task.purchaseInfo);
            }

            /**
             * Only logs. The purchase keeps state 4 on disk, so the notification can be retried
             * after the next restorePurchases.
             */
            public void onFailed(int errorCode, String errorMsg) {
                Logger.error("SFSDK", "Sdk notify server delivery failed. code:" + errorCode + ", message:" + errorMsg);
            }

            public void onSuccess(Object result) {
                onDeliverySuccess((StatusFlags) result);
            }
        }
    }

    /**
     * Handles the server reply to completeOrder. A transport failure falls back to recheckOrder
     * with the same caller callback, so the caller still gets exactly one answer, now from the
     * recheck.
     */
    class CompleteOrderCallback implements app.api.ResultCallback {
        final BasePaymentManager outer;
        final PurchaseInfo purchaseInfo;
        final String orderId;
        final BasePurchase purchase;
        final OrderCallback callback;

        CompleteOrderCallback(BasePaymentManager outer, PurchaseInfo purchaseInfo, String orderId, BasePurchase purchase, OrderCallback callback) {
            this.outer = outer;
            this.purchaseInfo = purchaseInfo;
            this.orderId = orderId;
            this.purchase = purchase;
            this.callback = callback;
        }

        /**
         * Moves the result to the UI thread, so state changes and the caller's OrderCallback both
         * run there.
         */
        public void onCompleteResult(StatusFlags status) {
            ThreadUtils.runOnUiThread(new CompleteOrderTask(this, status));
        }

        public void onFailed(int errorCode, String errorMsg) {
            Logger.error("SFSDK", "Sdk complete order failed. code:" + errorCode + ", message:" + errorMsg);
            outer.recheckOrder(purchase, purchaseInfo, callback);
        }

        public void onSuccess(Object result) {
            onCompleteResult((StatusFlags) result);
        }

        class CompleteOrderTask implements Runnable {
            final CompleteOrderCallback owner;
            final StatusFlags status;

            CompleteOrderTask(CompleteOrderCallback owner, StatusFlags status) {
                this.owner = owner;
                this.status = status;
            }

            /**
             * Status 3 or 2 asks the server again through recheckOrder. Status 1 or 4 counts as
             * success, and any other status ends in failure 1017. For example, status 4 with
             * client delivery disabled sets state 5, removes the purchase from orders and
             * purchases, then calls onSuccess(status).
             */
            public void run() {
                int code = this.status.getCode();
                owner.purchaseInfo.setSandbox(this.status.isFlagSet());
                Logger.infoFormat("SFSDK", "Sdk complete order success. orderId: %s, State: %d, Sandbox: %d", owner.orderId, code, this.status.getFlag());
                if (code == 3) {
                    Logger.error("SFSDK", "Sdk complete order success. But check state is unknown, please contact us.");
                    owner.outer.recheckOrder(owner.purchase, owner.purchaseInfo, owner.callback);
                } else if (code == 2) {
                    Logger.error("SFSDK", "Sdk complete order success. But check state is failed, please contact us.");
                    owner.outer.recheckOrder(owner.purchase, owner.purchaseInfo, owner.callback);
                } else if (code == 1 || code == 4) {
                    // isDeliverable needs client delivery enabled and a purchase in the purchased
                    // state. Only then is the purchase kept at state 3 for the game to deliver.
                    if (owner.outer.isDeliverable(owner.purchase)) {
                        owner.purchase.setOrderState(3);
                        owner.outer.savePurchases();
                    } else {
                        owner.purchase.setOrderState(5);
                        owner.outer.removeOrder(owner.purchaseInfo, owner.purchase);
                    }
                    owner.callback.onSuccess(this.status);
                } else {
                    owner.purchase.setOrderState(5);
                    owner.outer.removeOrder(owner.purchaseInfo, owner.purchase);
                    owner.callback.onFailure(new BillingFailure("Complete Order", 1017, owner.outer.getString(AppStrings.completeOrderFailed)));
                }
            }
        }
    }

    /**
     * Handles the reply to recheckOrder. It maps statuses like CompleteOrderCallback, except that
     * 2, 3 and transport failures end in onFailure instead of another check. A completeOrder call
     * therefore makes at most one extra server round trip.
     */
    class RecheckOrderCallback implements app.api.ResultCallback {
        final BasePaymentManager outer;
        final PurchaseInfo purchaseInfo;
        final String orderId;
        final OrderCallback callback;
        final BasePurchase purchase;

        RecheckOrderCallback(BasePaymentManager outer, PurchaseInfo purchaseInfo, String orderId, OrderCallback callback, BasePurchase purchase) {
            this.outer = outer;
            this.purchaseInfo = purchaseInfo;
            this.orderId = orderId;
            this.callback = callback;
            this.purchase = purchase;
        }

        /**
         * The log and the sandbox flag are handled on the network callback's thread; the state
         * changes and the caller callback are posted to the UI thread.
         */
        public void onCheckResult(StatusFlags result) {
            int code = result.getCode();
            purchaseInfo.setSandbox(result.isFlagSet());
            Logger.infoFormat("SFSDK", "Sdk complete order check success. orderId: %s, State: %d, Sandbox: %d", orderId, code, result.getFlag());
            ThreadUtils.runOnUiThread(new RecheckOrderTask(this, code, result));
        }

        public void onFailed(int errorCode, String errorMsg) {
            Logger.error("SFSDK", "Sdk complete order check failed. code:" + errorCode + ", message:" + errorMsg);
            ThreadUtils.runOnUiThread(new RecheckFailureTask(this, errorCode, errorMsg));
        }

        public void onSuccess(Object result) {
            onCheckResult((StatusFlags) result);
        }

        class RecheckFailureTask implements Runnable {
            final RecheckOrderCallback owner;
            final int code;
            final String message;

            RecheckFailureTask(RecheckOrderCallback owner, int code, String message) {
                this.owner = owner;
                this.code = code;
                this.message = message;
            }

            public void run() {
                this.owner.callback.onFailure(new BillingFailure("Complete Order", code, message));
            }
        }

        class RecheckOrderTask implements Runnable {
            final RecheckOrderCallback owner;
            final int state;
            final StatusFlags status;

            RecheckOrderTask(RecheckOrderCallback owner, int state, StatusFlags status) {
                this.owner = owner;
                this.state = state;
                this.status = status;
            }

            public void run() {
                // On status 3 or 2 the purchase is not touched, so it stays saved at state 2, and
                // restorePurchases resubmits it on the next start.
                if (state == 3) {
                    Logger.error("SFSDK", "Sdk complete order check success. But check state is unknown, please contact us.");
                    owner.callback.onFailure(new BillingFailure("Complete Order", 1017, owner.outer.getString(AppStrings.completeOrderFailed)));
                } else if (state == 2) {
                    Logger.error("SFSDK", "Sdk complete order check success. But check state is failed, please contact us.");
                    owner.callback.onFailure(new BillingFailure("Complete Order", 1017, owner.outer.getString(AppStrings.completeOrderFailed)));
                } else if (state == 1 || state == 4) {
                    if (owner.outer.isDeliverable(owner.purchase)) {
                        owner.purchase.setOrderState(3);
                        owner.outer.savePurchases();
                    } else {
                        owner.purchase.setOrderState(5);
                        owner.outer.removeOrder(owner.purchaseInfo, owner.purchase);
                    }
                    owner.callback.onSuccess(status);
                    // The recheck event is reported only after a successful status, after the
                    // caller has been told.
                    AnalyticsManager.getInstance().notifyPaymentEvent("sdk_recheck_order", owner.purchaseInfo);
                } else {
                    owner.purchase.setOrderState(5);
                    owner.outer.removeOrder(owner.purchaseInfo, owner.purchase);
                    owner.callback.onFailure(new BillingFailure("Complete Order", 1017, owner.outer.getString(AppStrings.completeOrderFailed)));
                }
            }
        }
    }

    /**
     * Forwards to dispatchPurchaseState; the query callback in restorePurchases calls it once the
     * order details arrive.
     */
    static void processPurchase(BasePaymentManager manager, PurchaseInfo purchaseInfo, BasePurchase purchase) {
        manager.dispatchPurchaseState(purchaseInfo, purchase);
    }

    // 2: completion not confirmed yet, 3: waiting for client delivery, 4: delivered, server not yet notified
    private void dispatchPurchaseState(PurchaseInfo purchaseInfo, BasePurchase purchase) {
        Order platformOrder = purchaseInfo.getOrder();
        String orderId;
        if (platformOrder != null) {
            orderId = platformOrder.getOrderId();
        } else {
            orderId = purchase.getObfuscatedAccountId();
        }

        // Only states 2, 3 and 4 trigger work. State 2 resubmits, 3 re-announces success for
        // delivery, 4 repeats the delivery notice, and any other state is ignored.
        int state = purchase.getOrderState();
        if (state == 2) {
            resubmitOrder(purchase, purchaseInfo, orderId);
        } else if (state == 3) {
            // needDeliver is true so PaymentManager.onPaySuccess tells the game again, and the
            // game can deliver the item and call deliverOrder.
            onPurchaseSuccess(purchaseInfo, true);
        } else if (state != 4) {
        } else {
            deliverOrder(purchaseInfo);
        }
    }

    /**
     * Asks the server whether an unconfirmed completion went through, rather than completing
     * again. A success status leads to onPurchaseSuccess with delivery requested.
     */
    public void resubmitOrder(BasePurchase purchase, PurchaseInfo purchaseInfo, String orderId) {
        AnalyticsManager.getInstance().notifyPaymentEvent("sdk_resubmit_order", purchaseInfo);
        recheckOrder(purchase, purchaseInfo, new OrderCallback() {
            public void onFailure(BillingFailure failure) {
            }

            public void onSuccess(Object result) {
                onResubmitSuccess((StatusFlags) result);
            }

            public void onResubmitSuccess(StatusFlags status) {
                onPurchaseSuccess(purchaseInfo, true);
            }
        });
    }

    public void completeOrder(BasePurchase purchase, PurchaseInfo purchaseInfo, OrderCallback callback) {
        String userId;
        if (TextUtils.isEmpty(purchase.getObfuscatedProfileId())) {
            userId = getUserId();
        } else {
            userId = purchase.getObfuscatedProfileId();
        }

        String orderId = purchase.getObfuscatedAccountId();
        // Any empty id, product id or token fails at once with code 1017. Nothing is stored or
        // sent in that case.
        if (TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(purchase.getOrderId())
                || TextUtils.isEmpty(purchase.getProductId())
                || TextUtils.isEmpty(purchase.getPurchaseToken())) {
            dismissProgress();
            callback.onFailure(new BillingFailure("Complete Order", 1017, getString(AppStrings.completeOrderFailed)));
            return;
        }

        // The purchase is persisted at state 2 before the network call. If the process dies
        // mid-request, restorePurchases finds it and resubmits it instead of losing it.
        purchase.setOrderState(2);
        purchases.put(purchase.getOrderId(), purchase);
        savePurchases();

        OrderApi.completeOrder(userId, orderId, purchase, new CompleteOrderCallback(this, purchaseInfo, orderId, purchase, callback));
    }

    /**
     * On success the returned PurchaseInfo is cached in orders under its own order id, but not
     * written to the file here. The caller receives the result, or null on any failure.
     */
    public void createOrder(String userId, String productId, ResultCallback callback) {
        OrderApi.createPlatformOrder(userId, productId, new app.api.ResultCallback() {
            public void onCreated(PurchaseInfo result) {
                if (result != null) {
                    Order order = result.getOrder();
                    Logger.info("SFSDK", "Create order success. orderId:" + order.getOrderId());
                    orders.put(order.getOrderId(), result);
                    AnalyticsManager.getInstance().notifyPaymentEvent("sdk_create_order", result);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            public void onFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            public void onSuccess(Object result) {
                onCreated((PurchaseInfo) result);
            }
        });
    }

    /**
     * Relies on initialize having set context.
     */
    public String getString(int id) {
        return context.getString(id);
    }

    @Override
    public void initialize(Context context, String appId) {
        this.appId = appId;
        this.context = context;
    }

    @Override
    public boolean isPaying() {
        return paying;
    }

    /**
     * A different activity, including null, drops the old reference. The new one is stored only
     * while it is neither finishing nor destroyed, so after a dead activity getActivity returns
     * null.
     */
    public void setActivity(Activity activity) {
        if (activityRef != null && activityRef.get() != activity) {
            activityRef.clear();
            activityRef = null;
        }
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activityRef = new WeakReference(activity);
        }
    }

    @Override
    public void destroy() {
        reset();
    }

    /**
     * Removes the order by SDK order id and the purchase by store order id. Each file is rewritten
     * only if that map actually held the key.
     */
    protected void removeOrder(PurchaseInfo purchaseInfo, BasePurchase purchase) {
        String orderId;
        Order platformOrder = purchaseInfo.getOrder();
        if (platformOrder != null) {
            orderId = platformOrder.getOrderId();
        } else {
            orderId = purchase.getObfuscatedAccountId();
        }

        if (!TextUtils.isEmpty(orderId)) {
            if (orders.containsKey(orderId)) {
                orders.remove(orderId);
                saveOrders();
            }
        }

        orderId = purchase.getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            if (purchases.containsKey(orderId)) {
                purchases.remove(orderId);
                savePurchases();
            }
        }
    }

    /**
     * Uses the same user id rule as completeOrder and leaves the purchase's state unchanged. The
     * outcome is settled entirely in RecheckOrderCallback.
     */
    public void recheckOrder(BasePurchase purchase, PurchaseInfo purchaseInfo, OrderCallback callback) {
        String userId;
        if (TextUtils.isEmpty(purchase.getObfuscatedProfileId())) {
            userId = getUserId();
        } else {
            userId = purchase.getObfuscatedProfileId();
        }

        String orderId = purchase.getObfuscatedAccountId();
        OrderApi.checkCompleteOrder(userId, orderId, purchase, new RecheckOrderCallback(this, purchaseInfo, orderId, callback, purchase));
    }

    /**
     * A found order is cached under the requested orderId, not the id inside the result. On
     * failure the caller gets the previously cached entry for that id, or null.
     */
    public void queryOrder(String userId, String orderId, ResultCallback callback) {
        OrderApi.getOrderDetails(userId, orderId, new app.api.ResultCallback() {
            public void onDetails(PurchaseInfo result) {
                if (result != null) {
                    orders.put(orderId, result);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            public void onFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onResult(orderId == null ? null : orders.get(orderId));
                }
            }

            public void onSuccess(Object result) {
                onDetails((PurchaseInfo) result);
            }
        });
    }

    protected boolean isDeliverable(BasePurchase purchase) {
        return clientDeliveryEnabled && purchase.isPurchased();
    }

    /**
     * Orders without a platform order id are ignored. The others replace any entry with the same
     * id and are saved.
     */
    public void addOrder(PurchaseInfo purchaseInfo) {
        Order platformOrder = purchaseInfo.getOrder();
        if (platformOrder != null && !TextUtils.isEmpty(platformOrder.getOrderId())) {
            orders.put(platformOrder.getOrderId(), purchaseInfo);
            saveOrders();
        }
    }

    /**
     * Entries older than the cutoff are skipped, and because saveOrders writes only the map, they
     * vanish from the file at the next save. A parse error stops the loop, keeping the entries
     * read before it.
     */
    public void loadOrders() {
        try {
            String content = FileStorage.readFile(appId, "orders");
            if (!TextUtils.isEmpty(content)) {
                long currentTimeMillis = System.currentTimeMillis();
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PurchaseInfo purchaseInfo = new PurchaseInfo(jsonObject);
                    // only orders created within the last 7 days are kept
                    if (currentTimeMillis - purchaseInfo.getCreateTime() > 604800000L) continue;
                    Order order = purchaseInfo.getOrder();
                    if (order != null && !TextUtils.isEmpty(order.getOrderId())) {
                        orders.put(order.getOrderId(), purchaseInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When called off the main thread, it posts itself to the UI thread and returns. It also
     * clears the reference to a dialog that is not showing, and ignores exceptions from
     * dismissing.
     */
    public void dismissProgress() {
        if (ThreadUtils.isMainThread()) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            } catch (Exception ignored) {
            }
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgress();
                }
            });
        }
    }

    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return (Activity) activityRef.get();
    }

    /**
     * Returns null when no user is logged in; startPayment treats that as not logged in.
     */
    public String getUserId() {
        User currentUser = GameSdk.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }

        return currentUser.getUid();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Serialises the values on a worker thread. Iterating a ConcurrentHashMap is weakly
     * consistent, so changes made during the write may or may not be included.
     */
    public void saveOrders() {
        ThreadUtils.executeOnWorker(new Runnable() {
            public void run() {
                try {
                    Collection collection = orders.values();
                    JSONArray jsonArray = new JSONArray();
                    Iterator iterator = collection.iterator();

                    while (iterator.hasNext()) {
                        PurchaseInfo purchaseInfo = (PurchaseInfo) iterator.next();
                        JSONObject jsonObject = purchaseInfo.toJson();
                        jsonArray.put(jsonObject);
                    }

                    // An empty map writes an empty string, which makes FileStorage delete the file
                    // rather than leave stale orders behind.
                    String content = "";
                    if (jsonArray.length() > 0) {
                        content = jsonArray.toString();
                    }

                    FileStorage.writeFile(appId, "orders", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes every purchase still in the map, at whatever state it holds, so restorePurchases can
     * resume it; an empty map deletes the file.
     */
    public void savePurchases() {
        ThreadUtils.executeOnWorker(new Runnable() {
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    Iterator iterator = purchases.values().iterator();

                    while (iterator.hasNext()) {
                        BasePurchase purchase = (BasePurchase) iterator.next();
                        JSONObject jsonObject = purchase.toJson();
                        jsonArray.put(jsonObject);
                    }

                    String content = "";
                    if (jsonArray.length() > 0) {
                        content = jsonArray.toString();
                    }

                    FileStorage.writeFile(appId, "purchases", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void enableClientDeliveryNotification() {
        clientDeliveryEnabled = true;
        Logger.info("SFSDK", "Game enable client delivery notification.");
        Map map = new HashMap();
        map.put("success", Boolean.TRUE);
        AnalyticsManager.getInstance().trackEvent("sdk_client_delivery_notify", map, null);
    }

    /**
     * Returns true once the delivery notice is queued; the server's answer arrives later in
     * DeliveryNotifyTask. The purchase must already be in purchases, put there by completeOrder or
     * restorePurchases, or the call returns false.
     */
    @Override
    public boolean deliverOrder(PurchaseInfo purchaseInfo) {
        if (!clientDeliveryEnabled) {
            Logger.warn("SFSDK", "The game does not enable client delivery notification. Please invoke 'enableClientDeliveryNotification()' method first.");
            return false;
        }
        if (purchaseInfo != null && purchaseInfo.getOrder() != null) {
            String orderId = purchaseInfo.getOrder().getStoreOrderId();
            BasePurchase purchase;
            if (TextUtils.isEmpty(orderId)) {
                purchase = null;
            } else {
                purchase = (BasePurchase) purchases.get(orderId);
            }

            if (purchase == null) {
                Logger.warn("SFSDK", "The order purchase info is null. Skip notification server delivery.");
                return false;
            }

            // State 4 is saved before the worker runs, so a failed or interrupted notice is
            // repeated from restorePurchases.
            purchase.setOrderState(4);
            savePurchases();
            AnalyticsManager.getInstance().notifyPaymentEvent("sdk_delivery_success", purchaseInfo);
            ThreadUtils.executeOnWorker(new DeliveryNotifyTask(this, purchaseInfo, purchase));
            return true;
        }

        Logger.warn("SFSDK", "The order detail info is null. Skip notification server delivery.");
        return false;
    }

    /**
     * Re-posts itself to the UI thread when needed. It creates a dialog only if none is showing
     * and the stored activity is alive, so with no activity no dialog appears.
     */
    protected void showProgress() {
        if (ThreadUtils.isMainThread()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog = new LoadingDialog(activity);
                    progressDialog.show();
                }
            }
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    showProgress();
                }
            });
        }
    }

    /**
     * Checks run in order: login, with a toast and a failure report, then a live activity and
     * user, then an active payment, then an order check. Each refused case except a dead activity
     * reports a failure through PaymentManager.
     */
    @Override
    public void startPayment(Activity activity, PurchaseInfo purchaseInfo) {
        if (TextUtils.isEmpty(getUserId())) {
            UiUtils.showToastFromResource(activity, AppStrings.notLoggedIn);
            PaymentManager.getInstance().notifyPaymentFailed(-1, getString(AppStrings.notLoggedIn));
            return;
        }
        Logger.info("SFSDK", "Payment start...");
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && GameSdk.getInstance().getCurrentUser() != null) {
            if (paying) {
                Logger.warn("SFSDK", "Payment canceled, a pay task already in process. productId:" + purchaseInfo.getProductId());
                PaymentManager.getInstance().notifyPaymentFailed(-1, getString(AppStrings.PAY_IN_PROGRESS));
                return;
            }
            if (checking) {
                Logger.warn("SFSDK", "Payment now is checking order, please retry later.");
                Toast.makeText(activity, getString(AppStrings.orderCheckingInProgress), Toast.LENGTH_LONG).show();
                PaymentManager.getInstance().notifyPaymentFailed(-1, getString(AppStrings.orderCheckingInProgress));
                return;
            }
            // currentOrder and the activity must be set before pay, because the result handlers
            // read them. A pending flag left by an earlier check does not belong to this payment.
            currentOrder = purchaseInfo;
            orderPending = false;
            setActivity(activity);
            pay(purchaseInfo);
        }
    }

    /**
     * Clears all three flags whether or not the order matches. The game is told only when a
     * platform order exists and needDeliver is true. currentOrder is cleared only for the same
     * order id, so a restored older order B does not drop an in-progress order A.
     */
    public void onPurchaseSuccess(PurchaseInfo purchaseInfo, boolean needDeliver) {
        dismissProgress();
        paying = false;
        checking = false;
        orderPending = false;
        Order platformOrder = purchaseInfo.getOrder();
        if (platformOrder != null) {
            AnalyticsManager.getInstance().notifyPaymentEvent("sdk_purchase_success", purchaseInfo);
            if (needDeliver) {
                PaymentManager.getInstance().onPaySuccess(purchaseInfo);
            }
        }

        String orderId;
        if (platformOrder == null) {
            orderId = null;
        } else {
            orderId = platformOrder.getOrderId();
        }

        Order currentOrderInfo;
        if (currentOrder == null) {
            currentOrderInfo = null;
        } else {
            currentOrderInfo = currentOrder.getOrder();
        }

        if (currentOrderInfo != null && TextUtils.equals(orderId, currentOrderInfo.getOrderId())) {
            currentOrder = null;
        }
    }

    /**
     * Fire and forget: both outcomes are only logged, and nothing local changes.
     */
    public void updateOrderInfo(Order order) {
        OrderApi.updateOrder(order, new app.api.ResultCallback() {
            public void onUpdated(Void result) {
                Logger.info("SFSDK", "Sdk update order info success. orderId:" + order.getOrderId());
            }

            public void onFailed(int errorCode, String errorMsg) {
                Logger.error("SFSDK", "Sdk update order info failed. code:" + errorCode + ", message:" + errorMsg);
            }

            public void onSuccess(Object result) {
                onUpdated((Void) result);
            }
        });
    }

    /**
     * Always reports the failure and clears checking. While orderPending is set, paying and
     * currentOrder survive, so the pending order still blocks new payments and stays available to
     * the success path.
     */
    public void onPaymentFailed(BillingFailure failure) {
        dismissProgress();
        AnalyticsManager.getInstance().notifyPaymentEventWithExtra("sdk_payment_failed", currentOrder, failure);
        PaymentManager.getInstance().notifyPaymentFailed(failure.getResponseCode(), failure.getMessage());
        checking = false;
        if (!orderPending) {
            paying = false;
            currentOrder = null;
        }
    }

    /**
     * Should run after initialize, loadOrders and enableClientDeliveryNotification. State 3
     * purchases are kept only if client delivery is already enabled, and cached orders avoid a
     * server query. Skipped purchases are not put back in the map, so the next savePurchases drops
     * them from the file.
     */
    public void restorePurchases() {
        try {
            String content = FileStorage.readFile(appId, "purchases");
            if (!TextUtils.isEmpty(content)) {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BasePurchase purchase = parsePurchase(jsonObject);
                    int state = purchase.getOrderState();
                    if (state == 5) continue;
                    if (state == 3 && !isDeliverable(purchase)) continue;

                    String userId;
                    if (TextUtils.isEmpty(purchase.getObfuscatedProfileId())) {
                        userId = getUserId();
                    } else {
                        userId = purchase.getObfuscatedProfileId();
                    }

                    String orderId = purchase.getObfuscatedAccountId();
                    // The purchase is registered before dispatch, so deliverOrder and removeOrder
                    // can find it by store order id.
                    purchases.put(purchase.getOrderId(), purchase);

                    PurchaseInfo purchaseInfo = (PurchaseInfo) orders.get(orderId);
                    if (purchaseInfo != null) {
                        dispatchPurchaseState(purchaseInfo, purchase);
                        continue;
                    }

                    // When the order is not cached, it is fetched asynchronously and cached by
                    // queryOrder. Only a non-null result is dispatched, so a failed query without
                    // a cached entry leaves the purchase waiting in the map.
                    queryOrder(userId, orderId, new ResultCallback() {
                        public void onFound(PurchaseInfo found) {
                            if (found != null) {
                                BasePaymentManager.processPurchase(BasePaymentManager.this, found, purchase);
                            }
                        }

                        public void onResult(Object result) {
                            onFound((PurchaseInfo) result);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
