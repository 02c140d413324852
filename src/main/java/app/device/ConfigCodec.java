package app.device;

/**
 * Storage encoding of the cached init and domain configs; the same encoding as TextCodec.
 */
public class ConfigCodec extends TextCodec {
}
