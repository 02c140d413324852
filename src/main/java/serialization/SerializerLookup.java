package serialization;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.modules.SerializersModule;

/**
 * Static facade in which every method passes its arguments unchanged to kotlinx SerializersKt and
 * returns that result. It adds no checks or caching of its own, so null handling and failures are
 * whatever SerializersKt does.
 */
public abstract class SerializerLookup {
    public static final KSerializer serializerFromClass(KClass kClass, List serializers, Function0 elementClassifierIfArray) {
        return SerializersKt.parametrizedSerializerOrNull(kClass, serializers, elementClassifierIfArray);
    }

    public static final KSerializer serializerForType(SerializersModule serializersModule, KType kType) {
        return SerializersKt.serializer(serializersModule, kType);
    }

    public static final KSerializer serializerOf(KClass kClass) {
        return SerializersKt.serializer(kClass);
    }

    public static final KSerializer serializerOrNull(SerializersModule serializersModule, KType kType) {
        return SerializersKt.serializerOrNull(serializersModule, kType);
    }

    public static final List serializersForParameters(SerializersModule serializersModule, List typeArguments, boolean strict) {
        return SerializersKt.serializersForParameters(serializersModule, typeArguments, strict);
    }
}
