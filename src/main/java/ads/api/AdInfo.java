package ads.api;

/**
 * What the game may read of a loaded ad.
 */
public interface AdInfo {

    String getAdFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();
}
