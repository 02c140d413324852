/*
 * A mutable holder of profile fields, each a plain getter and setter pair that starts null and
 * stores any value as given, with no checks.
 */
package entity;

/**
 * The signed-in Play Games player's profile that queryProfile hands to the game.
 */
public class Profile {
    private String id;
    /**
     * Both tokens are kept as plain strings; nothing here checks their form or whether they have
     * expired.
     */
    private String accessToken;
    private String name;
    private String email;
    private String photoUrl;
    private String idToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
