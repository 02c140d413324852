// Stand-in for Coil's coil.decode.DataSource (Coil is not a served jar): where a fetched image came from.
package decode;

public enum DataSource {
    MEMORY,
    DISK
}
