/*
 * Tracks the device's default network through a lazily created singleton. The constructor takes a
 * first reading. start registers a default-network callback, and that callback calls
 * updateConnectivity when a network becomes available or is lost. updateConnectivity refreshes the
 * shared connected and networkType fields, logs the result, and has notifyListeners post the state
 * to every listener on the UI thread. networkType is "NONE", "VPN", "WIFI", "2G" to "5G", or an
 * "UNKNOWN(...)" string.
 */
package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import log.Logger;
import app.sdk.SdkInitializer;
import app.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    /**
     * Listeners in the order they registered; the list is iterated on the UI thread when
     * notifying.
     */
    private final List<NetworkListener> listeners = new ArrayList<>();
    /**
     * Field initialisers run in declaration order, so connectivityManager depends on context being
     * set above it. Both run on the first getInstance call, so the application object must exist
     * by then.
     */
    private final Context context = SdkInitializer.getApplication();
    private final ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private ConnectivityCallback callback;
    /**
     * Stops start from registering a second callback.
     */
    private boolean started;
    private String networkType;
    private boolean connected;

    public interface NetworkListener {
        void onNetworkChanged(boolean connected, String networkType);
    }

    /**
     * Reads the current state right away, so the getters and addListener have values before start
     * or any callback.
     */
    private NetworkMonitor() {
        this.networkType = resolveNetworkType(this.connectivityManager);
        this.connected = checkConnected(this.connectivityManager);
    }

    private static String resolveNetworkType(ConnectivityManager cm) {
        try {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return "NONE";
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps == null) {
                return "NONE";
            }
            // VPN is tested first, so a VPN over Wi-Fi reports "VPN".
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "VPN";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            // Wi-Fi Aware is reported as "WIFI" as well.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                return "WIFI";
            }
            // Any other transport, cellular included, falls through to the legacy NetworkInfo. If
            // that is null or unavailable, the result is "NONE" even though capabilities were
            // found.
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active == null || !active.isAvailable()) {
                return "NONE";
            }
            // Falls back to NetworkInfo for cellular detail.
            if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Maps the radio subtype to a generation, e.g. HSPA gives "3G" and EDGE gives "2G".
            switch (active.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19: // LTE carrier aggregation, which has no public constant
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    // For an unlisted subtype, the name is compared without case: "wcdma" gives
                    // "3G", while a name "XYZ" gives "UNKNOWN(XYZ)".
                    String typeName = active.getSubtypeName();
                    if ("TD-SCDMA".equalsIgnoreCase(typeName)) {
                        return "3G";
                    }
                    if ("WCDMA".equalsIgnoreCase(typeName)) {
                        return "3G";
                    }
                    if ("CDMA2000".equalsIgnoreCase(typeName)) {
                        return "3G";
                    }
                    return "UNKNOWN(" + typeName + ")";
            }
        } catch (Exception ex) {
            // Never throws: any exception becomes "UNKNOWN(" plus its message plus ")".
            return "UNKNOWN(" + ex.getMessage() + ")";
        }
    }

    public static NetworkMonitor getInstance() {
        return Holder.getInstance();
    }

    /**
     * On loss, the state is set directly without querying, since the lost network can no longer be
     * read.
     */
    private void updateConnectivity(boolean available) {
        if (available) {
            this.networkType = resolveNetworkType(this.connectivityManager);
            // connected can be false even on availability when the network lacks the internet
            // capability; the warning is then logged although a type was resolved.
            this.connected = checkConnected(this.connectivityManager);
        } else {
            this.networkType = "NONE";
            this.connected = false;
        }
        if (this.connected) {
            Logger.info("SFSDK", "The network is available, network type is " + this.networkType + ".");
        } else {
            Logger.warn("SFSDK", "The network is unavailable.");
        }
        notifyListeners();
    }

    /**
     * Connected means the active network exists, has capabilities and declares internet access;
     * otherwise this returns false.
     */
    private static boolean checkConnected(ConnectivityManager cm) {
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void notifyListeners() {
        // Nothing is posted when no one is listening.
        if (this.listeners.isEmpty()) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fields are read when the runnable runs, not when it is posted, so several
                // quick updates can deliver the latest state more than once.
                for (NetworkListener listener : NetworkMonitor.this.listeners) {
                    listener.onNetworkChanged(NetworkMonitor.this.connected, NetworkMonitor.this.networkType);
                }
            }
        });
    }

    public void addListener(NetworkListener listener) {
        // A listener already in the list (by equals) is ignored. A new one is called at once, on
        // the calling thread, with the current state.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            listener.onNetworkChanged(this.connected, this.networkType);
        }
    }

    public String getNetworkType() {
        return this.networkType;
    }

    /**
     * Removing a listener that never registered does nothing.
     */
    public void removeListener(NetworkListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void start() {
        if (this.started) {
            return;
        }
        this.callback = new ConnectivityCallback();
        // After registration, the callback's onAvailable fires for the current default network and
        // refreshes the state.
        this.connectivityManager.registerDefaultNetworkCallback(this.callback);
        this.started = true;
    }

    /**
     * Static, so the callback holds no outer reference; it reaches the monitor through
     * getInstance.
     */
    private static class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        private ConnectivityCallback() {
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            NetworkMonitor.getInstance().updateConnectivity(true);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            NetworkMonitor.getInstance().updateConnectivity(false);
        }
    }

    /**
     * The instance is created when Holder is first used, which happens only through getInstance;
     * the JVM runs that class initialisation once.
     */
    private static abstract class Holder {
        private static final NetworkMonitor instance = new NetworkMonitor();

        private Holder() {
        }

        static NetworkMonitor getInstance() {
            return instance;
        }
    }
}
