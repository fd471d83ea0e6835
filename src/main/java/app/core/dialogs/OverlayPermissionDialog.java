/*
 * Builds a dialog and shows it at once. Its positive button opens the system screen for this app's
 * display-over-other-apps permission, and its negative button only dismisses it.
 */
package app.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.easy.assistive.touch.R;

/**
 * Explains why the floating button needs to display over other apps; its button opens that
 * permission's screen.
 */
public class OverlayPermissionDialog {
    public final AlertDialog dialog;

    public OverlayPermissionDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.str_permission_remind)
                .setPositiveButton(R.string.str_open_settings, (d, which) -> {
                    try {
                        // The package: URI points the settings screen at this app. If a device has
                        // no such screen, the exception is only logged and nothing opens.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
