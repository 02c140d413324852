/*
 * Reads Android system properties by reflection on the hidden SystemProperties class. The class
 * and each looked-up Method are cached, so repeated reads skip the lookup and only pay for the
 * invoke.
 */
package app.device;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统属性工具类
 */
public class SystemPropertyReader {

    private static Class systemPropertiesClass;
    /**
     * Keyed by method name only. The one caller here always requests get with two String
     * parameters.
     */
    private static final ConcurrentHashMap<String, Method> methodCache = new ConcurrentHashMap<>();

    /**
     * 反射调用android.os.SystemProperties的方法
     *
     * @param method          反射的方法名
     * @param parameterTypes  参数类型数组
     * @param paramTypeValues 参数值,最后一个为默认值
     * @return 调用结果,失败时返回最后一个参数
     */
    private static Object invokeSystemProperty(String method, Class[] parameterTypes, Object... paramTypeValues) {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            }
            Method get = methodCache.get(method);
            if (get == null) {
                get = systemPropertiesClass.getMethod(method, parameterTypes);
                get.setAccessible(true);
                methodCache.put(method, get);
            }
            // SystemProperties methods are static, so the receiver is null. Every value, including
            // the default, is passed through as an argument.
            return get.invoke(null, paramTypeValues);
        } catch (Throwable e) {
            // On any failure, the last vararg is returned, which for getSystemProperty is the
            // caller's default.
            e.printStackTrace();
            //默认值作为最后一个参数
            return paramTypeValues[paramTypeValues.length - 1];
        }
    }

    /**
     * 属性key返回值
     *
     * @param key 属性key
     * @return 属性值
     */
    public static String getSystemProperty(String key) {
        // Uses "" as the default, so a missing property and a failed lookup both read as an empty
        // string.
        return getSystemProperty(key, "");
    }

    /**
     * @param key          属性key
     * @param defaultValue 默认值
     * @return 属性值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        Object value = invokeSystemProperty("get", new Class[]{String.class, String.class}, key, defaultValue);
        return (String) value;
    }
}
