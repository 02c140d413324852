// Stand-in for Coil's ImageSource(...) factory functions (coil.decode.ImageSources).
package decode;

import android.content.Context;

import okio.BufferedSource;

public final class SourceFactory {
    private SourceFactory() {
    }

    public static ImageSource create(BufferedSource source, Context context) {
        return new ImageSource(source, context, null);
    }

    public static ImageSource create(BufferedSource source, Context context, AssetSource metadata) {
        return new ImageSource(source, context, metadata);
    }
}
