/*
 * Manages the connection to the Play Billing client. connect records the context and listeners,
 * builds a fresh client and starts connecting. The state callbacks then either hand the ready
 * client to the BillingReadyListener or schedule a retry on the main thread with a growing delay.
 * The connecting flag makes connect return early while an attempt is in flight. retryCount limits
 * the retries, and once three have been used a setup failure reports onFailed.
 */
package billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.thread.ThreadUtils;

import log.Logger;

import java.util.concurrent.TimeUnit;

public class BillingConnector
{
    private Context context;
    private boolean connecting;
    private BillingClient billingClient;
    private BillingReadyListener listener;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Retries scheduled since the last connect; connect resets it to 0.
     */
    private int retryCount = 0;
    /**
     * A single instance is reused, so the same object is handed to removeFromMain and
     * postDelayedOnMain.
     */
    private final Runnable retryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            BillingConnector.this.startConnection();
        }
    };

    private void onServiceDisconnected()
    {
        Logger.info("SFSDK", "Google BillingClient service disconnected.");
        // A disconnect draws on the same three-retry budget as setup failures; once that is used
        // up, nothing more is scheduled here.
        scheduleRetry();
    }

    private void onSetupFinished(BillingResult billingResult)
    {
        this.connecting = false;
        // The attempt has produced a result, so any retry still pending is removed.
        ThreadUtils.removeFromMain(this.retryRunnable);
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("SFSDK", "Google BillingClient is ready.");
            BillingReadyListener billingReadyListener = this.listener;
            if (billingReadyListener != null) {
                billingReadyListener.onReady(this.billingClient);
                return;
            }
            return;
        }
        Logger.error("SFSDK", "Google BillingClient setup failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
        // After the third retry, a failed setup reports onFailed instead of trying again.
        if (this.retryCount < 3) {
            scheduleRetry();
        } else if (this.listener != null) {
            this.listener.onFailed();
        }
    }

    private void createClient()
    {
        // A client is built only when none exists. connect clears the old one first, so each
        // connect gets a client bound to the current context and purchases listener.
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(this.context).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this.purchasesUpdatedListener).enableAutoServiceReconnection().build();
        }
    }

    // Retries with exponential backoff: 2, 4, 8 seconds
    private void scheduleRetry()
    {
        this.connecting = false;
        if (this.retryCount < 3) {
            // Across calls retryCount goes 1, 2, 3, giving delays of 2, 4 and 8 seconds.
            int retry = Math.min(this.retryCount + 1, 3);
            this.retryCount = retry;
            double delaySeconds = Math.pow(2.0d, retry);
            long delayMillis = TimeUnit.SECONDS.toMillis((long) delaySeconds);
            ThreadUtils.removeFromMain(this.retryRunnable);
            ThreadUtils.postDelayedOnMain(this.retryRunnable, delayMillis);
        }
    }

    /**
     * billingClient must already exist; connect calls createClient before this. An exception from
     * the client schedules a retry instead of propagating.
     */
    private void startConnection()
    {
        try {
            this.connecting = true;
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    onServiceDisconnected();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    onSetupFinished(billingResult);
                }
            });
        } catch (Exception e) {
            scheduleRetry();
        }
    }

    public void closeConnection()
    {
        // billingClient must be non-null here; the connection is ended only while the client
        // reports ready.
        if (this.billingClient.isReady()) {
            Logger.info("SFSDK", "Google BillingClient can only be used once -- closing connection");
            this.billingClient.endConnection();
        }
    }

    public BillingClient getBillingClient() {
        return this.billingClient;
    }

    public boolean isReady() {
        BillingClient billingClient = this.billingClient;
        // False before connect has built a client.
        return billingClient != null && billingClient.isReady();
    }

    public void connect(Context context, BillingReadyListener billingReadyListener, PurchasesUpdatedListener purchasesUpdatedListener)
    {
        // While an attempt is in flight, calls return at once and their listeners are not stored.
        if (this.connecting) {
            return;
        }
        BillingClient billingClient = this.billingClient;
        // A client that is already ready is kept, and its listeners are not replaced.
        if (billingClient != null && billingClient.isReady()) {
            Logger.error("SFSDK", "Google BillingClient is ready.");
            return;
        }
        try {
            BillingClient previousClient = this.billingClient;
            if (previousClient != null) {
                // A previous client that is not ready is ended and dropped before a new one is
                // built.
                previousClient.endConnection();
                // A closed client cannot be reused
                this.billingClient = null;
            }
            this.context = context;
            this.listener = billingReadyListener;
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            // A fresh connect restores the full retry budget.
            this.retryCount = 0;
            createClient();
            startConnection();
            Logger.info("SFSDK", "Google BillingClient starts connecting...");
        } catch (Exception e) {
            // Cleared so that a later connect call is not blocked.
            this.connecting = false;
            Logger.error("SFSDK", "Failed to connect BillingClient", e);
        }
    }
}
