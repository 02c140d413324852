/*
 * Robolectric tests for the GameSdk calls that open screens, dialogs or other apps, checked
 * through the intents and dialogs Robolectric records. Many of these calls depend on the server's
 * init config, so useConfig lays chosen keys over the config first seen in the test, and
 * restoreConfig puts that config back after each test so changes do not carry into the next.
 * nextStarted takes the next activity the application started, or null when there is none.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.GameServicesTest.Outcome;
import app.device.ConfigReader;
import app.device.PackageUtils;
import app.remoteconfig.RemoteConfig;
import app.res.ViewIds;
import app.settings.SdkSettings;
import dialog.PrivacyDialog;
import dialog.UpdateDialog;
import entity.ShareContent;
import entity.User;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.SdkTestCase;

/** The GameSdk jobs that open screens: review, customer service and links, share, language and the init dialogs. */
public class GameScreensTest extends SdkTestCase {

    private final GameSdk sdk = GameSdk.getInstance();
    /**
     * The server's unchanged config, saved on a test's first useConfig call. It stays null if the
     * test changed nothing, and restoreConfig then leaves the config alone.
     */
    private RemoteConfig serverConfig;

    @After
    public void restoreConfig() {
        if (serverConfig != null) {
            SdkSettings.getInstance().setInitConfig(serverConfig);
        }
    }

