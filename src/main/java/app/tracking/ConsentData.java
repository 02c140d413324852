/*
 * Mutable record of a user's consent decision: whether consent was given, which Regulation
 * applies, the consent string and a vendor list. The regulation starts null rather than UNKNOWN,
 * and only the consent string can be read back.
 */
package app.tracking;

import java.util.List;

public class ConsentData {
    private boolean consentGiven;
    private ConsentData.Regulation regulation;
    private String consentString;
    private List vendors;

    public void setVendors(List vendors) {
        this.vendors = vendors;
    }

    public void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    public void setRegulation(ConsentData.Regulation regulation) {
        this.regulation = regulation;
    }

    public void setConsentString(String consentString) {
        this.consentString = consentString;
    }

    public String getConsentString() {
        return this.consentString;
    }

    public enum Regulation {
        UNKNOWN,
        GDPR,
        OTHER
    }
}
