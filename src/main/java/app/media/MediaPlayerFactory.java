/*
 * Creates a MediaPlayer bound to the given Context for callers.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class MediaPlayerFactory {

    public static MediaPlayer createMediaPlayer(Context context) {

        return new MediaPlayer(context);
    }
}
