package sdk.ads;

import app.tracking.ConsentData;

/**
 * AppLovin state the ad callbacks read: whether ads reload by themselves, and the ConsentData
 * heard when MAX finished initializing.
 */
public class AppLovinAdManager {
    private static AppLovinAdManager instance;
    private volatile ConsentData consentData;

    public static synchronized AppLovinAdManager getInstance() {
        if (instance == null) {
            instance = new AppLovinAdManager();
        }
        return instance;
    }

    /**
     * Ads always reload by themselves: nothing turns this off.
     */
    public boolean isAutoLoad() {
        return true;
    }

    public void setConsentData(ConsentData consentData) {
        this.consentData = consentData;
    }

    /**
     * The country MAX reported at init (ConsentData's consent string), null before init.
     */
    public String getCountryCode() {
        ConsentData data = consentData;
        return data == null ? null : data.getConsentString();
    }
}
