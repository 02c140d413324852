package serialization;

import app.serialization.SerializerRegistry;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;

/**
 * Static facade in which every method passes its arguments unchanged to SerializersInternal and
 * returns that result. It adds no checks or caching of its own, so null handling and failures are
 * whatever SerializersInternal does.
 */
public abstract class SerializerLookup {
    public static final KSerializer serializerFromClass(KClass kClass, List list, Function0 function0) {
        return SerializersInternal.serializerFromClass(kClass, list, function0);
    }

    public static final KSerializer serializerForType(SerializerRegistry serializersModule, KType kType) {
        return SerializersInternal.serializerForType(serializersModule, kType);
    }

    public static final KSerializer serializerOf(KClass kClass) {
        return SerializersInternal.serializerOf(kClass);
    }

    public static final KSerializer serializerOrNull(SerializerRegistry serializersModule, KType kType) {
        return SerializersInternal.serializerOrNull(serializersModule, kType);
    }

    public static final List serializersForParameters(SerializerRegistry serializersModule, List list, boolean strict) {
        return SerializersInternal.serializersForParameters(serializersModule, list, strict);
    }
}
