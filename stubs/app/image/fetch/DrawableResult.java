// Stand-in for Coil's coil.fetch.DrawableResult: a fetched image that is already a drawable.
package app.image.fetch;

import android.graphics.drawable.Drawable;

import decode.DataSource;

public final class DrawableResult {
    private final Drawable drawable;
    private final boolean isSampled;
    private final DataSource dataSource;

    public DrawableResult(Drawable drawable, boolean isSampled, DataSource dataSource) {
        this.drawable = drawable;
        this.isSampled = isSampled;
        this.dataSource = dataSource;
    }
}
