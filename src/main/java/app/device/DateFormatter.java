package app.device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts for dialogs, analytics and request records. Times are epoch milliseconds.
 */
public class DateFormatter {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(TimeZone timeZone, String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    public static String format(String pattern, long time) {
        return format(TimeZone.getDefault(), pattern, time);
    }

    public static String formatTime(long time) {
        return format(TIME_PATTERN, time);
    }

    public static String now() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * The device clock in the given zone, with the zone's offset, e.g. "2024-05-01 08:00:00 +0800".
     */
    public static String formatDeviceTime(TimeZone timeZone) {
        return format(timeZone, TIME_PATTERN + " Z", System.currentTimeMillis());
    }

    /**
     * An HTTP Date header in the device zone and the same form as formatDeviceTime; "" when there
     * is none, and the header itself when it cannot be read.
     */
    public static String formatServerTime(String httpDate) {
        if (httpDate == null || httpDate.isEmpty()) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(httpDate);
            return format(TimeZone.getDefault(), TIME_PATTERN + " Z", date.getTime());
        } catch (Exception e) {
            return httpDate;
        }
    }

    /**
     * The device zone's current offset from UTC in hours, e.g. 8.0 or 5.5.
     */
    public static double getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
