/*
 * Reads and sets the app locale through the resources configuration, treating the first entry of
 * the configured locale list as the current locale.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    public static String getLocaleTag(Context context) {
        Locale locale = getCurrentLocale(context);
        String lan = locale.getLanguage();
        String country = locale.getCountry();
        // Example: language "en" with country "US" gives "en-US", and a locale with no country
        // gives just "en".
        if (TextUtils.isEmpty(country)) {
            return lan;
        } else {
            return lan + "-" + country;
        }
    }

    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        LocaleList localeList = new LocaleList(locale);
        // Sets the process-wide default locale list as well as the Resources configuration, so
        // both default-locale lookups and resource lookups see the new locale.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
