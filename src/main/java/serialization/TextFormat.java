package serialization;

import kotlinx.serialization.DeserializationStrategy;

/**
 * The two directions take different types: decoding takes a DeserializationStrategy, encoding takes a
 * CustomSerializer.
 */
public interface TextFormat extends SerializerModuleProvider {
    Object decodeFromString(DeserializationStrategy deserializer, String string);

    String encodeToString(CustomSerializer serializer, Object value);
}
