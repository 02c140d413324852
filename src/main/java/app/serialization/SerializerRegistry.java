/*
 * Declares registration hooks for polymorphic serialization: a concrete class with its serializer
 * under a base class, plus default serializer and deserializer providers for a base.
 */
package app.serialization;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public interface SerializerRegistry {
   void polymorphicDefaultSerializer(final KClass baseClass, final Function1 defaultSerializerProvider);

   void polymorphicDefaultDeserializer(final KClass baseClass, final Function1 defaultDeserializerProvider);

   void polymorphic(final KClass baseClass, final KClass actualClass, final KSerializer actualSerializer);
}
