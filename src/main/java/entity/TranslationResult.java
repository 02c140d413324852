package entity;

/**
 * The public fields and the setters write the same values. All three start null.
 */
public class TranslationResult {
    public String adId;
    public String gaid;
    public String appSetId;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setAppSetId(String appSetId) {
        this.appSetId = appSetId;
    }
}
