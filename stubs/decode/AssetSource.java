// Stand-in for Coil's coil.decode.AssetMetadata: names the app asset an image source reads.
package decode;

public final class AssetSource {
    private final String path;

    public AssetSource(String path) {
        this.path = path;
    }
}
