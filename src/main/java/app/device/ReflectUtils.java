package app.device;

import log.Logger;

public class ReflectUtils {

    /**
     * A new instance from the class's no-argument constructor, or null when it cannot be made.
     */
    public static Object newInstance(Class clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            Logger.error("SFSDK", "Failed to create an instance of " + clazz, e);
            return null;
        }
    }
}
