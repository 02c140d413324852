/*
 * Static helpers around the Play Billing client. They include tables that mark response codes as
 * retryable, map them to SDK error codes and to readable messages, and filters over purchase
 * lists. They also wrap launching a purchase, consuming, querying purchases and querying product
 * details. Consuming and product-detail queries pass an attempt counter along and resend, with no
 * delay, up to two more times. Consume results are handled by ConsumeListener and
 * ConsumeRetryListener. Results reach callers through OrderCallback or ValueCallback;
 * launchBillingFlow is the one method that returns its result.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;

import app.payment.OrderCallback;
import app.store.BillingFailure;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import log.Logger;

import api.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {
    /**
     * Read through isRetryableCode, which queryProductDetailsWithRetry and ConsumeListener check
     * before sending a request again.
     */
    private static final List<Integer> retryableCodes = new ArrayList();
    private static final Map<Integer, Integer> errorCodeMap = new LinkedHashMap();
    /**
     * Read by getErrorMessage; a code without an entry gives null.
     */
    private static final Map<Integer, String> errorMessages = new LinkedHashMap();

    static {
        // Play Billing response codes worth retrying
        retryableCodes.add(6);
        retryableCodes.add(7);
        retryableCodes.add(-3);
        retryableCodes.add(-1);
        retryableCodes.add(2);
        retryableCodes.add(3);
        retryableCodes.add(12);
        // Play Billing response codes mapped to SDK error codes
        errorCodeMap.put(-3, 2002);
        errorCodeMap.put(-2, 2003);
        errorCodeMap.put(-1, 2004);
        errorCodeMap.put(0, 2000);
        errorCodeMap.put(1, 2005);
        errorCodeMap.put(2, 2006);
        errorCodeMap.put(3, 2007);
        errorCodeMap.put(4, 2008);
        errorCodeMap.put(5, 2009);
        errorCodeMap.put(6, 2010);
        errorCodeMap.put(7, 2011);
        errorCodeMap.put(8, 2012);
        errorCodeMap.put(12, 2013);
        errorMessages.put(-3, "[SERVICE_TIMEOUT] The request has reached the maximum timeout before Google Play responds.");
        errorMessages.put(-2, "[FEATURE_NOT_SUPPORTED] The requested feature is not supported by the Play Store on the current device.");
        errorMessages.put(-1, "[SERVICE_DISCONNECTED] The app is not connected to the Play Store service via the Google Play Billing Library.");
        errorMessages.put(0, "[SUCCESS]");
        errorMessages.put(1, "[USER_CANCELED] Transaction was canceled by the user.");
        errorMessages.put(2, "[SERVICE_UNAVAILABLE] The service is currently unavailable.");
        errorMessages.put(3, "[BILLING_UNAVAILABLE] A user billing error occurred during processing.");
        errorMessages.put(4, "[ITEM_UNAVAILABLE] The requested product is not available for purchase.");
        errorMessages.put(5, "[DEVELOPER_ERROR] Error resulting from incorrect usage of the API.");
        errorMessages.put(6, "[ERROR] Fatal error during the API action.");
        errorMessages.put(7, "[ITEM_ALREADY_OWNED] The purchase failed because the item is already owned.");
        errorMessages.put(8, "[ITEM_NOT_OWNED] Requested action on the item failed since it is not owned by the user.");
        errorMessages.put(12, "[NETWORK_ERROR] A network error occurred during the operation.");
    }

    /**
     * Codes with no entry fall back to 2001, which no entry uses. For example, 12 maps to 2013 and
     * 9 maps to 2001.
     */
    public static int mapResponseCode(int responseCode) {
        Integer sdkCode = errorCodeMap.get(Integer.valueOf(responseCode));
        if (sdkCode == null) {
            return 2001;
        }
        return sdkCode.intValue();
    }

    public static List<Purchase> filterValidPurchases(List<Purchase> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList(list.size());
            for (Purchase purchase : list) {
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                // A missing AccountIdentifiers counts the same as an empty account id.
                if (TextUtils.isEmpty(accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId())) {
                    int purchaseState = purchase.getPurchaseState();
                    if (purchaseState == 1 || purchaseState == 2) {
                        arrayList.add(purchase);
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Uses the same state filter as above. A null or empty productId keeps purchases of every
     * product, and null or empty input gives null.
     */
    public static List<Purchase> filterPurchasesByProduct(List<Purchase> list, String productId) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList(list.size());
            for (Purchase purchase : list) {
                if (TextUtils.isEmpty(productId) || purchase.getProducts().contains(productId)) {
                    int purchaseState = purchase.getPurchaseState();
                    if (purchaseState == 1 || purchaseState == 2) {
                        arrayList.add(purchase);
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    /**
     * A failed launch is logged and its result returned. Purchase results arrive through the
     * client's PurchasesUpdatedListener.
     */
    public static BillingResult launchBillingFlow(BillingClient billingClient, Activity activity, String profileId, String accountId, ProductDetails productDetails) {
        Logger.info("SFSDK", "Google BillingClient launch the billing flow, productId: " + productDetails.getProductId());
        // Each call builds parameters for exactly one product. The profile and account ids given
        // here are the values later read back through the purchase's AccountIdentifiers.
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())).setObfuscatedProfileId(profileId).setObfuscatedAccountId(accountId).setIsOfferPersonalized(true).build());
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("SFSDK", "Google BillingClient launch the billing flow successfully, productId: " + productDetails.getProductId());
            return result;
        }
        String debugMessage = result.getDebugMessage();
        Logger.error("SFSDK", "Google BillingClient launch the billing flow failed, productId: " + productDetails.getProductId() + ", code:" + responseCode + ", message:" + debugMessage);
        return result;
    }

    public static void consumePurchase(BillingClient billingClient, Purchase purchase, OrderCallback orderCallback) {
        // Starts at attempt 0; retries can raise it to 2, so at most three consume requests are
        // sent.
        consumePurchaseWithRetry(billingClient, purchase, orderCallback, 0);
    }

    public static void consumePurchaseWithRetry(BillingClient billingClient, Purchase purchase, OrderCallback orderCallback, int attempt) {
        String orderId = purchase.getOrderId();
        // Only the first product id is logged and passed on, so getProducts must be non-empty.
        String productId = purchase.getProducts().get(0);
        Logger.info("SFSDK", "Google BillingClient start consume purchase. productId:" + productId + ", orderId:" + orderId);
        // ConsumeListener receives the client, purchase and attempt, so it can start the next try
        // itself.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeListener(productId, orderId, orderCallback, attempt, billingClient, purchase));
    }

    public static void queryPurchases(BillingClient billingClient, String productType, final ValueCallback callback) {
        Logger.info("SFSDK", "Google BillingClient query purchases start...");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                int responseCode = billingResult.getResponseCode();
                // On success only state 1 and 2 purchases are passed on. On any failure the
                // callback gets an empty list, the same value it gets when nothing is owned.
                if (responseCode == 0) {
                    ArrayList arrayList = new ArrayList();
                    for (Purchase purchase : purchaseList) {
                        if (purchase.getPurchaseState() == 1) {
                            arrayList.add(purchase);
                        } else if (purchase.getPurchaseState() == 2) {
                            arrayList.add(purchase);
                        }
                    }
                    callback.accept(arrayList);
                    Logger.info("SFSDK", "Google BillingClient query purchases successfully. purchases: " + purchaseList);
                    return;
                }
                callback.accept(Collections.emptyList());
                Logger.info("SFSDK", "Google BillingClient query purchases failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
            }
        });
    }

    public static void queryProductDetails(BillingClient billingClient, List<String> list, OrderCallback orderCallback) {
        // Starts at attempt 0, so at most three queries are sent for one call.
        queryProductDetailsWithRetry(billingClient, list, orderCallback, 0);
    }

    private static void queryProductDetailsWithRetry(final BillingClient billingClient, final List<String> list, final OrderCallback orderCallback, final int attempt) {
        ArrayList products = new ArrayList();
        for (String productId : list) {
            // Every id is queried as an in-app, one-time product.
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        Logger.info("SFSDK", "Google BillingClient start query product details:" + list);
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    // An OK response with no details is reported as a failure with code 2010 and
                    // is not retried.
                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        Logger.info("SFSDK", "Google BillingClient query product details successfully. " + list);
                        // A null callback is allowed, and the result is then only logged.
                        if (orderCallback != null) {
                            orderCallback.onSuccess(productDetailsList);
                            return;
                        }
                        return;
                    }
                    Logger.warn("SFSDK", "Google BillingClient query product details is null or empty.");
                    if (orderCallback != null) {
                        orderCallback.onFailure(new BillingFailure("Query Product Details", 2010, billingResult.getDebugMessage()));
                        return;
                    }
                    return;
                }
                Logger.error("SFSDK", "Google BillingClient query product details failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
                // A query is sent again only for a retryable code while attempt is 0 or 1. For
                // example, -1 on attempts 0, 1 and 2 ends in onFailure after three queries.
                if (attempt < 2 && BillingHelper.isRetryableCode(responseCode)) {
                    BillingHelper.queryProductDetailsWithRetry(billingClient, list, orderCallback, attempt + 1);
                    return;
                }
                if (orderCallback != null) {
                    orderCallback.onFailure(new BillingFailure("Query Product Details", billingResult));
                }
            }
        });
    }

    public static String getErrorMessage(int responseCode) {
        // Returns null for a code with no message.
        return errorMessages.get(Integer.valueOf(responseCode));
    }

    public static boolean isRetryableCode(int responseCode) {
        return retryableCodes.contains(Integer.valueOf(responseCode));
    }
}
