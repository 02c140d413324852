package app;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Install-referrer reader backed by the Google Play InstallReferrerClient.
 */
public class GooglePlayReferrer extends InstallReferrerReader {
    private InstallReferrerClient client;

    public static GooglePlayReferrer create() {
        return new GooglePlayReferrer();
    }

    @Override
    protected void disconnect() {
        try {
            if (this.client != null) {
                this.client.endConnection();
                // Cleared so a later disconnect does nothing and buildReferrerJson cannot reuse an
                // ended client.
                this.client = null;
            }
        } catch (Exception ex) {
            Logger.error("SFSDK", "Error ending InstallReferrer connection", ex);
        }
    }

    @Override
    protected JSONObject buildReferrerJson() throws RemoteException, JSONException {
        // Requires a connected client. After disconnect the field is null, and the resulting
        // exception is caught in fetchReferrer.
        ReferrerDetails response = this.client.getInstallReferrer();
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a missing referrer string is omitted and optString later
        // yields "".
        json.putOpt("install_referrer", response.getInstallReferrer());
        json.putOpt("referrer_click_timestamp_seconds", Long.valueOf(response.getReferrerClickTimestampSeconds()));
        json.putOpt("install_begin_timestamp_seconds", Long.valueOf(response.getInstallBeginTimestampSeconds()));
        json.putOpt("referrer_click_timestamp_server_seconds", Long.valueOf(response.getReferrerClickTimestampServerSeconds()));
        json.putOpt("install_begin_timestamp_server_seconds", Long.valueOf(response.getInstallBeginTimestampServerSeconds()));
        json.putOpt("google_play_instant", Boolean.valueOf(response.getGooglePlayInstantParam()));
        json.putOpt("install_version", response.getInstallVersion());
        return json;
    }

    @Override
    protected void connect(Context context) {
        // Ends any previous connection before replacing the client, so retries do not leak
        // connections.
        disconnect();
        this.client = InstallReferrerClient.newBuilder(context).build();
        this.client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // The codes are InstallReferrerResponse values: -1 service disconnected, 0 OK, 1
                // service unavailable, 2 feature not supported, 3 developer error, 4 permission
                // error.
                switch (responseCode) {
                    case -1:
                        Logger.info("SFSDK", "Play Store service is not connected now - potentially transient state.");
                        // Not retried here. A retry happens only if the disconnect callback fires.
                        return;
                    case 0:
                        try {
                            if (GooglePlayReferrer.this.client.isReady()) {
                                GooglePlayReferrer.this.fetchReferrer();
                                return;
                            } else {
                                // Setup reported OK but the client is not ready, so it is treated
                                // like a transient failure.
                                GooglePlayReferrer.this.scheduleRetry(context);
                                return;
                            }
                        } catch (Exception e) {
                            GooglePlayReferrer.this.scheduleRetry(context);
                            return;
                        }
                    case 1:
                        Logger.info("SFSDK", "Could not initiate connection to the Install Referrer service.");
                        // Only a service-unavailable code is retried. Codes 2 to 4 are treated as
                        // permanent.
                        GooglePlayReferrer.this.scheduleRetry(context);
                        return;
                    case 2:
                        Logger.info("SFSDK", "Install Referrer API not supported by the installed Play Store app.");
                        return;
                    case 3:
                        Logger.info("SFSDK", "General errors caused by incorrect usage");
                        return;
                    case 4:
                        Logger.info("SFSDK", "The system does not allow the application to bind to the service.");
                        return;
                    default:
                        Logger.info("SFSDK", "Google Play Install Referrer responseCode: " + responseCode);
                        return;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Counts against the same 3-retry limit as setup failures.
                GooglePlayReferrer.this.scheduleRetry(context);
            }
        });
    }
}
