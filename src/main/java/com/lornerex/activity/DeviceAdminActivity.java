/*
 * Asks the user, through a custom dialog, whether to grant device-admin rights to the app's admin
 * receiver, then starts the touch service. Confirming opens the system add-admin screen with an
 * explanation; when it returns, the service starts and the activity closes. Skipping starts the
 * service at once, and dismissing the dialog finishes the activity.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import core.shared.dialog.DeviceAdminDialog;

import com.easy.assistive.touch.R;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;

public class DeviceAdminActivity extends Activity {

    /**
     * Starts the service with a fixed action string that the service receives when it starts.
     */
    public void startTouchService() {
        Intent intent = new Intent(this, LorneRexService.class);
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        this.startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the add-admin request; the result code is not read, so the
        // service starts whether or not admin rights were granted.
        if (requestCode == 1000) {
            startTouchService();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialog dialog = new DeviceAdminDialog(this, new DeviceAdminDialog.Listener() {
            @Override
            public void onConfirm() {

                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        new ComponentName(DeviceAdminActivity.this, LorneRexDeviceAdminReceiver.class));

                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.lock_notice_4));

                try {
                    // If no activity handles the add-admin action, the screen closes without
                    // starting the service.
                    startActivityForResult(intent, 1000);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onSkip() {
                startTouchService();
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
