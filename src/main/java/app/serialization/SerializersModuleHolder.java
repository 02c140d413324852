/*
 * Holds one shared serializers module built from five empty maps, so it registers nothing;
 * getDefaultModule returns that same instance each call.
 */
package app.serialization;

import kotlin.collections.MapsKt;

import kotlinx.serialization.modules.SerialModuleImpl;
import kotlinx.serialization.modules.SerializersModule;

public abstract class SerializersModuleHolder {
   private static final SerializersModule defaultModule = new SerialModuleImpl(MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), false);

   public static SerializersModule getDefaultModule() {
      return defaultModule;
   }
}
