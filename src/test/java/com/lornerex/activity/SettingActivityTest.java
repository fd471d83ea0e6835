/*
 * Robolectric tests drive the settings screen by clicking its rows, then check the stored
 * preferences, the night mode, the activities started and the service intents sent as a result.
 * Each test builds a new activity through open(). open() clears the services started during setup,
 * so nextServiceAction sees only what the test's own clicks start. setUp initialises the
 * application and makes the shadow report the overlay permission as granted, so colour and gesture
 * changes restart the service unless a test turns the permission off. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each lookup must come right after the click that opens that
 * dialog.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.actions.ActionItems;
import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.service.LorneRexService;

import common.core.prefs.PreferenceStore;
import common.touch.dialog.ColorDialog;
import common.touch.dialog.GestureDialog;
import common.touch.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The cast application is used both to set up the environment and to read back stored settings
     * such as colours, gesture actions, icon size and animation speed.
     */
    LorneRexApplication app;

    @Before
    public void setUp() {
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        app.init();
        // The overlay permission starts as granted here. The colour test later revokes it to reach
        // the branch that asks for the permission.
        ShadowSettings.setCanDrawOverlays(true);
    }

    SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Services started while the activity is created are dropped, so later assertions only see
        // intents caused by the test's clicks.
        shadowOf(activity).clearStartedServices();
        return activity;
    }

    /**
     * Each call takes one intent off the shadow's queue of started services, so repeated calls
     * walk through the starts in order. It returns null when nothing more was started.
     */
    static String nextServiceAction(SettingActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void darkModeRowTogglesTheSwitchStoresAndSetsNightMode() {
        SettingActivity activity = open();
        // The click goes to the row container, not the switch. The test expects it to flip the
        // switch, store night_mode and apply MODE_NIGHT_YES.
        activity.findViewById(R.id.dark_mode_container).performClick();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.dark_mode_sw)).isChecked());
        assertTrue(PreferenceStore.getInstance(app).getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void chargingScreenTurnsOnAtOnceAndOffThroughTheDisableDialog() {
        SettingActivity activity = open();
        activity.findViewById(R.id.lockscreen_switch_container).performClick();
        assertTrue(AppSettings.getInstance(app).isLockScreenEnabled());
        // Enabling the charging screen stores the flag at once and starts ChargeScreenDialog.
        assertEquals(ChargeScreenDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The switch is checked by hand first, so the next click takes the turning-off path. That
        // path only applies after the positive button of the confirmation AlertDialog is pressed.
        // The looper is then idled so the work posted by the dialog runs before the asserts.
        activity.lockScreenSwitch.setChecked(true);
        activity.findViewById(R.id.lockscreen_switch_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance(app).isLockScreenEnabled());
        assertFalse(activity.lockScreenSwitch.isChecked());
    }

    @Test
    public void lockDelayShowsAndStoresWhereSupportedAndIsForcedOffWhereNot() {
        // With the device-admin feature present, the lock-delay card is shown and clicking its row
        // stores the option as enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN, true);
        SettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view_lock_delay).getVisibility());
        activity.findViewById(R.id.main_lock_delay_container).performClick();
        assertTrue(AppSettings.getInstance(app).isLockDelayEnabled());

        // Without the feature, a new activity hides the card. It also reports the option as
        // disabled, even though the first half of the test had just enabled it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN, false);
        activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.card_view_lock_delay).getVisibility());
        assertFalse(AppSettings.getInstance(app).isLockDelayEnabled());
    }

    @Test
    public void choosingAColourStoresItAndRefreshesTheServiceOrAsksForOverlays() {
        SettingActivity activity = open();
        activity.findViewById(R.id.main_color_setting_container).performClick();
        ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
        // The colour grid is the first child of the dialog's content view. Its child 0 is the
        // label showing str_color_current.
        ViewGroup grid = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.str_color_current), ((TextView) grid.getChildAt(0)).getText().toString());
        // The test expects clicking grid child 3 to store getMainColors()[3], restart the service
        // with ACTION_START and close the dialog.
        grid.getChildAt(3).performClick();
        assertEquals(app.getMainColors()[3], app.getMainColor());
        assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));
        assertFalse(dialog.isShowing());

        // With overlays refused, the chosen colour (child 5 → getMainColors()[5]) is still stored.
        // The activity then opens the overlay-permission settings for a result instead.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.main_color_setting_container).performClick();
        grid = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        grid.getChildAt(5).performClick();
        assertEquals(app.getMainColors()[5], app.getMainColor());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void eachGestureRowStoresTheChosenActionShowsItsNameAndRefreshesTheService() {
        SettingActivity activity = open();
        // Each pair holds a gesture row and the text view that shows the name of its current
        // action. keys gives the stored key for each row, in the same order.
        int[][] rows = {{R.id.gesture_click_container, R.id.gesture_click_tv_second},
                {R.id.gesture_double_click_container, R.id.gesture_double_click_tv_second},
                {R.id.gesture_long_click_container, R.id.gesture_long_click_tv_second}};
        String[] keys = {"one_click", "double_click", "long_press"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(rows[i][0]).performClick();
            GestureDialog dialog = (GestureDialog) ShadowDialog.getLatestDialog();
            // The action list sits two levels below the dialog's content view and has one child
            // per panel action.
            ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(ActionItems.getPanelActions().size(), list.getChildCount());
            // Item 3 + i gives each gesture a different action: click → 3, double click → 4, long
            // press → 5. This way a value left over from an earlier row could not pass the check.
            list.getChildAt(3 + i).performClick();
            assertEquals(ActionItems.getPanelActions().get(3 + i).getAction(), app.getGestureAction(keys[i]));
            assertEquals(ActionItems.getPanelActions().get(3 + i).getName(), ((TextView) activity.findViewById(rows[i][1])).getText());
            assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));
        }
    }

    @Test
    public void sizeAlphaAndAnimSpeedAreStoredAndAppliedToTheService() {
        SettingActivity activity = open();
        // On first open the size bar shows 50 and the animation speed is 2.
        assertEquals(50, activity.sizeSeekBar.getProgress());
        assertEquals(2, app.getAnimSpeed());
        activity.sizeSeekBar.setProgress(80);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly.
        // The test expects the value to be stored and the service restarted at that point.
        activity.seekBarChangeListener.onStopTrackingTouch(activity.sizeSeekBar);
        assertEquals(80, app.getIconSize());
        assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));
        SeekBar alpha = activity.alphaSeekBar;
        alpha.setProgress(10);
        activity.seekBarChangeListener.onStopTrackingTouch(alpha);
        assertEquals(10, app.getIconAlpha());

        // The 20x row stores speed 3, checks only its own radio button and shows the quick label.
        // The 5x row then stores speed 1.
        activity.findViewById(R.id.display_setting_anim_20x_container).performClick();
        assertEquals(3, app.getAnimSpeed());
        assertTrue(((RadioButton) activity.findViewById(R.id.display_setting_anim_20x)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.display_setting_anim_10x)).isChecked());
        assertEquals(app.getString(R.string.str_anim_speed_quick),
                ((TextView) activity.findViewById(R.id.display_setting_layout_tv_anim_second)).getText().toString());
        activity.findViewById(R.id.display_setting_anim_5x_container).performClick();
        assertEquals(1, app.getAnimSpeed());
    }

    @Test
    public void recordingAsksForStorageFirstThenOpensTheRecorderAndUpFinishes() {
        SettingActivity activity = open();
        activity.findViewById(R.id.main_recording_setting_container).performClick();
        // Without storage permission, the click asks for it with request code 1000 and sends
        // ACTION_STOP to the service.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(LorneRexService.ACTION_STOP, nextServiceAction(activity));
        // Activities started before the permission was granted are cleared, so the next check
        // reads only the recorder screen.
        shadowOf(activity).clearNextStartedActivities();

        // After the grant, the same click opens MainSettingActivity.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.main_recording_setting_container).performClick();
        assertEquals(MainSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The rate row opens an AlertDialog with a positive button, and the up arrow finishes the
        // activity.
        activity.findViewById(R.id.main_other_rate_container).performClick();
        assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        activity.findViewById(R.id.iv_up).performClick();
        assertTrue(activity.isFinishing());
    }
}
