// Stand-in for Coil's coil.request.Options: the context and the target size, bitmap config and alpha mode of a request.
package request;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Ints for width and height here; Coil's Options holds a Size and cache policies besides.
 */
public final class Options {
    private final Context context;
    private final int width;
    private final int height;
    private final Bitmap.Config config;
    private final boolean premultipliedAlpha;

    public Options(Context context, int width, int height, Bitmap.Config config, boolean premultipliedAlpha) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.config = config;
        this.premultipliedAlpha = premultipliedAlpha;
    }

    public Context getContext() {
        return context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public boolean getPremultipliedAlpha() {
        return premultipliedAlpha;
    }
}
