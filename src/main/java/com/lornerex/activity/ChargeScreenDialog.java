/*
 * Shows a full-width, untitled dialog-style screen about the current charge session, switching
 * between a live charging panel and a finished-session summary panel. onCreate reads the session
 * start time and level from the launching intent, plus the end values when the session is already
 * over, then binds views and registers an inner receiver for battery-changed, power-connected and
 * power-disconnected broadcasts. That receiver writes level, temperature, voltage, health and
 * status into the views and calls applyChargeStyle to color and animate three stage labels. On
 * plug and unplug it swaps panels and records the session's start or end time and level in the
 * activity's fields. onDestroy releases the ad helpers and unregisters the receiver.
 */
package com.lornerex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.easy.assistive.touch.R;

import core.shared.ads.AdLoader;
import core.shared.ads.HouseAdHelper;
import common.touch.prefs.AppSettings;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fields are written both by onCreate from intent extras and by BatteryReceiver on the main
 * thread, so they always hold the latest known session state.
 */
public class ChargeScreenDialog extends AppCompatActivity implements View.OnClickListener {
    public ViewGroup chargingContainer;
    public ViewGroup finishContainer;
    public ProgressBar batteryProgress;
    public ProgressBar batteryProgress2;
    public TextView menuView;
    public TextView statusView;
    public TextView healthView;
    public TextView healthView2;
    public TextView batteryView;
    public TextView batteryLevelView;
    public TextView tempView;
    public TextView tempView2;
    public TextView voltageView;
    public TextView timeView;
    public TextView changeView;
    /**
     * Epoch milliseconds, taken from the intent or from the clock on plug and unplug;
     * showTimeRange formats them as hours and minutes.
     */
    public long timeStart;
    public long timeEnd;
    /**
     * Percentages shown as "start% - end%" in the finish panel; on plug and unplug they copy
     * batteryLevel, so they are only as fresh as the last battery-changed broadcast.
     */
    public int batteryStart;
    public int batteryEnd;
    /**
     * Stays 0 until the first battery-changed broadcast arrives, which is sticky and so normally
     * comes right after registration.
     */
    public int batteryLevel = 0;
    /**
     * Whole degrees Celsius, derived from tenths by integer division, so a reading of 367 becomes
     * 36.
     */
    public int temperature = 0;

    /**
     * Created inside bindViews, which runs before onCreate registers it.
     */
    public BatteryReceiver batteryReceiver;
    public View shimmerView1;
    public View shimmerView2;
    public View shimmerView3;
    public ViewGroup menuContainer;
    public TextView stateView1;
    public TextView stateView2;
    public TextView stateView3;
    public AdLoader adLoader;
    public HouseAdHelper houseAdHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(this);

