package app.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.actions.ActionItems;
import app.actions.AppConstants;

import com.lornerex.service.LorneRexService;

public class AppUtils {

    /**
     * Overlays need the user's permission from Marshmallow (API 23); before it they are granted.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Sends the floating service the start action, which shows the button or applies the stored
     * settings to it.
     */
    public static void updateService(Context context) {
        Intent intent = new Intent(context, LorneRexService.class);
        intent.setAction(LorneRexService.ACTION_START);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Analytics is not part of this build, so an event is only logged.
     */
    public static void logEvent(Context context, String event) {
        Log.d(AppConstants.testTag, event);
    }

    public static boolean isNotificationServiceEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName() + "/");
    }

    /**
     * Low-RAM devices on Android 10 and later grant no overlay permission. Reads the context that
     * ActionItems.init stored.
     */
    public static boolean isOverlayRestricted() {
        ActivityManager activityManager = (ActivityManager) ActionItems._context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activityManager.isLowRamDevice();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The lock delay locks through the device admin, so the device must offer device admins.
     */
    public static boolean supportsLockDelay(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN);
    }
}
