package com.lorvavo.tbb_vip.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language, "th" (default) or "en", kept in the preferences "language" under "lang".
 */
public class changeLanguage {

    /** Stores the language and applies it to the activity's resources. */
    public static void changeLang(String lang, Activity ac) {
        SharedPreferences.Editor editor = ac.getSharedPreferences("language", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.commit();

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = ac.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getLocale(Context ctx) {
        return ctx.getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", "th");
    }

    public static boolean isThai(Context ctx) {
        return !"en".equals(getLocale(ctx));
    }
}
