/*
 * Builds and shows an alert in one chain; the positive button opens the store page made from this
 * app's package name, and cancel only closes it.
 */
package common.touch.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.core.utils.AppUtils;

import com.easy.assistive.touch.R;

/**
 * Asks to rate the app; its button opens the app's store page.
 */
public class RateDialog {
    public final AlertDialog dialog;

    public RateDialog(final Activity activity, boolean cancelable) {
        // cancelable decides whether back or a touch outside may close it; show() returns the
        // dialog, which is kept in the field.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.str_rate_app)
                .setMessage(R.string.str_rate_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.str_rate_now, (d, which) -> AppUtils.openUrl(activity,
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
