package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ads.api.CmpErrorInfo;
import app.ads.AdHelper;
import app.tracking.PrivacyConfig;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinStandIn;
import com.google.android.ump.FormError;
import com.google.android.ump.UmpStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.LooperMode;

import sdk.ads.SdkManager;
import testing.SdkTestCase;

/** ConsentManager.requestConsent through the UMP stand-in: result codes, the form, the held form, the queries. */
@LooperMode(LooperMode.Mode.PAUSED)
public class ConsentManagerTest extends SdkTestCase {

    /**
     * Collects every value the consent callback receives, in order; JUnit makes a new test
     * instance per method, so each test starts with an empty list.
     */
    private final List<CmpErrorInfo> results = new ArrayList<>();
    private ConsentManager consent;

    @Before
    public void resetStandIns() {
        AppLovinStandIn.reset();
        UmpStandIn.reset();
        // no ads config given yet
        SdkManager.getInstance().setSdkConfig(new PrivacyConfig.PrivacyConfigBuilder().build());
        // Starts with no user consent so that the later true checks show a request set it.
        AppLovinPrivacySettings.setHasUserConsent(false);
        consent = ConsentManager.getInstance();
    }

    @Test
    public void resultCodes() {
        // Before any ads initialization the request answers code 1 and UMP stays disabled, while a
        // CMP is still reported available.
        request();
        assertEquals(1, last().getCode());
        assertFalse(consent.isUmpEnabled());
        assertTrue(consent.isCmpAvailable());

        // Initializing ads without holding the form turns UMP on; with no consent required the
        // request answers 4 and consent is obtained at once.
        initializeAds(false);
        assertTrue(consent.isUmpEnabled());
        request();
        assertEquals(4, last().getCode());
        assertTrue(consent.canRequestAds());
        assertTrue(consent.isConsentObtained());
        assertTrue(AppLovinPrivacySettings.hasUserConsent());

        // The update error's code is not passed through as is: a FormError with code 2 yields 2,
        // but one with code 1 yields 3.
        UmpStandIn.updateError = new FormError(2, "No internet");
        request();
        assertEquals(2, last().getCode());
        UmpStandIn.updateError = new FormError(1, "Internal error");
        request();
        assertEquals(3, last().getCode());
    }

    @Test
    public void requiredConsentShowsTheFormAndObtainsConsent() {
        initializeAds(false);
        // With consent required and the form not held, the one request shows the form and the
        // callback gets exactly one null.
        UmpStandIn.consentRequired = true;
        request();
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(consent.isConsentObtained());
        assertTrue(consent.canRequestAds());
        assertTrue(AppLovinPrivacySettings.hasUserConsent());
    }

    @Test
    public void heldFormIsShownByTheNextRequest() {
        initializeAds(true);
        UmpStandIn.consentRequired = true;
        // With the form held, the first request leaves the callback silent and ads still blocked;
        // only the second request shows it.
        request();
        assertTrue(results.isEmpty());
        assertFalse(consent.canRequestAds());

        request();
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(consent.isConsentObtained());

        // the flow has ended: a new request is answered
        request();
        assertEquals(4, last().getCode());
    }

    private void initializeAds(boolean holdForm) {
        // holdForm goes in as setConsentRequired; personalized ads are on in every call, and the
        // init listener ignores its data.
        PrivacyConfig.ConsentOptions options = new PrivacyConfig.ConsentOptions.ConsentOptionsBuilder()
                .setPersonalizedAds(true).setConsentRequired(holdForm).build();
        AdHelper.initializeSdk(activity, new PrivacyConfig.PrivacyConfigBuilder().setConsent(options).build(), data -> { });
    }

    private void request() {
        consent.requestConsent(activity, results::add);
    }

    /**
     * Throws IndexOutOfBoundsException while results is empty, so it is called only after a
     * request that answered.
     */
    private CmpErrorInfo last() {
        return results.get(results.size() - 1);
    }
}
