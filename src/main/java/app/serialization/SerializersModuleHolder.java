package app.serialization;

import kotlin.collections.s0_2;

import app.serialization.a_2;
import app.serialization.b_2;

public abstract class SerializersModuleHolder {
   /**
    * Built once when the class loads and shared by every caller.
    */
   private static final b_2 defaultModule = new a_2(s0_2.h(), s0_2.h(), s0_2.h(), s0_2.h(), s0_2.h(), false);

   public static b_2 getDefaultModule() {
      return defaultModule;
   }
}
