package api;

import entity.PushMessage;

/**
 * Hears the Firebase messaging token and the push messages that arrive.
 */
public interface FirebaseMessagingListener {

    void onFirebaseToken(String token);

    void onMessageReceived(PushMessage message);
}
