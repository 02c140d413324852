/*
 * Maps numeric error codes to localized messages through AppStrings resource ids, resolved against
 * the application from SdkInitializer. When a code has no mapping, the server-provided message is
 * returned instead.
 */
package app.device;

import java.util.LinkedHashMap;
import java.util.Map;

import app.res.AppStrings;
import app.sdk.SdkInitializer;

public class ErrorMessages {

    /**
     * LinkedHashMap keeps insertion order, though only get is used here. Codes come in three
     * groups: -4 to -2, 1001 to 1032 with gaps (1019–1022 and 1024–1027 are absent), and 2000 to
     * 2012.
     */
    private static final Map<Integer, Integer> codeMessages = new LinkedHashMap<Integer, Integer>() {
        {
            put(-4, AppStrings.ERROR_NEG_4);
            put(-3, AppStrings.ERROR_NEG_3);
            put(-2, AppStrings.ERROR_NEG_2);
            put(1001, AppStrings.ERROR_1001);
            put(1002, AppStrings.ERROR_1002);
            put(1003, AppStrings.ERROR_1003);
            put(1004, AppStrings.ERROR_1004);
            put(1005, AppStrings.ERROR_1005);
            put(1006, AppStrings.ERROR_1006);
            put(1007, AppStrings.ERROR_1007);
            put(1008, AppStrings.ERROR_1008);
            put(1009, AppStrings.ERROR_1009);
            put(1010, AppStrings.ERROR_1010);
            put(1011, AppStrings.ERROR_1011);
            put(1012, AppStrings.ERROR_1012);
            put(1013, AppStrings.ERROR_1013);
            put(1014, AppStrings.ERROR_1014);
            put(1015, AppStrings.ERROR_1015);
            put(1016, AppStrings.ERROR_1016);
            put(1017, AppStrings.ERROR_1017);
            put(1018, AppStrings.ERROR_1018);
            put(1023, AppStrings.ERROR_1023);
            put(1028, AppStrings.ERROR_1028);
            put(1029, AppStrings.ERROR_1029);
            put(1030, AppStrings.ERROR_1030);
            put(1031, AppStrings.ERROR_1031);
            put(1032, AppStrings.ERROR_1032);
            put(2000, AppStrings.ERROR_2000);
            put(2001, AppStrings.ERROR_2001);
            put(2002, AppStrings.ERROR_2002);
            put(2003, AppStrings.ERROR_2003);
            put(2004, AppStrings.ERROR_2004);
            put(2005, AppStrings.ERROR_2005);
            put(2006, AppStrings.ERROR_2006);
            put(2007, AppStrings.ERROR_2007);
            put(2008, AppStrings.ERROR_2008);
            put(2009, AppStrings.ERROR_2009);
            put(2010, AppStrings.ERROR_2010);
            put(2011, AppStrings.ERROR_2011);
            put(2012, AppStrings.ERROR_2012);
        }
    };

    /**
     * 根据2级错误码,获取错误消息
     *
     * @param code              错误码
     * @param originErrorMessge 后台参数
     * @return 错误消息
     */
    public static String getErrorMessage(int code, String originErrorMessge) {
        // Codes -2 and -4 return an empty string before the table is consulted, so their table
        // entries are never read by this method.
        if (code == -2 || code == -4) {
            return "";
        }

        Integer id = codeMessages.get(code);
        // Example: code 1019 has no entry, so originErrorMessge passes through unchanged. A stored
        // id of 0 is treated the same way.
        if (id == null || id == 0) {
            return originErrorMessge;
        }
        // The result can be null, because getStringOrNull returns null when the resource id does
        // not exist.
        return UiUtils.getStringOrNull(SdkInitializer.getApplication(), id);
    }
}
