package com.dradato.tzfe.cmon.module.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dradato.tzfe.cmon.Utils;

import java.util.Locale;

/**
 * Gives an Activity a base context whose resources use the chosen language.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * An empty language keeps the device's language.
     */
    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = Utils.isEmpty(language)
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
