package com.seltevex.hphstacks.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

/**
 * Applies the app's chosen language to a context. wrap() is used from attachBaseContext, before
 * the activity has resources of its own; updateLangConfig() brings an existing context's
 * resources to the same locale.
 */
public class HPH_ContextWrapper extends ContextWrapper {
    private static final String TAG = "HPH_ContextWrapper";

    public HPH_ContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns a context whose configuration uses the given locale (layout direction follows it,
     * so ar and ur are laid out right to left).
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        Log.d(TAG, "wrap() : locale = " + locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        Context localized = context.createConfigurationContext(config);
        return new HPH_ContextWrapper(localized);
    }

    /**
     * Sets the locale on the context's own resources, for contexts that were not made by wrap().
     */
    @SuppressWarnings("deprecation")
    public static void updateLangConfig(Context context, Locale locale) {
        Log.d(TAG, "updateLangConfig() : locale = " + locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
