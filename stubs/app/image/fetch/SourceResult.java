// Stand-in for Coil's coil.fetch.SourceResult: a fetched image still to be decoded, with its MIME type and origin.
package app.image.fetch;

import decode.DataSource;
import decode.ImageSource;

public final class SourceResult {
    private final ImageSource source;
    private final String mimeType;
    private final DataSource dataSource;

    public SourceResult(ImageSource source, String mimeType, DataSource dataSource) {
        this.source = source;
        this.mimeType = mimeType;
        this.dataSource = dataSource;
    }
}
