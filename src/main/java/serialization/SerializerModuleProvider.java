package serialization;

import kotlinx.serialization.modules.SerializersModule;

/**
 * Gives access to the SerializersModule that a format resolves serializers from.
 */
public interface SerializerModuleProvider {
    SerializersModule getSerializersModule();
}
