/*
 * Produces a fetch result from an in-memory Drawable. It rasterizes the Drawable first when
 * Utils.requiresBitmapConversion returns true, and otherwise returns the same instance.
 */
package app.image.fetch;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import decode.DataSource;

import request.Options;

import loader.ImageLoader;

import util.BitmapConverters;
import util.Utils;

public final class DrawableFetcher implements Fetcher {
    private final Drawable drawable;
    private final Options options;

    public DrawableFetcher(Drawable drawable, Options options) {
        this.drawable = drawable;
        this.options = options;
    }

    @Override
    public Object fetch(kotlin.coroutines.Continuation continuation) {
        boolean isVector = Utils.requiresBitmapConversion(this.drawable);
        // The converted bitmap uses the width, height, config and premultiplied-alpha setting from
        // options and is wrapped with the context's resources. The result's flag is true only on
        // this path, and the source is DataSource.MEMORY either way.
        Drawable drawable = isVector
                ? new BitmapDrawable(
                this.options.getContext().getResources(),
                BitmapConverters.DRAWABLE.convert(
                        this.drawable,
                        this.options.getWidth(),
                        this.options.getHeight(),
                        this.options.getConfig(),
                        this.options.getPremultipliedAlpha()
                )
        )
                : this.drawable;
        return new DrawableResult(drawable, isVector, DataSource.MEMORY);
    }

    public static final class Factory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, Options options, ImageLoader imageLoader) {
            // The cast makes non-Drawable data throw ClassCastException.
            return create((Drawable) data, options, imageLoader);
        }

        public Fetcher create(Drawable drawable, Options options, ImageLoader imageLoader) {
            return new DrawableFetcher(drawable, options);
        }
    }
}
