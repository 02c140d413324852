/*
 * Reads the Play install referrer. connect throws away any earlier client, builds a new
 * InstallReferrerClient and starts a connection. Its listener reacts to each response code: it
 * fetches the referrer, schedules a retry through the base class, or only logs. On a fetch, the
 * base fetchReferrer calls buildReferrerJson, which copies the ReferrerDetails fields into JSON,
 * and then calls disconnect, which ends and clears the client. The client field is the state these
 * methods share: buildReferrerJson needs it connected, and disconnect sets it to null.
 */
package app;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayReferrer extends InstallReferrerReader {
    /**
     * The live connection between connect and disconnect, or null when there is none.
     */
    private InstallReferrerClient client;

    /**
     * Plain factory: each instance carries its own retry count from the base class, so separate
     * instances retry separately.
     */
    public static GooglePlayReferrer create() {
        return new GooglePlayReferrer();
    }

    @Override
    protected void disconnect() {
        // Exceptions from endConnection are logged and not thrown, so this can run from
        // fetchReferrer's finally block and before a reconnect. If endConnection throws, the field
        // keeps the old client.
        try {
            if (this.client != null) {
                this.client.endConnection();
                this.client = null;
            }
        } catch (Exception ex) {
            Logger.error("SFSDK", "Error ending InstallReferrer connection", ex);
        }
    }

    @Override
    protected JSONObject buildReferrerJson() throws RemoteException, JSONException {
        // Needs a connected client, so it only runs after setup reported OK. A failed service call
        // surfaces as RemoteException to fetchReferrer, which logs it.
        ReferrerDetails details = this.client.getInstallReferrer();
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a missing referrer string leaves the key out, and
        // handleReferrerJson then reads an empty string.
        json.putOpt("install_referrer", details.getInstallReferrer());
        // The four timestamps are second counts as returned by the library, boxed so putOpt stores
        // them as numbers.
        json.putOpt("referrer_click_timestamp_seconds", Long.valueOf(details.getReferrerClickTimestampSeconds()));
        json.putOpt("install_begin_timestamp_seconds", Long.valueOf(details.getInstallBeginTimestampSeconds()));
        json.putOpt("referrer_click_timestamp_server_seconds", Long.valueOf(details.getReferrerClickTimestampServerSeconds()));
        json.putOpt("install_begin_timestamp_server_seconds", Long.valueOf(details.getInstallBeginTimestampServerSeconds()));
        json.putOpt("google_play_instant", Boolean.valueOf(details.getGooglePlayInstantParam()));
        json.putOpt("install_version", details.getInstallVersion());
        return json;
    }

    @Override
    protected void connect(Context context) {
        // Releases any earlier client first, so a retry that re-enters here does not leave the
        // previous connection open.
        disconnect();
        this.client = InstallReferrerClient.newBuilder(context).build();
        // The listener runs later, on a callback; it captures context so that retries can call
        // start with it again.
        this.client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    // This setup code only logs and does not retry; a drop after setup arrives
                    // instead through onInstallReferrerServiceDisconnected below.
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        Logger.info("SFSDK", "Play Store service is not connected now - potentially transient state.");
                        return;
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // OK is checked against isReady too: a client that is not ready, or an
                            // exception here, goes to the bounded retry and not to the fetch.
                            if (GooglePlayReferrer.this.client.isReady()) {
                                GooglePlayReferrer.this.fetchReferrer();
                                return;
                            } else {
                                GooglePlayReferrer.this.scheduleRetry(context);
                                return;
                            }
                        } catch (Exception e) {
                            GooglePlayReferrer.this.scheduleRetry(context);
                            return;
                        }
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Logger.info("SFSDK", "Could not initiate connection to the Install Referrer service.");
                        // Only a service-unavailable code is retried. The codes below are treated as
                        // permanent.
                        GooglePlayReferrer.this.scheduleRetry(context);
                        return;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Logger.info("SFSDK", "Install Referrer API not supported by the installed Play Store app.");
                        return;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        Logger.info("SFSDK", "General errors caused by incorrect usage");
                        return;
                    case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
                        Logger.info("SFSDK", "The system does not allow the application to bind to the service.");
                        return;
                    // Any code not listed is logged with its number and not retried.
                    default:
                        Logger.info("SFSDK", "Google Play Install Referrer responseCode: " + responseCode);
                        return;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                GooglePlayReferrer.this.scheduleRetry(context);
            }
        });
    }
}
