package sdk.ads;

import app.tracking.ConsentData;

/**
 * AppLovin state the ad callbacks read: whether ads reload by themselves, and the ConsentData
 * heard when MAX finished initializing.
 */
public class AppLovinAdManager {
    private static AppLovinAdManager instance;
    private volatile boolean autoLoad = true;
    private volatile ConsentData consentData;

    public static synchronized AppLovinAdManager getInstance() {
        if (instance == null) {
            instance = new AppLovinAdManager();
        }
        return instance;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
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
