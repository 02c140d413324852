/*
 * Turns an in-memory Bitmap into a fetch result without any I/O: the Bitmap is wrapped in a
 * BitmapDrawable built with the context's resources and reported as DataSource.MEMORY. The Factory
 * casts the incoming data to Bitmap, so any other type throws ClassCastException.
 */
package app.image.fetch;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import decode.DataSource;

import request.Options;

import loader.ImageLoader;

public final class BitmapFetcher implements Fetcher {
    private final Bitmap bitmap;
    private final Options options;

    public BitmapFetcher(Bitmap bitmap, Options options) {
        this.bitmap = bitmap;
        this.options = options;
    }

    @Override
    public Object fetch(kotlin.coroutines.Continuation continuation) {
        final BitmapDrawable drawable = new BitmapDrawable(
                this.options.getContext()
                        .getResources(), bitmap);
        return new DrawableResult(drawable, false, DataSource.MEMORY);
    }

    public static final class Factory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, Options options, ImageLoader imageLoader) {
            return create((Bitmap) data, options, imageLoader);
        }

        public Fetcher create(Bitmap bitmap, Options options, ImageLoader imageLoader) {
            return new BitmapFetcher(bitmap, options);
        }
    }
}
