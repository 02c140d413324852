/*
 * Immutable pairing of a cache key with a bitmap and its creation and expiry times, created only
 * through CachedImageBuilder.
 */
package app.tracking;

import android.graphics.Bitmap;

public class CachedImage {
    private final String key;
    private final Bitmap bitmap;
    private final long expiresAt;
    private final long createdAt;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getKey() {
        return key;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Takes expiresAt before createdAt; build passes its fields in the same order, so swapping the
     * arguments in one place but not the other would exchange the two times without any error.
     */
    private CachedImage(String key, Bitmap bitmap, long expiresAt, long createdAt) {
        this.key = key;
        this.bitmap = bitmap;
        this.expiresAt = expiresAt;
        this.createdAt = createdAt;
    }

    /**
     * Only the key has a setter, so an image built here has a null bitmap and both times at 0.
     */
    public static final class CachedImageBuilder {
        private String key;
        private Bitmap bitmap;
        private long createdAt;
        private long expiresAt;

        public CachedImage build() {
            return new CachedImage(this.key, this.bitmap, this.expiresAt, this.createdAt);
        }

        public CachedImageBuilder setKey(String key) {
            this.key = key;
            return this;
        }
    }
}
