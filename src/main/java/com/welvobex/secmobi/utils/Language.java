/*
 * Tracks two locales, the phone's own and the one the app displays. The user's choice is saved as
 * a language code in a private SharedPreferences file named after the package. initLocale must run
 * first, because setLocale, isEnglish and switchLoacle read locale_display and switchLoacle writes
 * through sp. Activities here pass their base context through setLocale in attachBaseContext, so a
 * switch applies to activities created afterwards.
 */
package com.welvobex.secmobi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import com.secure.PLog;

import java.util.Locale;

/**
 * Keeps the phone locale and the user-chosen display locale; the choice is stored in SharedPreferences.
 */
public class Language {
    private static Locale locale_phone;
    public static Locale locale_display;
    private static SharedPreferences sp;

    private static final String LANGUAGE_KEY = "language_key";

    /**
     * On N and later this returns a new context built from the changed configuration. Earlier
     * releases update the given context's resources in place and return that same context.
     */
    public static Context setLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        PLog.d("setLocale to " + locale_display.toString());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            configuration.setLocale(locale_display);
            return context.createConfigurationContext(configuration);
        } else {
            //noinspection deprecation
            Resources resources = context.getResources();
            //noinspection deprecation
            configuration.locale = locale_display;
            //noinspection deprecation
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }

    }

    private static Locale getPhoneLocale(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the phone locale is the first entry of the locale list.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
    }

    /**
     * True for any display language except Chinese. SIMPLIFIED_CHINESE has the language "zh", so
     * zh_TW also counts as not English.
     */
    public static boolean isEnglish() {
        String targetlanguage = locale_display.getLanguage();
        return (!targetlanguage.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage()));
    }

    public static void initLocale(Context context) {
        final String pkgname = context.getPackageName()+".language_db";
        sp = context.getSharedPreferences(pkgname, Context.MODE_PRIVATE);
        String targetlanguage = sp.getString(LANGUAGE_KEY, "");
        locale_phone = getPhoneLocale(context);
        // Only a language code is stored. Example: with nothing stored, new Locale("") has an
        // empty toString (length 0 < 2), so the phone locale is used; a stored "en" is kept.
        locale_display = new Locale(targetlanguage);
        if (locale_display.toString().length() < 2)
            locale_display = locale_phone;
        PLog.d("SharedPreferences name ["+pkgname+"]. phone Locale is " + locale_phone.toString() + ", user Locale is " + locale_display.toString());
    }

    public static void switchLoacle(Context context) {
        Locale srclocale = locale_display;
        Locale target;
        String targetlanguage = srclocale.getLanguage();
        // Toggle rule: a Chinese display switches to English, and anything else goes back to the
        // phone locale. With phone zh_CN the sequence is zh_CN → en → zh_CN.
        if (targetlanguage.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
            target = Locale.ENGLISH;
        } else {
            target = locale_phone;
        }
        // commit writes synchronously, so the choice is on disk before the toast. Only the
        // language part is saved, so a country in the phone locale is dropped at the next
        // initLocale.
        sp.edit().putString(LANGUAGE_KEY, target.getLanguage()).commit();
        Toast.makeText(context, "language set to " + target.toString(), Toast.LENGTH_SHORT).show();
        PLog.d("switchLoacle from " + srclocale.toString() + " to " + target.toString());
        locale_display = target;
    }
}
