package serialization;

import app.serialization.SerializerRegistry;

/**
 * Gives access to the SerializerRegistry that a format resolves serializers from.
 */
public interface SerializerModuleProvider {
    SerializerRegistry getSerializersModule();
}
