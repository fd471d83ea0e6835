/*
 * Drives the charging screen, and the service that opens it, with battery and power broadcasts
 * under Robolectric. Each broadcast is followed by a run of the main looper, so the receivers have
 * acted before the asserts. The last two tests start the service and read the intents it starts,
 * checking the levels and times carried for the start and end of a charge.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;

import com.easy.assistive.touch.R;
import com.lornerex.service.LorneRexService;

import common.touch.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ChargeScreenDialogTest {

    /**
     * A battery-changed intent with a fixed 4200 millivolts, 325 tenths of a degree and good
     * health, so only level and status vary from call to call.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 325)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
    }

    /**
     * Receivers run from the main looper, so idling it delivers the broadcast before the caller
     * reads any view.
     */
    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ChargeScreenDialog activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int color(ChargeScreenDialog activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void batteryBroadcastFillsTheChargingViewAndLightsTheStageOfTheLevel() {
        ChargeScreenDialog activity = Robolectric.buildActivity(ChargeScreenDialog.class).setup().get();
        int green = activity.getColor(R.color.text_green);
        // 4200 mV shows as 4.20V, and 325 tenths, 32.5 degrees, shows as 32°C; at 85% the first
        // stage reads normal, the second green and the third as not reached.
        send(battery(85, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_charging).getVisibility());
        assertEquals("85%", text(activity, R.id.tvBattery));
        assertEquals("4.20V", text(activity, R.id.tvVol));
        assertEquals("32°C", text(activity, R.id.tvTemp));
        assertEquals("Good", text(activity, R.id.fragment_lockscreen_tvHealth));
        assertEquals("Charging", text(activity, R.id.fragment_lockscreen_tv_status));
        assertEquals(activity.getColor(R.color.text_normal), color(activity, R.id.tv_state_1));
        assertEquals(green, color(activity, R.id.tv_state_2));
        assertEquals(activity.getColor(R.color.text_second), color(activity, R.id.tv_state_3));

        // At 97% the lit stage moves to the third, and the second falls back to normal.
        send(battery(97, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(green, color(activity, R.id.tv_state_3));
        assertEquals(activity.getColor(R.color.text_normal), color(activity, R.id.tv_state_2));

        // A full battery turns the first two stages green and leaves the third stage's container
        // with no animation.
        send(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("Full", text(activity, R.id.fragment_lockscreen_tv_status));
        assertEquals(green, color(activity, R.id.tv_state_1));
        assertEquals(green, color(activity, R.id.tv_state_2));
        assertNull(activity.findViewById(R.id.shimmer_view_container_3).getAnimation());
    }

    @Test
    public void powerConnectedThenDisconnectedShowsTheFinishedSummary() {
        ChargeScreenDialog activity = Robolectric.buildActivity(ChargeScreenDialog.class).setup().get();
        // The level seen before power connects, 40, becomes the start of the summary, and the last
        // level while charging, 45, becomes its end.
        send(battery(40, BatteryManager.BATTERY_STATUS_CHARGING));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        send(battery(45, BatteryManager.BATTERY_STATUS_CHARGING));
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_finish).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_charging).getVisibility());
        assertEquals("40% - 45%", text(activity, R.id.tvChange));
        // The expected text is built from the activity's own timeStart and timeEnd with the same
        // pattern, so no fixed clock text is assumed.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        assertEquals(format.format(activity.timeStart) + " - " + format.format(activity.timeEnd), text(activity, R.id.tvTime));
    }

    @Test
    public void openedWhenChargingEndedShowsTheSummaryFromItsExtras() {
        // Opened with is_charging false and the extras of a finished charge, 0 to 3,600,000 ms
        // (one hour) and 20 to 80 percent, the screen goes straight to the summary without any
        // broadcast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeScreenDialog.class)
                .putExtra("is_charging", false).putExtra("time_start", 0L).putExtra("time_end", 3_600_000L)
                .putExtra("battery_start", 20).putExtra("battery_end", 80);
        ChargeScreenDialog activity = Robolectric.buildActivity(ChargeScreenDialog.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_finish).getVisibility());
        assertEquals("20% - 80%", text(activity, R.id.tvChange));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        assertEquals(format.format(0L) + " - " + format.format(3_600_000L), text(activity, R.id.tvTime));
    }

    @Test
    public void menuShowsAndHidesItsDisableStoresTheScreenOffAndCloseFinishes() {
        ChargeScreenDialog activity = Robolectric.buildActivity(ChargeScreenDialog.class).setup().get();
        // Turned on first, so the later assert shows the disable action turning it off.
        AppSettings.getInstance(activity).setLockScreenEnabled(true);
        // The menu icon shows the text menu, and a tap on its container hides it again.
        activity.findViewById(R.id.iv_menu_container).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_menu).getVisibility());
        activity.findViewById(R.id.tv_menu_container).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_menu).getVisibility());

        // The menu text opens a confirm dialog; after the posted work runs, its positive button
        // has stored the screen as off and finished the activity.
        activity.findViewById(R.id.tv_menu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance(activity).isLockScreenEnabled());
        assertTrue(activity.isFinishing());

        ChargeScreenDialog other = Robolectric.buildActivity(ChargeScreenDialog.class).setup().get();
        // Close finishes the activity without touching the setting.
        other.findViewById(R.id.iv_close_container).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theRunningServiceOpensTheChargingScreenOnPowerEventsOnlyWhileItIsEnabled() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<LorneRexService> service = Robolectric.buildService(LorneRexService.class,
                new Intent(RuntimeEnvironment.getApplication(), LorneRexService.class).setAction(LorneRexService.ACTION_START))
                .create().startCommand(0, 1);
        // A sticky broadcast stays available as the current battery state after it is sent; the 30
        // in battery_start below matches it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(30, BatteryManager.BATTERY_STATUS_CHARGING));
        // While the charging screen setting is still off, power connecting starts no activity.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppSettings.getInstance(service.get()).setLockScreenEnabled(true);
        // Once the setting is on, the same event starts the screen, marked as charging and with
        // the sticky level as its start.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargeScreenDialog.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_charging", false));
        assertEquals(30, started.getIntExtra("battery_start", 0));

        // The sticky state is replaced with 60 percent discharging before the unplug, and that
        // becomes the end level.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING));
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(started.getBooleanExtra("is_charging", true));
        assertEquals(30, started.getIntExtra("battery_start", 0));
        assertEquals(60, started.getIntExtra("battery_end", 0));
        // The two defaults differ so that a missing extra fails: an absent time_end reads 0, which
        // is below any start of 1 or more.
        assertTrue(started.getLongExtra("time_end", 0) >= started.getLongExtra("time_start", 1));
    }

    @Test
    public void aServiceCreatedWhilePluggedInCountsTheChargeFromThen() {
        ShadowSettings.setCanDrawOverlays(true);
        // Enabled, and plugged in on AC at 55 percent, before the service exists, so a charge is
        // already under way when the service is created.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setLockScreenEnabled(true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(55, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // The service is only created and never sent a command, so creation alone must record the
        // plugged state as the start of a charge.
        Robolectric.buildService(LorneRexService.class).create();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING));
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(55, started.getIntExtra("battery_start", 0));
        // A zero start time would mean the service recorded no start.
        assertNotEquals(0, started.getLongExtra("time_start", 0));
    }
}
