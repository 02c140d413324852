/*
 * Robolectric tests that follow conversion data, deep links and push messages from their sources
 * to the listeners a game sets on GameSdk. Conversion data arrives in turn from the SDK's server
 * (falling back to a stored campaign), from the install referrer and from AppsFlyer. The tests
 * check what listeners and requestConversionData see at each step, and that removing or replacing
 * a listener changes who hears later data. The second test feeds in an attribution link and a
 * Firebase token and message, then reads them back through the SDK's listeners and data getters.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import api.ConversionDataListener;
import api.FirebaseMessagingListener;
import api.RequestListener;
import app.device.ConfigReader;
import app.tracking.DeepLinkData;
import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.internal.firebase.SFFirebaseMessagingService;
import entity.ConversionData;
import entity.PushMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.SdkTestCase;

/** Conversion data (server, install referrer, AppsFlyer), deep links and push through GameSdk. */
public class AttributionTest extends SdkTestCase {

    /** Keeps the media source of each conversion data heard. */
    static class Heard implements ConversionDataListener {
        /**
         * A CopyOnWriteArrayList lets the test read the list while a listener adds to it from
         * another thread.
         */
        final List<String> sources = new CopyOnWriteArrayList<>();

        @Override
        public void onConversionData(ConversionData data) {
            sources.add(data.getMediaSource());
        }
    }

    private static ConversionData request() {
        // Turns the callback into a return value. Success stores the data and failure stores the
        // int code, which is never null, so waiting for non-null covers both cases and any failure
        // returns null.
        AtomicReference<Object> result = new AtomicReference<>();
        GameSdk.getInstance().requestConversionData(new RequestListener<ConversionData>() {
            @Override public void onSuccess(ConversionData data) { result.set(data); }
            @Override public void onFailed(int code, String message) { result.set(code); }
        });
        waitFor(() -> result.get() != null);
        return result.get() instanceof ConversionData ? (ConversionData) result.get() : null;
    }

    @Test
    public void conversionDataFromServerReferrerAndAppsFlyerReachesTheListeners() {
        GameSdk sdk = GameSdk.getInstance();
        initSdk();
        assertEquals(null, request());  // not logged in
        initAndLogin();

        // Without a media source the server is asked; its empty answer falls back to the stored campaign.
        ConfigReader.putString("sf.conversion.campaign", "stored_campaign");
        // The server's empty answer makes the stored campaign come back.
        ConversionData fromServer = request();
        assertEquals("stored_campaign", fromServer.getCampaign());

        // The install referrer names the media source, shown under its label; a listener added then hears it
        // at once (added before, it would ask the server, whose late answer may come after AppsFlyer's below).
        InstallReferrerClient.setReferrer("utm_source=google-play&utm_medium=organic");
        // Starts reading the referrer. The media source it stores in config shows when the read is
        // done.
        GooglePlayReferrer.create().start(RuntimeEnvironment.getApplication());
        waitFor(() -> !ConfigReader.getString("sf.conversion.media_source", "").isEmpty());
        Heard first = new Heard();
        sdk.addConversionDataListener(first);
        // The referrer's organic medium is shown under the label Organic.
        waitFor(() -> first.sources.contains("Organic"));
        assertEquals("Organic", request().getMediaSource());

        // AppsFlyer's conversion data is kept and passed on to the listeners and Firebase.
        Map<String, Object> data = new HashMap<>();
        data.put("campaign", "af_campaign");
        data.put("media_source", "af_source");
        data.put("is_first_launch", true);
        // Handing conversion data to AppsFlyerLib delivers it as AppsFlyer's own callback would.
        AppsFlyerLib.getInstance().setConversionData(data);
        waitFor(() -> first.sources.contains("af_source"));
        assertTrue(sdk.getAppsFlyerData().getData().contains("af_campaign"));
        boolean toFirebase = false;
        // Looks for an sdk_appsflyer_conversion event with the same media_source; |= keeps the
        // flag true once any event matches.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            toFirebase |= event.first.equals("sdk_appsflyer_conversion") && "af_source".equals(event.second.getString("media_source"));
        }
        assertTrue(toFirebase);

        // A removed listener hears no more; a new one hears the data at once.
        sdk.removeConversionDataListener(first);
        // The count is taken once first is removed, so any later delivery to first would raise it.
        int heard = first.sources.size();
        Heard second = new Heard();
        // setConversionDataListener delivers the stored AppsFlyer data to the new listener as soon
        // as it is set.
        sdk.setConversionDataListener(second);
        waitFor(() -> second.sources.contains("af_source"));
        assertEquals(heard, first.sources.size());
    }

    @Test
    public void deepLinksAndPushReachTheGame() {
        GameSdk sdk = GameSdk.getInstance();
        initSdk();
        AtomicReference<DeepLinkData> link = new AtomicReference<>();
        // The listener receives an Object, which is cast to DeepLinkData.
        sdk.setDeepLinkListener(value -> link.set((DeepLinkData) value));
        Map<String, String> params = new HashMap<>();
        params.put("link", "game://open?level=2");
        // The link parameter becomes the deep link Uri, and its query yields level 2.
        AppsFlyerLib.getInstance().openAttributionLink(params);
        waitFor(() -> link.get() != null);
        assertEquals("2", link.get().getDeepLink().getQueryParameter("level"));

        List<String> tokens = new CopyOnWriteArrayList<>();
        List<PushMessage> messages = new CopyOnWriteArrayList<>();
        sdk.setFirebaseMessagingListener(new FirebaseMessagingListener() {
            @Override public void onFirebaseToken(String token) { tokens.add(token); }
            @Override public void onMessageReceived(PushMessage message) { messages.add(message); }
        });
        // Robolectric creates the messaging service, and the test calls its token and message
        // methods directly.
        SFFirebaseMessagingService service = Robolectric.buildService(SFFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        waitFor(() -> tokens.contains("token-2"));
        // The new token is also kept in the SDK's Firebase data.
        assertTrue(sdk.getFirebaseData().toJson().contains("token-2"));

        Bundle bundle = new Bundle();
        // These keys make up the RemoteMessage: google.message_id gives the message id, the gcm.n.
        // keys give the notification, and gift becomes a data entry.
        bundle.putString("google.message_id", "m1");
        bundle.putString("gcm.n.title", "Hello");
        bundle.putString("gcm.n.body", "A gift is waiting");
        bundle.putString("gift", "gold");
        service.onMessageReceived(new RemoteMessage(bundle));
        waitFor(() -> !messages.isEmpty());
        assertEquals("m1", messages.get(0).getMessageId());
        assertEquals("gold", messages.get(0).getData().get("gift"));
        assertNotNull(messages.get(0).getNotification());

        assertNotNull(sdk.getTDService());
        // getFirebaseService returns the same instance on every call.
        assertSame(sdk.getFirebaseService(), sdk.getFirebaseService());
    }
}
