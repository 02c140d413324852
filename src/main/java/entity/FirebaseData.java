/*
 * Holds Firebase identifiers and a session id and renders them as one JSON string through toJson.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseData {
    /**
     * A boxed Long so it can be absent; a null session id is left out of the JSON, while a set one
     * is written as a number.
     */
    private Long sessionId;
    private String firebaseInstanceId;
    private String fcmToken;
    private String appInstanceId;

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public void setToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null fields drop out because put with a null value removes the key; on an exception the
     * stack trace is printed and the object built so far is returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", this.sessionId);
            json.put("appInstanceId", this.appInstanceId);
            json.put("firebaseInstanceId", this.firebaseInstanceId);
            json.put("firebaseMessagingToken", this.fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
