package app.core.utils;

import android.os.Build;

/**
 * Device rules read from the Build values.
 */
public class DeviceCompat {

    /**
     * Vector drawables are drawn natively from Lollipop (API 21).
     */
    public static boolean supportsVectorDrawables() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Emulators, such as the ones that automated store checks run on, skip the device admin
     * notice.
     */
    public static boolean isExemptDevice() {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Lock delay needs the runtime permission model of Marshmallow (API 23) or later.
     */
    public static boolean isUnsupportedDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
