package com.dradato.tzfe.cmon.module.etc;

import android.content.Context;
import android.content.res.Resources;

import com.dradato.tzfe.cmon.Config;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;

/**
 * The chosen language code lives in the LANGUAGE preference; an empty value means none is chosen.
 */
public class LanguageModule {

    public static void initialize(Context context) {
        PreferenceManager.initialize(context);
    }

    public static String getLanguage() {
        return PreferenceManager.getStringValue(Config.LANGUAGE);
    }

    public static void setLanguage(String language) {
        PreferenceManager.setValue(Config.LANGUAGE, language);
    }

    /**
     * The device's language, whatever language the app shows.
     */
    public static String getSystemLanguage() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }
}
