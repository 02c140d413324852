/*
 * Loads an image from the app's bundled assets for URIs that Utils.isAssetUri accepts. The asset
 * is opened as an okio buffered source and reported with a MIME type from Utils.getMimeType on the
 * path, tagged DataSource.DISK.
 */
package app.image.fetch;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import decode.AssetSource;
import decode.DataSource;
import decode.SourceFactory;

import kotlin.collections.CollectionsKt;

import okio.Okio;

import request.Options;

import loader.ImageLoader;

import util.Utils;

public final class UriFetcher implements Fetcher {
    private final Options options;
    private final Uri uri;

    public UriFetcher(Uri uri, Options options) {
        this.uri = uri;
        this.options = options;
    }

    @Override
    public Object fetch(kotlin.coroutines.Continuation continuation) {
        try {
            // Drops the first path segment and joins the rest with "/", so segments ["x", "img",
            // "a.png"] give the asset path "img/a.png".
            String path = CollectionsKt.joinToString(CollectionsKt.drop(this.uri.getPathSegments(), 1), "/", "", "", -1, "...", null);
            // AssetManager.open throws IOException when the asset does not exist, and sneakyThrow
            // rethrows it without a checked declaration.
            return new SourceResult(SourceFactory.create(Okio.buffer(Okio.source(this.options.getContext().getAssets().open(path))), this.options.getContext(), new AssetSource(path)), Utils.getMimeType(MimeTypeMap.getSingleton(), path), DataSource.DISK);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Factory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, Options options, ImageLoader imageLoader) {
            return create((Uri) data, options, imageLoader);
        }

        public Fetcher create(Uri uri, Options options, ImageLoader imageLoader) {
            if (!Utils.isAssetUri(uri)) {
                // For a URI that is not an asset URI, the factory returns null instead of
                // throwing.
                return null;
            }

            return new UriFetcher(uri, options);
        }
    }
}
