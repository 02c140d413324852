package serialization;

/**
 * The two directions take different types: decoding takes a SerialDecoder, encoding takes a
 * CustomSerializer.
 */
public interface TextFormat extends SerializerModuleProvider {
    Object decodeFromString(SerialDecoder serialDecoder, String string);

    String encodeToString(CustomSerializer customSerializer, Object obj);
}
