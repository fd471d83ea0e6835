package app.core.dialogs;

import android.app.AlertDialog;

import com.easy.assistive.touch.R;
import com.lornerex.activity.MainActivityNew;

/**
 * Tells that the device admin right is removed; its button goes on to uninstall the app.
 */
public class DeviceAdminDialog {
    public final AlertDialog dialog;

    public DeviceAdminDialog(final MainActivityNew activity, int theme) {
        dialog = new AlertDialog.Builder(activity, theme)
                .setMessage(R.string.str_admin_removed)
                .setPositiveButton(R.string.str_uninstall, (d, which) -> activity.uninstallApp())
                .show();
    }
}
