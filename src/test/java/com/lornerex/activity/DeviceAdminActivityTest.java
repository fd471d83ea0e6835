/*
 * Checks the activity that offers the device admin right and the one that turns the floating icon
 * on. In every test that sends ACTION_START to the service, the activity also finishes. The admin
 * path waits for the answer from the system admin screen before doing so. The icon path sends
 * nothing without the overlay permission.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.easy.assistive.touch.R;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;

import common.core.prefs.PreferenceStore;
import core.shared.dialog.DeviceAdminDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminActivityTest {

    @Test
    public void confirmOpensTheAdminScreenForTheReceiverAndItsResultStartsTheService() {
        DeviceAdminActivity activity = Robolectric.buildActivity(DeviceAdminActivity.class).setup().get();
        // The dialog is shown during the activity's own setup, so the latest dialog is the admin
        // offer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceAdminDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The dialog is not cancelable, so back must leave both it and the activity in place while
        // the admin screen is open over them.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing() && !activity.isFinishing());
        assertTrue(PreferenceStore.getInstance(activity).getBoolean("isAccept", false));
        // Started for result; the answer from the admin screen is delivered by receiveResult
        // below.
        Intent admin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(activity, LorneRexDeviceAdminReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // RESULT_OK from the admin screen starts the service and finishes the activity.
        shadowOf(activity).receiveResult(admin, Activity.RESULT_OK, null);
        assertEquals(LorneRexService.ACTION_START, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipStartsTheServiceAndFinishes() {
        DeviceAdminActivity activity = Robolectric.buildActivity(DeviceAdminActivity.class).setup().get();
        // Skip stores the same acceptance flag as confirm, so the offer is not repeated whichever
        // answer is given.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_skip).performClick();
        assertTrue(PreferenceStore.getInstance(activity).getBoolean("isAccept", false));
        assertEquals(LorneRexService.ACTION_START, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showIconActivitySendsTheStartActionOnlyWithOverlaysAndFinishes() {
        // Without the overlay permission no service intent is sent, yet the activity still
        // finishes.
        ShowIconActivity denied = Robolectric.buildActivity(ShowIconActivity.class).create().get();
        assertNull(shadowOf(denied).getNextStartedService());
        assertTrue(denied.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        ShowIconActivity activity = Robolectric.buildActivity(ShowIconActivity.class).create().get();
        assertEquals(LorneRexService.ACTION_START, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }
}
