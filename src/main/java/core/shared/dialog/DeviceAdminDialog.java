package core.shared.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.easy.assistive.touch.R;

import common.core.prefs.PreferenceStore;

/**
 * Explains why the lock action needs the device admin right. Either answer stores "isAccept", so
 * the offer is made once. Confirm keeps the dialog up while the admin screen opens over it.
 */
public class DeviceAdminDialog extends Dialog {
    public interface Listener {
        void onConfirm();

        void onSkip();
    }

    public final Listener listener;

    public DeviceAdminDialog(Activity activity, Listener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_admin);
        setCancelable(false);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            PreferenceStore.getInstance(getContext()).putBoolean("isAccept", true);
            listener.onConfirm();
        });
        findViewById(R.id.btn_skip).setOnClickListener(v -> {
            PreferenceStore.getInstance(getContext()).putBoolean("isAccept", true);
            dismiss();
            listener.onSkip();
        });
    }
}
