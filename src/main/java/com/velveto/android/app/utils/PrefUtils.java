/*
 * Static helpers over one private SharedPreferences file, opened lazily from the application
 * context and cached. Typed getters return 0, false or the empty string for absent keys, and the
 * user token is kept as a string whose presence means authorized. The language helpers map the
 * device locale onto the three supported codes, falling back to English.
 */
package com.velveto.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.velveto.android.app.di.App;

import java.util.Locale;

public final class PrefUtils {
    private final static int AUTHORIZED_MODE = 2;
    /**
     * Opened on the first getPrefs call and reused afterwards.
     */
    private static SharedPreferences sPrefs;
    private final static String SHARED_PREFERENCES_SETTING = "AppSetting";
    public final static int UNDEFINED_MODE = 0;
    public final static int GUEST_MODE = 1;
    private final static String LANGUAGE = "LANGUAGE";
    private static final String USER_TOKEN = "user_token";
    private static final String LAUNCH_MODE = "launch_mode";

    private static SharedPreferences getPrefs() {
        if (sPrefs == null)
            sPrefs = App.getContext().
                    getSharedPreferences(SHARED_PREFERENCES_SETTING, Context.MODE_PRIVATE);
        return sPrefs;
    }

    public static int getIntData(String name) {
        return getPrefs().getInt(name, 0);
    }

    public static void saveIntData(String name, int value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(name, value);
        // apply updates memory at once and writes to disk in the background, so an immediate get
        // sees the new value.
        edit.apply();
    }

    public static boolean getBoolData(String name) {
        return getPrefs().getBoolean(name, false);
    }

    public static void saveBoolData(String name, boolean value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(name, value);
        edit.apply();
    }

    public static String getStringData(String name) {
        return getPrefs().getString(name, "");
    }

    public static void saveStringData(String name, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(name, value);
        edit.apply();
    }

    public static void deleteData(String name) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove(name);
        edit.apply();
    }

    public static void deleteAllData() {
        // Wipes every key, the user token included, so isAuthorized then returns false.
        getPrefs().edit().clear().apply();
    }

    public static boolean isAuthorized() {
        // Absent keys read as empty, so a token never saved and a token saved as empty both count
        // as unauthorized.
        return !getStringData(USER_TOKEN).equals("");
    }

    public static String getToken() {
        return getStringData(USER_TOKEN);
    }

    public static void saveToken(String token) {
        saveStringData(USER_TOKEN, token);
    }

    public final static String LANGUAGE_EN = "en";
    public final static String LANGUAGE_RU = "ru";
    public final static String LANGUAGE_ZH = "zh";

    /**
     * Reads the system locale, not any app-level override, and trims it to two letters: "ru" maps
     * to 2 and back to "ru", while "de" maps to 1 and comes back "en".
     */
    public static String getDefaultLanguage() {
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        Locale locale = locales.get(0);
        String def = locale.getLanguage().substring(0, 2);
        int langid = getLanguageid(def);
        return getLanguageCode(langid);
    }

    public static int getLanguageid(String language_code) {
        switch (language_code) {
            case LANGUAGE_RU:
                return 2;
            case LANGUAGE_ZH:
                return 3;
            case LANGUAGE_EN:
            default:
                return 1;
        }
    }

    /**
     * Inverse of getLanguageid; every id other than 2 or 3 gives English.
     */
    public static String getLanguageCode(int id){
        switch (id){
            case 2: return LANGUAGE_RU;
            case 3: return LANGUAGE_ZH;
            default: return LANGUAGE_EN;
        }
    }
}
