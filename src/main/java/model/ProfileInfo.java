package model;

import app.tracking.Size;

/**
 * A channel account handed to login listeners: channelType is the channel type, token is the
 * channel's token (Google id token, Facebook access token, Play Games server auth code). Fields
 * are null or 0 until set, and no setter checks its input.
 */
public class ProfileInfo {
    private Size details;
    private String name;
    private String id;
    private String email;
    private int channelType;
    private String token;
    private String photoUrl;

    public ProfileInfo() {
    }

    public String getId() {
        return this.id;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setDetails(Size details) {
        this.details = details;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return this.token;
    }

    /**
     * The same token as getAccessToken: for Google it is the id token.
     */
    public String getIdToken() {
        return this.token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public Size getDetails() {
        return this.details;
    }
}
