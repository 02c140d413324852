/*
 * Runs in-app purchases through one registered PaymentService plugin. pay checks that a plugin
 * exists and that no payment is busy, shows a loading dialog, and asks OrderApi to create an
 * order. On success it attaches the order to the PurchaseInfo on the UI thread and passes it to
 * the plugin's startPayment. Failures in pay reach GameSdk.handlePaymentFailure on the UI thread,
 * and onPaySuccess forwards completed purchases to GameSdk.onPaymentSuccessNotify. PluginManager
 * sets the plugin through registerPayPlugin, and the remaining methods forward lifecycle, product,
 * currency and delivery calls to it, printing and swallowing any exception.
 */
package app.payment;

import android.app.Activity;

import app.GameSdk;
import app.api.ResultCallback;
import app.api2.OrderApi;
import app.device.UiUtils;
import plugin.PluginInfo;
import plugin.PluginManager;
import app.res.AppStrings;
import app.thread.ThreadUtils;
import entity.User;
import app.tracking.Order;
import app.tracking.PurchaseInfo;

import analytics2.AnalyticsManager;

import dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import log.Logger;

public class PaymentManager {
    /**
     * Set only by registerPayPlugin, when PluginManager initializes a payment plugin that
     * implements PaymentService; null until then.
     */
    private PaymentService payComponent;
    /**
     * True from the start of order creation in pay until the order callback or a synchronous
     * exception clears it. It is volatile because onFailed clears it on whatever thread OrderApi
     * calls back on.
     */
    private volatile boolean paying;
    /**
     * Set by showDialog while an order is being created and reset to null by dismissDialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Dismisses the dialog only if it is still showing, always drops the reference, and swallows
     * exceptions so cleanup never breaks a callback.
     */
    private void dismissDialog() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            loadingDialog = null;
        } catch (Exception ignore) {
        }
    }

    /**
     * With a null, finishing or destroyed activity no dialog is created and loadingDialog keeps
     * its previous value.
     */
    private void showDialog(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }
    }

    /**
     * PluginManager creates the instance lazily and registerPluginType reaches the same one, so
     * every caller shares a single PaymentManager.
     */
    public static PaymentManager getInstance() {
        return PluginManager.getInstance().getPaymentManager();
    }

    /***
     * 支付失败，一般用于支付的时候用的。参考：{@link PaymentService}
     */
    public void notifyPaymentFailed(int code, String message) {
        Logger.e("SFSDK", "Sdk payment failed. code:" + code + "; message:" + message);
        // Posting to the UI thread means callers on any thread can report failures, while the
        // GameSdk handler always runs on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.getInstance().handlePaymentFailure(code, message);
            }
        });
    }

    public void checkPendingPurchases(Activity activity) {
        try {
            // With no plugin registered, this throws inside the try and only prints the stack
            // trace.
            payComponent.bindActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pay(Activity activity, PurchaseInfo purchase, User user) {
        try {
            if (payComponent == null) {
                Logger.e("SFSDK", "The current PayComponent is null. Do you call the init method? ");
                notifyPaymentFailed(-1, "The current PayComponent is null. Do you call the init method? ");
                return;
            }
            // Blocks a second payment while the plugin reports one in progress or an order is
            // still being created here. The user sees a toast, and the caller still receives a
            // failure with code -1 and the same text.
            if (payComponent.isPaying() || paying) {
                Logger.w("SFSDK", "Paying or creating an order now, just ignore this payment for product id:" + purchase.getProductId());
                UiUtils.showToastFromResource(activity, AppStrings.PAY_IN_PROGRESS);
                notifyPaymentFailed(-1, activity.getString(AppStrings.PAY_IN_PROGRESS));
                return;
            }

            // Set before the asynchronous request, so a repeated tap during order creation hits
            // the check above.
            paying = true;
            showDialog(activity);

            // The order must exist before the plugin starts the payment, because its token and the
            // order itself travel inside the purchase.
            OrderApi.createOrder(purchase, user.getUid(), new ResultCallback<Order>() {
                @Override
                public void onSuccess(Order order) {
                    Logger.i("SFSDK", "Create order success. orderId:" + order.getOrderId());
                    // The dialog and startPayment touch the activity, so the work moves to the UI
                    // thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the plugin payment starts, so later repeats are
                            // caught only by payComponent.isPaying().
                            paying = false;
                            dismissDialog();

                            // Filled in before both the analytics event and startPayment receive
                            // this purchase; onPaySuccess later reads getOrder from it for
                            // logging.
                            purchase.setOrderToken(order.getOrderToken());
                            purchase.setOrder(order);// 填充获取到的订单
                            AnalyticsManager.getInstance().notifyPaymentEvent("sdk_create_order", purchase);

                            // Already on the UI thread, so the failure goes to GameSdk directly
                            // instead of through notifyPaymentFailed.
                            if (payComponent == null) {
                                Logger.e("SFSDK", "The currentPayComponent is null. Internal error.");
                                GameSdk.getInstance().handlePaymentFailure(-1, "The currentPayComponent is null. Internal error.");
                                return;
                            }
                            payComponent.startPayment(activity, purchase);
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    Logger.e("SFSDK", "Payment failed, failed to create order. code:" + code + ", message:" + message);
                    // The flag is cleared at once on the callback thread; only the dialog and the
                    // failure report wait for the UI thread.
                    paying = false;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            GameSdk.getInstance().handlePaymentFailure(code, message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Reached on synchronous failures, such as a null user. The dialog and flag are
            // reset so the next attempt is not blocked.
            dismissDialog();
            paying = false;
            Logger.e("SFSDK", "Payment failed, failed to create order. message:" + e.getMessage());
            e.printStackTrace();
            notifyPaymentFailed(-1, e.getMessage());
        }
    }

    /**
     * Forwards to the plugin's queryProducts with the caller's listener. Without a plugin, the
     * listener, if not null, receives code -1.
     */
    public void preRegistration(Activity activity, ResultCallback payResultListener) {
        try {
            if (payComponent == null) {
                Logger.e("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                if (payResultListener != null) {
                    payResultListener.onFailed(-1, "The currentPayComponent is null. Do you call the init method? ");
                }
                return;
            }
            payComponent.queryProducts(activity, payResultListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes duplicates but keeps the order of first appearance: [a, b, a, c] becomes [a, b, c].
     * A null list makes the LinkedHashSet constructor throw, which is caught, so the plugin is not
     * called.
     */
    public void updateLocaleCurrencies(List productIds) {
        try {
            Set<String> set = new LinkedHashSet<String>(productIds);
            List<String> ids = new ArrayList<String>(set);
            payComponent.updateLocaleCurrencies(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any previous plugin, so the last PaymentService registered wins. A record whose
     * instance is missing or of the wrong type is only logged.
     */
    public void registerPayPlugin(PluginInfo pluginInfo) {
        if (pluginInfo != null && pluginInfo.getPlugin() != null) {
            if (pluginInfo.getPlugin() instanceof PaymentService) {
                payComponent = (PaymentService) pluginInfo.getPlugin();
            } else {
                Logger.w("SFSDK", "Failed to register payment plugin, the plugin is not implement IPayment");
            }
        } else {
            Logger.w("SFSDK", "Failed to register payment plugin, the plugin is null");
        }
    }

    /**
     * Returns false when no plugin is registered or the plugin throws; otherwise the plugin
     * decides.
     */
    public boolean canPay(PurchaseInfo purchase) {
        try {
            if (payComponent == null) {
                Logger.e("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return false;
            }
            return payComponent.canPay(purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onPause() {
        try {
            if (payComponent == null) {
                Logger.e("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return;
            }
            payComponent.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase must not be null, since getOrder runs outside any try. A missing order only
     * logs a null order id.
     */
    public void onPaySuccess(final PurchaseInfo purchase) {
        Order order = purchase.getOrder();
        Logger.i("SFSDK", "Sdk payment successful. productId:%s, orderId:%s", purchase.getProductId(), order == null ? null : order.getOrderId());
        // Sandbox orders are only logged; they are still reported as successful below.
        if (purchase.isSandbox()) {
            Logger.i("SFSDK", "This is a sandbox order: %s", order == null ? null : order.getOrderId());
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.getInstance().onPaymentSuccessNotify(purchase);
            }
        });
    }

    public void destroy() {
        try {
            payComponent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the plugin's reset, unlike destroy, which calls the plugin's destroy.
     */
    public void release() {
        try {
            payComponent.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearLocaleCurrencies() {
        // Currency data is cleared by resetting the whole plugin, with the same effect as release.
        release();
    }

    public void enableClientDeliveryNotification() {
        try {
            // Without a registered plugin, this throws inside the try and only prints the trace.
            payComponent.enableClientDeliveryNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no plugin is registered or the plugin does not send the notice.
     */
    public boolean notifyDeliverySuccess(PurchaseInfo purchase) {
        try {
            return payComponent.deliverOrder(purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
