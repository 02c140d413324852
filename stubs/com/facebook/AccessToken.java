// Stand-in for the Facebook SDK's AccessToken (served only as an AAR): the token of a signed-in
// Facebook user. Tests build the local token with the public constructor.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
