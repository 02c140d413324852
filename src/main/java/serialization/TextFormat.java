package serialization;

import kotlinx.serialization.DeserializationStrategy;

/**
 * The two directions take different types: decoding takes a DeserializationStrategy, encoding takes a
 * CustomSerializer.
 */
public interface TextFormat extends SerializerModuleProvider {
    Object decodeFromString(DeserializationStrategy serialDecoder, String string);

    String encodeToString(CustomSerializer customSerializer, Object obj);
}
