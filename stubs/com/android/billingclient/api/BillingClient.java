// Stand-in for Google Play Billing (com.android.billingclient:billing), which is served only as an AAR: only what
// the SDK calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in billing client. Unpaid by default: a launched billing flow ends with USER_CANCELED and nothing is
 * bought. Product details come from the in-memory {@link #products} catalogue (empty until set); the account's
 * unconsumed purchases are {@link #owned} (empty, and only a paid flow adds to it). {@link #paid} is for tests
 * alone: this stand-in never sets it. Listeners are called on the main thread, as the library does.
 */
public class BillingClient {
    /** Tests only: when true, a launched flow buys the product. */
    public static volatile boolean paid;
    /** The store's catalogue, by product id. */
    public static final Map<String, ProductDetails> products = new ConcurrentHashMap<>();
    /** The Play account's unconsumed purchases. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Build checks nothing here. The library throws if pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult state() {
        return ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    /**
     * Marks the client ready at once without binding to the Play service, so
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows no purchase screen and ignores the activity, unlike the library.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return state();
        }
        // Only the first product is read. An empty or null list throws here.
        final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        final List<Purchase> bought = new ArrayList<>();
        if (paid) {
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.getPackageName())
                        .put("productIds", new JSONArray().put(details.getProductId()))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", params.obfuscatedAccountId)
                        .put("obfuscatedProfileId", params.obfuscatedProfileId)
                        .put("quantity", 1);
                bought.add(new Purchase(json.toString(), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.addAll(bought);
        }
        post(new Runnable() {
            public void run() {
                if (bought.isEmpty()) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid (billing stand-in)."), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result = state();
        if (ready) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(purchase);
                    result = result(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult answer = result;
        post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(answer, params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = state();
        final List<Purchase> list = new ArrayList<>();
        // Subscription queries always answer an empty list, because only in-app purchases are
        // kept.
        if (ready && SkuType.INAPP.equals(params.productType)) {
            list.addAll(owned);
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(result, list);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = state();
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = products.get(product.productId);
            if (ready && details != null && details.getProductType().equals(product.productType)) {
                list.add(details);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onProductDetailsResponse(result, new QueryProductDetailsResult(list));
            }
        });
    }
}
