package api;

/**
 * Hears network connects and disconnects with the network type (WIFI, 4G, NONE, ...).
 */
public interface NetworkStateListener {

    void onNetworkStateChanged(boolean connected, String networkType);
}
