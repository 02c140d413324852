/*
 * Hands image bytes held in a ByteBuffer to the decoder. The bytes are copied into an okio Buffer,
 * which is wrapped as a source tagged DataSource.MEMORY with no MIME type.
 */
package app.image.fetch;

import decode.DataSource;
import decode.SourceFactory;

import java.nio.ByteBuffer;

import okio.Buffer;

import request.Options;

import loader.ImageLoader;

public final class ByteBufferFetcher implements Fetcher {
    private final ByteBuffer byteBuffer;
    private final Options options;

    public ByteBufferFetcher(ByteBuffer byteBuffer, Options options) {
        this.byteBuffer = byteBuffer;
        this.options = options;
    }

    @Override
    public Object fetch(kotlin.coroutines.Continuation continuation) {
        try {
            Buffer source;
            ByteBuffer buffer = this.byteBuffer;
            try {
                source = new Buffer();
                // Writing consumes the buffer's remaining bytes and advances its position. The
                // finally block sets the position back to 0 even if the copy throws, so the same
                // ByteBuffer can be fetched again from its start.
                source.write(buffer);
            } finally {
                buffer.position(0);
            }
            return new SourceResult(SourceFactory.create(source, this.options.getContext()), null, DataSource.MEMORY);
        } catch (Throwable e) {
            // Any failure, checked or not, propagates unchanged; the throw keyword is only there
            // for the compiler, because sneakyThrow never returns.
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
            return create((ByteBuffer) data, options, imageLoader);
        }

        public Fetcher create(ByteBuffer buffer, Options options, ImageLoader imageLoader) {
            return new ByteBufferFetcher(buffer, options);
        }
    }
}
