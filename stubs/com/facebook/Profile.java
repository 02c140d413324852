// Stand-in for the Facebook SDK's Profile (served only as an AAR): the profile of the signed-in
// local user, set by the stand-in LoginManager.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile;

    private final String name;
    private final Uri pictureUri;

    public Profile(String name, Uri pictureUri) {
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }
}