    @Test
    public void reviewsAskPlayOrOpenTheStoreListingAtTheThreshold() throws Exception {
        initSdk();
        Outcome<Object> inApp = new Outcome<>();
        sdk.launchInAppReview(activity, inApp);
        waitFor(() -> inApp.done);
        // The in-app review flow answers TRUE.
        assertEquals(Boolean.TRUE, inApp.value);

        // googleStoreScore 4 is the threshold. A rating of 3 is answered TRUE inside the app and
        // starts nothing, while a rating of 4 opens the store listing.
        useConfig(new JSONObject().put("googleStoreScore", 4));
        Outcome<Object> low = new Outcome<>();
        sdk.launchGameCustomReview(3f, "meh", low);
        assertEquals(Boolean.TRUE, low.value);
        assertNull(nextStarted());
        sdk.launchGameCustomReview(4f, "great", null);
        // The store URL ends with id= followed by the package name.
        assertTrue(nextStarted().getDataString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void serviceCommunityAndBrowserOpenTheirLinks() throws Exception {
        User user = initAndLogin();
        // communityDiscord gives the URL that the community name discord opens.
        useConfig(new JSONObject().put("communityDiscord", "https://discord.example/game"));
        sdk.service(activity);
        Uri service = nextStarted().getData();
        // The customer service URL is the server base plus /customer, with the user's uid and a
        // deviceID as query parameters.
        assertTrue(service.toString().startsWith(server.getBaseUrl() + "/customer"));
        assertEquals(user.getUid(), service.getQueryParameter("uid"));
        assertNotNull(service.getQueryParameter("deviceID"));

        Outcome<Object> community = new Outcome<>();
        sdk.community("discord", community);
        assertTrue(community.ok);
        assertEquals("https://discord.example/game", nextStarted().getDataString());
        Outcome<Object> none = new Outcome<>();
        // A community name with no link in the config fails with code -1.
        sdk.community("line", none);
        assertEquals(-1, none.code);

        sdk.openBrowser("https://example.com/news");
        assertEquals("https://example.com/news", nextStarted().getDataString());
        // getUIService returns the same instance on every call.
        assertSame(sdk.getUIService(), sdk.getUIService());
    }

    @Test
    public void shareOpensTheShareSheetAndLanguageSwitches() {
        ShareContent content = new ShareContent();
        content.setTitle("My castle");
        content.setText("Look");
        content.setUrl("https://example.com/c/1");
        Outcome<Object> shared = new Outcome<>();
        sdk.shareNative(activity, content, shared);
        assertTrue(shared.ok);
        // shareNative starts a chooser, and the send intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content's text and URL joined by a space; the title is not
        // included.
        assertEquals("Look https://example.com/c/1", send.getStringExtra(Intent.EXTRA_TEXT));
        Outcome<Object> nothing = new Outcome<>();
        sdk.shareNative(activity, new ShareContent(), nothing);
        // Empty ShareContent fails with code -1.
        assertEquals(-1, nothing.code);

        // The default locale is saved and set back in finally, so the switch to French cannot leak
        // into other tests.
        Locale before = Locale.getDefault();
        try {
            sdk.switchLanguage(activity, "fr", "FR");
            // Both the activity's resources and the application's must switch.
            assertEquals(Locale.FRANCE, activity.getResources().getConfiguration().getLocales().get(0));
            assertEquals(Locale.FRANCE, activity.getApplication().getResources().getConfiguration().getLocales().get(0));
        } finally {
            sdk.switchLanguage(activity, before.getLanguage(), before.getCountry());
        }
    }

    @Test
    public void initShowsThePrivacyDialogUntilTheUserAgrees() throws Exception {
        initSdk();
        // protocolState 1 turns on the privacy dialog, which needs both protocol URLs.
        useConfig(new JSONObject().put("protocolState", 1).put("userProtocolUrl", "https://example.com/terms")
                .put("privacyProtocolUrl", "https://example.com/privacy"));
        sdk.init(activity, listener);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Agreeing closes the dialog and stores 1 under sf.agreement.
        dialog.findViewById(ViewIds.privacyAgreeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ConfigReader.getInt("sf.agreement", 0));

        // With the agreement stored, a second init shows no dialog, so only one dialog has ever
        // been shown.
        sdk.init(activity, listener);
        settle(300);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aHigherVersionShowsTheUpdateDialogForcedOrNot() throws Exception {
        initSdk();
        // Read from the app itself, so the test follows whatever version code is installed. Naming
        // that same code shows no dialog.
        long installed = PackageUtils.getVersionCode(activity, activity.getPackageName());
        useConfig(version(installed, 1));
        SdkHelper.checkUpdate(activity);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // One above the installed code with forceUpdate 1 shows the forced dialog. It hides the
        // later button, and confirming opens the URL while the dialog stays open.
        useConfig(version(installed + 1, 1));
        SdkHelper.checkUpdate(activity);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced instanceof UpdateDialog && forced.isShowing());
        assertEquals(View.GONE, forced.findViewById(ViewIds.updateLaterButton).getVisibility());
        forced.findViewById(ViewIds.updateConfirmButton).performClick();
        assertTrue(forced.isShowing());
        assertEquals("https://example.com/app", nextStarted().getDataString());

        // forceUpdate 0 shows the later button, and clicking it closes the dialog.
        useConfig(version(installed + 1, 0));
        SdkHelper.checkUpdate(activity);
        Dialog normal = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, normal.findViewById(ViewIds.updateLaterButton).getVisibility());
        normal.findViewById(ViewIds.updateLaterButton).performClick();
        assertFalse(normal.isShowing());
    }

    // ---- helpers ----

    /** The server's init config with some values changed, as the console would set them. */
    private void useConfig(JSONObject changes) throws Exception {
        // Waits until the init config has arrived from the server before copying it.
        waitFor(() -> SdkSettings.getInstance().getInitConfig() != null);
        if (serverConfig == null) {
            serverConfig = SdkSettings.getInstance().getInitConfig();
        }
        // Each call starts from serverConfig, the config saved first, not from whatever the
        // previous call set.
        JSONObject json = serverConfig.toJson();
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, changes.get(key));
        }
        SdkSettings.getInstance().setInitConfig(new RemoteConfig(json));
    }

    private static JSONObject version(long code, int force) throws Exception {
        // The version object holds a code, a name, a URL, and a force flag of 1 or 0.
        return new JSONObject().put("version", new JSONObject().put("versionCode", code).put("versionName", "2.0")
                .put("url", "https://example.com/app").put("forceUpdate", force));
    }

    private static Intent nextStarted() {
        // getNextStartedActivity takes out the next recorded intent and returns null when none is
        // left, so each start is read once.
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }
}
