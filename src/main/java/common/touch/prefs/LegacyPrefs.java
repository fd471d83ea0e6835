package common.touch.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file of older versions, read once by SplashActivity to migrate its values.
 */
public class LegacyPrefs {
    public static final String FILE_NAME = "legacy_prefs";
    public final SharedPreferences preferences;

    public LegacyPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static LegacyPrefs getInstance(Context context) {
        return new LegacyPrefs(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
