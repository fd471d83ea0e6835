package common.touch.dialog;

import android.app.Activity;

import app.core.dialogs.NewPackageDialog;

import com.easy.assistive.touch.R;

/**
 * Asks for the newer version of this app; its button opens this app's store page.
 */
public class UpdateDialog extends NewPackageDialog {

    public UpdateDialog(Activity activity) {
        super(activity, activity.getPackageName(), true);
        setMessage(activity.getString(R.string.str_update_needed));
    }
}
