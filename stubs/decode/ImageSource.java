// Stand-in for Coil's coil.decode.ImageSource: the bytes of one image, open for a decoder, with their context and
// (for an asset) where they came from.
package decode;

import android.content.Context;

import okio.BufferedSource;

public final class ImageSource {
    private final BufferedSource source;
    private final Context context;
    private final AssetSource metadata;

    ImageSource(BufferedSource source, Context context, AssetSource metadata) {
        this.source = source;
        this.context = context;
        this.metadata = metadata;
    }
}