        // Window features must be requested before setContentView or the call throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_charge);
        // A full-width window with content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tapping outside the window does not close the screen; the close button or the disable
        // action finishes it.
        setFinishOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both helpers must exist before bindViews, because bindViews hands them to the ad load
        // call.
        adLoader = new AdLoader();
        houseAdHelper = new HouseAdHelper();
        // Views are bound first because the intent branches below set visibility on the two panels
        // and write to changeView.
        bindViews();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so the charging panel shows; only start values are
            // read here, and the end values come later from the unplug broadcast.
            if (intent.getBooleanExtra("is_charging", true)) {
                finishContainer.setVisibility(View.GONE);
                chargingContainer.setVisibility(View.VISIBLE);
                timeStart = intent.getLongExtra("time_start", 0);
                batteryStart = intent.getIntExtra("battery_start", 0);
            } else {
                finishContainer.setVisibility(View.VISIBLE);
                chargingContainer.setVisibility(View.GONE);
                timeStart = intent.getLongExtra("time_start", 0);
                timeEnd = intent.getLongExtra("time_end", 0);
                // The session is already over, so the time range and level change are filled in
                // immediately, for example start 20 and end 85 give "20% - 85%".
                showTimeRange(timeStart, timeEnd);
                batteryStart = intent.getIntExtra("battery_start", 0);
                batteryEnd = intent.getIntExtra("battery_end", 0);
                changeView.setText(batteryStart + "% - " + batteryEnd + "%");
            }
        }
        // The stage labels and their containers must be bound before registration, since the first
        // battery-changed broadcast calls applyChargeStyle on them.
        bindShimmerViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        registerReceiver(batteryReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Ad helpers are released first; the receiver is then unregistered inside a try, because
        // unregisterReceiver throws when the receiver is not registered.
        adLoader.destroy();
        houseAdHelper.destroy();
        super.onDestroy();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the three stage labels and the three views that applyChargeStyle colors and blinks.
     */
    public final void bindShimmerViews() {
        shimmerView1 = findViewById(R.id.shimmer_view_container_1);
        shimmerView2 = findViewById(R.id.shimmer_view_container_2);
        shimmerView3 = findViewById(R.id.shimmer_view_container_3);

        stateView1 = findViewById(R.id.tv_state_1);
        stateView2 = findViewById(R.id.tv_state_2);
        stateView3 = findViewById(R.id.tv_state_3);
    }

    /**
     * Finds the panel views, routes the close and menu clicks to onClick, creates the battery
     * receiver and asks the ad loader to load into this activity.
     */
    public final void bindViews() {
        chargingContainer = findViewById(R.id.container_charging);
        finishContainer = findViewById(R.id.container_finish);
        batteryProgress = findViewById(R.id.progress_battery);
        batteryProgress2 = findViewById(R.id.progress_battery_2);
        menuView = findViewById(R.id.tv_menu);
        menuContainer = findViewById(R.id.tv_menu_container);
        statusView = findViewById(R.id.fragment_lockscreen_tv_status);
        healthView = findViewById(R.id.fragment_lockscreen_tvHealth);
        healthView2 = findViewById(R.id.tvHealth_2);
        batteryView = findViewById(R.id.fragment_lockscreen_tvBattery);
        batteryLevelView = findViewById(R.id.tvBattery);
        tempView = findViewById(R.id.tvTemp);
        tempView2 = findViewById(R.id.tvTemp_2);
        voltageView = findViewById(R.id.tvVol);
        timeView = findViewById(R.id.tvTime);
        changeView = findViewById(R.id.tvChange);

        findViewById(R.id.iv_close_container).setOnClickListener(this);
        findViewById(R.id.iv_menu_container).setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        findViewById(R.id.tv_menu_container).setOnClickListener(this);
        createReceiver();

        batteryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself in the callback limits it to the first layout pass.
                batteryView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                batteryView.getLocationOnScreen(location);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        });
        final ViewGroup adMob = findViewById(R.id.adView_container);
        final ViewGroup applovin = findViewById(R.id.applovin_ads_container);
        final ViewGroup house = findViewById(R.id.house_ad_container);
        final ShimmerLayout shimmerContainer = findViewById(R.id.shimmer_ad_container);
        ArrayList<ViewGroup> shimmerViews = new ArrayList<>();
        shimmerViews.add(shimmerContainer);
        shimmerViews.add(house);
        shimmerViews.add(applovin);
        shimmerViews.add(adMob);

        adLoader.load(this, false, houseAdHelper);

    }

    /**
     * Must run before registerReceiver, which needs this instance.
     */
    public void createReceiver() {
        batteryReceiver = new BatteryReceiver();
    }

    /**
     * Flips the shared static enabled flag from true to false on its first broadcast; any later
     * broadcast returns early and changes nothing.
     */
    public class BroadcastCall extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!enabled)
                return;
            if (enabled) {
                enabled = false;
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this screen in the process and keeps its value
     * after the activity is destroyed.
     */
    public static boolean enabled = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_menu:
                showDisableDialog();
                break;
            case R.id.tv_menu_container:
                menuView.setVisibility(View.GONE);
                menuContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_menu_container:
                menuContainer.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_close_container:
                finish();
                break;
        }
    }

    /**
     * Confirming turns off the lock-screen setting in AppSettings and closes this screen; the
     * negative button only dismisses the prompt.
     */
    public final void showDisableDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        d.setMessage(getString(R.string.str_charging_screen_disable_notice));
        d.setPositiveButton("DISABLE", (dialog, which) -> {
            AppSettings.getInstance(this).setLockScreenEnabled(false);
            finish();
        });
        d.setNegativeButton(android.R.string.no, null);
        d.setIconAttribute(android.R.attr.alertDialogIcon);
        // Showing a dialog throws BadTokenException when the activity's window is no longer valid,
        // such as while finishing, so the failure is logged instead of crashing.
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered only for the three actions in onCreate, so the action is never null and one of
     * the branches below matches.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is shown as a number, as a percentage and as progress on both bars,
                // and is kept in batteryLevel for the plug and unplug branches.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // A missing health extra counts as good.
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
                batteryView.setText(String.valueOf(batteryLevel));
                batteryLevelView.setText(batteryLevel + "%");
                batteryProgress.setProgress(batteryLevel);
                batteryProgress2.setProgress(batteryLevel);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // Millivolts converted to volts with two decimals, so 4200 shows as "4.20V"; 5000
                // is used when the extra is missing.
                int volts = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000);
                voltageView.setText(String.format("%.2fV", volts / 1000f));
                tempView.setText(temperature + "°C");
                tempView2.setText(temperature + "°C");

                // A missing status counts as not charging, which dims the stage labels in
                // applyChargeStyle.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
                applyChargeStyle(batteryLevel, status);
                // Health codes not listed here leave both health labels unchanged.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        healthView.setText("Unknown");
                        healthView2.setText("Unknown");
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthView.setText("Good");
                        healthView2.setText("Good");
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthView.setText("Dead");
                        healthView2.setText("Dead");
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthView.setText("Overheat");
                        healthView2.setText("Overheat");
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthView.setText("OverVoltage");
                        healthView2.setText("OverVoltage");
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthView.setText("Failure");
                        healthView2.setText("Failure");
                        break;
                }

                // Unlisted status codes leave the status label unchanged.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        statusView.setText("Unknown");
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusView.setText("Charging");
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusView.setText("Discharging");
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusView.setText("Not Charging");
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusView.setText("Full");
                        break;
                    default:
                        break;
                }

            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                chargingContainer.setVisibility(View.VISIBLE);
                finishContainer.setVisibility(View.GONE);

                timeStart = Calendar.getInstance().getTimeInMillis();
                batteryStart = batteryLevel;
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                chargingContainer.setVisibility(View.GONE);
                finishContainer.setVisibility(View.VISIBLE);

                timeEnd = Calendar.getInstance().getTimeInMillis();
                showTimeRange(timeStart, timeEnd);
                batteryEnd = batteryLevel;
                changeView.setText(batteryStart + "% - " + batteryEnd + "%");
            }
        }
    }

    /**
     * While charging, the level picks one active stage: below 80 the first, 95 and above the
     * third, otherwise the second; for example 85 lands in the middle branch, so stage 2 turns
     * green and blinks. Full turns all three green with no animation, and any other status dims
     * and grays them.
     */
    public final void applyChargeStyle(int level, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setStateAlpha(true);
            // One animation instance is shared by the active stage view and batteryView, so both
            // blink together.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
            if (level < 80) {
                stateView1.setTextColor(getResources().getColor(R.color.text_green));
                stateView2.setTextColor(getResources().getColor(R.color.text_second));
                stateView3.setTextColor(getResources().getColor(R.color.text_second));

                shimmerView1.startAnimation(anim);
                shimmerView2.clearAnimation();
                shimmerView3.clearAnimation();
            } else if (level >= 95) {
                stateView1.setTextColor(getResources().getColor(R.color.text_normal));
                stateView2.setTextColor(getResources().getColor(R.color.text_normal));
                stateView3.setTextColor(getResources().getColor(R.color.text_green));

                shimmerView1.clearAnimation();
                shimmerView2.clearAnimation();
                shimmerView3.startAnimation(anim);
            } else {
                stateView1.setTextColor(getResources().getColor(R.color.text_normal));
                stateView2.setTextColor(getResources().getColor(R.color.text_green));
                stateView3.setTextColor(getResources().getColor(R.color.text_second));

                shimmerView1.clearAnimation();
                shimmerView2.startAnimation(anim);
                shimmerView3.clearAnimation();
            }
            // The big level text blinks in every charging band.
            batteryView.startAnimation(anim);
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            setStateAlpha(true);
            stateView1.setTextColor(getResources().getColor(R.color.text_green));
            stateView2.setTextColor(getResources().getColor(R.color.text_green));
            stateView3.setTextColor(getResources().getColor(R.color.text_green));

            shimmerView1.clearAnimation();
            shimmerView2.clearAnimation();
            shimmerView3.clearAnimation();
            batteryView.clearAnimation();
        } else {
            setStateAlpha(false);
            stateView1.setTextColor(getResources().getColor(R.color.text_second));
            stateView2.setTextColor(getResources().getColor(R.color.text_second));
            stateView3.setTextColor(getResources().getColor(R.color.text_second));

            shimmerView1.clearAnimation();
            shimmerView2.clearAnimation();
            shimmerView3.clearAnimation();
            batteryView.clearAnimation();
        }
    }

    /**
     * Full opacity while charging or full, 0.7 otherwise.
     */
    public final void setStateAlpha(boolean full) {
        float alpha = full ? 1f : 0.7f;
        stateView1.setAlpha(alpha);
        stateView2.setAlpha(alpha);
        stateView3.setAlpha(alpha);
    }

    /**
     * Formats both times as 24-hour hours and minutes in the default time zone, such as "21:05 -
     * 22:40".
     */
    public void showTimeRange(long start, long end) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        timeView.setText(sdf.format(start) + " - " + sdf.format(end));
    }

}
