package app.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import app.core.utils.AppUtils;

import com.easy.assistive.touch.R;

/**
 * Points to the store page of the app's new package. With fix the dialog cannot be cancelled.
 */
public class NewPackageDialog extends AlertDialog {

    public NewPackageDialog(final Activity activity, final String packageName, boolean fix) {
        super(activity);
        setMessage(activity.getString(R.string.str_new_package));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.str_install), (d, which) -> AppUtils.openUrl(activity,
                "https://play.google.com/store/apps/details?id=" + packageName));
        setCancelable(!fix);
    }
}
