/*
 * Maps stored language ids to Locales and makes a context whose resources load strings for a given
 * locale.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns the SDK's language ids (CometUtility.setLanguage stores them) into Locales and gives a
 * context whose resources follow one.
 */
public class LocaleConfigurationWrapper {

    /**
     * "kr", "jp", "tw" and "cn" are the SDK's own ids; any other id is taken as a language code.
     * An empty id gives the device's locale.
     */
    public static Locale getLocale(String langID) {
        if (TextUtils.isEmpty(langID)) {
            // null or "" falls back to the device's current default locale.
            return Locale.getDefault();
        }
        switch (langID) {
            case "kr":
                return Locale.KOREA;
            case "jp":
                return Locale.JAPAN;
            case "tw":
                return Locale.TRADITIONAL_CHINESE;
            case "cn":
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            default:
                // For example, "en" gives new Locale("en"), with no country.
                return new Locale(langID);
        }
    }

    public static Context wrapLocale(Context context, Locale locale) {
        // Copies the context's configuration so the original context is left unchanged; callers
        // must use the returned context to see the locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
