/*
 * Contract for a store-specific payment plugin: parsing saved purchases, binding an activity,
 * querying products and prices, paying, reporting client delivery, and pause and resume hooks.
 * BasePaymentManager supplies the shared order bookkeeping.
 */
package app.payment;

import android.app.Activity;

import app.api.ResultCallback;
import app.store.BasePurchase;
import app.tracking.PurchaseInfo;

import java.util.List;

import org.json.JSONObject;

import plugin.PluginComponent;

public interface PaymentService extends PluginComponent {
    BasePurchase parsePurchase(JSONObject jsonObject);

    void reset();

    void bindActivity(Activity activity);

    void updateLocaleCurrencies(List productIds);

    void queryProducts(Activity activity, ResultCallback listener);

    boolean isPaying();

    void destroy();

    void enableClientDeliveryNotification();

    boolean deliverOrder(PurchaseInfo purchaseInfo);

    /**
     * BasePaymentManager.startPayment calls this only after its login, activity and busy checks
     * pass, and after currentOrder is set.
     */
    void pay(PurchaseInfo purchaseInfo);

    void startPayment(Activity activity, PurchaseInfo purchaseInfo);

    boolean canPay(PurchaseInfo purchaseInfo);

    void onPause();

    void onResume();
}
