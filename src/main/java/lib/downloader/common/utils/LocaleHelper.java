package lib.downloader.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Reads the system's languages and applies a chosen locale to the app's resources.
 */
public class LocaleHelper {

    private static final LocaleHelper sInstance = new LocaleHelper();

    public static LocaleHelper getInstance() {
        return sInstance;
    }

    /**
     * The system's preferred locale at index (0 = the system language), whatever locale the app
     * itself uses now; the first one when the index is out of range.
     */
    public Locale getLocale(int index) {
        // Resources.getSystem keeps the system configuration, unaffected by setLocale on the app's
        // resources.
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            if (locales.isEmpty()) {
                // The JVM default may already be the locale setLocale chose.
                return Locale.getDefault();
            }
            // An out-of-range index gives the first: index 3 with two locales returns
            // locales.get(0).
            return locales.get(index >= 0 && index < locales.size() ? index : 0);
        }
        // Before API 24 there is only one locale, so the index is ignored.
        return config.locale;
    }

    /**
     * Makes locale the default and updates the resources of the context and of its application,
     * so screens created afterwards show their texts in that language.
     */
    public static void setLocale(Context context, Locale locale) {
        // Changes Locale.getDefault for the whole process, including String.format and date
        // formatting.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        updateResources(resources, locale);
        Context appContext = context.getApplicationContext();
        // Skipped when the context is the application itself, whose resources were just updated.
        if (appContext != null && appContext.getResources() != resources) {
            updateResources(appContext.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        // Copied so the resources' current configuration object is not changed in place.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
