package app.device;

/**
 * Storage encoding of the order files; the same encoding as TextCodec.
 */
public class FileCodec extends TextCodec {
}
