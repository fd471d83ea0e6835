package common.touch.prefs;

import android.content.Context;

import common.core.prefs.PreferenceStore;

/**
 * The switches of the settings screens, kept in the same store as PreferenceStore.
 */
public class AppSettings extends PreferenceStore {

    public AppSettings(Context context) {
        super(context);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    /**
     * The charging screen; off until it is turned on.
     */
    public boolean isLockScreenEnabled() {
        return getBoolean("is_lock_screen", false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        putBoolean("is_lock_screen", enabled);
    }

    public boolean isLockDelayEnabled() {
        return getBoolean("lock_delay", false);
    }

    public void setLockDelayEnabled(boolean enabled) {
        putBoolean("lock_delay", enabled);
    }

    public boolean isAdFree() {
        return getBoolean("is_premium", false);
    }
}
