/*
 * Contract for loading one data item, plus a factory that builds a fetcher for it.
 */
package app.image.fetch;

import request.Options;

import loader.ImageLoader;

public interface Fetcher {
    Object fetch(kotlin.coroutines.Continuation continuation);

    public interface Factory {
        Fetcher create(Object data, Options options, ImageLoader imageLoader);
    }
}
