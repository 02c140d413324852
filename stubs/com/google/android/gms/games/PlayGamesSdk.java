// Stand-in for Play Games Services v2's PlayGamesSdk (play-services-games-v2, not served as a jar).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
