package app.core.dialogs;

import android.app.AlertDialog;

import com.easy.assistive.touch.R;
import com.lornerex.activity.MainActivityNew;

/**
 * Asks before uninstalling; yes removes the device admin right first, which the uninstall needs.
 */
public class UninstallDialog {
    public final AlertDialog dialog;

    public UninstallDialog(final MainActivityNew activity, int theme) {
        dialog = new AlertDialog.Builder(activity, theme)
                .setMessage(R.string.str_uninstall_confirm)
                .setPositiveButton(android.R.string.yes, (d, which) -> activity.removeDeviceAdmin())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
