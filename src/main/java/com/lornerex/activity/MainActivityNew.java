/*
 * Main screen of the floating-touch app. It wires the switches, setting rows, navigation drawer
 * and exit bottom sheet, and pushes each setting change to LorneRexService through
 * AppUtils.updateService. onCreate runs the setup in order: it loads the application state, checks
 * overlay permission to decide the main switch's starting state, loads ads unless premium, binds
 * listeners, and reads the remote config values that can open a package dialog. Row taps go
 * through the single clickListener and switch toggles go through checkedChangeListener, both
 * dispatching on view id. Permission answers come back through onActivityResult (1234, overlay
 * settings) and onRequestPermissionsResult (1000 storage, 1235 notifications), and those callbacks
 * refresh the service.
 */
package com.lornerex.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.actions.ActionItems;
import app.actions.AppConstants;
import app.animation.ActivityTransitions;

import app.core.dialogs.DeviceAdminDialog;
import app.core.dialogs.NewPackageDialog;
import app.core.dialogs.OverlayPermissionDialog;
import app.core.dialogs.ThemeSelectDialog;
import app.core.dialogs.UninstallDialog;
import app.core.utils.AdHelper;
import app.core.utils.AppUtils;
import app.core.utils.AutoStartHelper;
import app.core.utils.BannerAdHelper;
import app.core.utils.DeviceCompat;
import app.core.utils.RemoteConfigManager;
import app.core.utils.ToastUtils;
import app.core.screen.util.ScreenRectHelper;
import common.core.prefs.PreferenceStore;
import common.touch.dialog.ColorDialog;
import common.touch.dialog.GestureDialog;
import common.touch.dialog.RateDialog;
import common.touch.prefs.AppSettings;
import common.touch.util.AdsManager;

import com.airbnb.lottie.LottieAnimationView;
import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.DialogSelectListener;
import com.lornerex.notification.NotificationCleanActivity;
import com.lornerex.notification.NotificationCleanIntroActivity;
import com.lornerex.notification.NotificationSettingActivity;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the navigation listener so taps on drawer items arrive at onNavigationItemSelected,
 * which is registered in initNavigation.
 */
public class MainActivityNew extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it is shared by every instance and by other classes. It is loaded from the
     * "is_premium" preference in onCreate. When true, tryShowAd reports success without showing
     * anything, countAction does nothing, loadAds is skipped and back exits directly.
     */
    public static boolean isPremium = false;

    /**
     * Filled from the remote config key "new_package_name". A non-empty value at the end of
     * onCreate opens NewPackageDialog. After an asynchronous fetch, the value assigned in the
     * completion callback is only seen by a later onCreate in the same process.
     */
    public static String newPackageName = "";
    /**
     * Flag read from "new_package_name_fix" alongside newPackageName and passed into
     * NewPackageDialog with it.
     */
    public static boolean newPackageFix = false;

    public SwitchCompat mainSwitch;
    public SwitchCompat darkModeSwitch;

    public LorneRexApplication application;
    /**
     * countAction tries an ad whenever actionCount % adInterval is 0. Starting at 3, the first
     * call only moves the count to 4. The second call sees 4 % 4 == 0 and tries an ad. If the ad
     * shows, the count becomes 5. If it does not, the count stays at 4, so the next call tries
     * again.
     */
    public int actionCount = 3, adInterval = 4;
    public SwitchCompat lockScreenSwitch;

    public DrawerLayout drawerLayout;
    public View vipUserView;
    public AdHelper adHelper = new AdHelper();
    public ViewGroup adsBoxContainer;
    public ViewGroup adLoadingContainer;
    public LottieAnimationView adLoadingView;

    public CardView switchCard;
    public TextView switchTitleText;
    public TextView switchStateText;
    public ImageView switchIcon;
    public View autoStartCard;
    public NavigationView navigationView;
    public TextView clickActionText;
    public TextView doubleClickActionText;
    public TextView longPressActionText;
    /**
     * Set true in onCreate and false in onDestroy, so it reports whether an instance of this
     * screen currently exists.
     */
    public static boolean isActive = false;

    /**
     * Single click handler shared by the rows, the drawer toggle and the auto-start card, choosing
     * its behaviour by the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_color_setting_container:
                    // The current colour is passed in as the dialog's preselected value.
                    final int mainColor = application.getMainColor();
                    new ColorDialog(MainActivityNew.this, android.R.style.Theme_Holo_Dialog_NoActionBar, mainColor).setDialogSelectListener(new DialogSelectListener() {
                        @Override
                        public void onSelected(int item) {
                            // The selected item is an index into the application's colour array,
                            // not a colour value.
                            application.setMainColor(application.getMainColors()[item]);
                            // The colour is stored either way. Without overlay permission, the
                            // permission is requested instead of refreshing the service.
                            if (!AppUtils.canDrawOverlays(MainActivityNew.this)) {//if overlays not allowed
                                requestOverlayPermission();
                            } else {//if overlays allowed
                                AppUtils.updateService(MainActivityNew.this);
                            }
                        }
                    });
                    // The ad attempt happens as soon as the dialog is built, before any colour is
                    // picked.
                    tryShowAd();

                    break;
                case R.id.dark_mode_container:
                    // Flipping the switch goes through checkedChangeListener, which stores and
                    // applies night mode.
                    darkModeSwitch.setChecked(!darkModeSwitch.isChecked());
                    break;
                case R.id.lockscreen_switch_container:
                    // An enabled lock screen asks for confirmation first. DISABLE clears the
                    // setting, unchecks the switch and counts the action toward the ad interval.
                    // The positive button has no listener and only closes the dialog. A disabled
                    // lock screen is enabled at once and the charge screen opens.
                    if (lockScreenSwitch.isChecked()) {
                        AlertDialog.Builder b = new AlertDialog.Builder(MainActivityNew.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                        b.setMessage(getString(R.string.str_charging_screen_disable_notice));
                        b.setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AppSettings.getInstance(MainActivityNew.this).setLockScreenEnabled(false);
                                        lockScreenSwitch.setChecked(false);
                                        countAction();
                                    }
                                });
                        b.setPositiveButton(android.R.string.no, null);
                        b.setIconAttribute(android.R.attr.alertDialogIcon);
                        b.show();
                    } else {
                        AppSettings.getInstance(MainActivityNew.this).setLockScreenEnabled(true);
                        startActivity(new Intent(MainActivityNew.this, ChargeScreenDialog.class));
                    }
                    break;
                // Toggles the drawer: it closes when open and opens otherwise.
                case R.id.iv_up:
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
                    else drawerLayout.openDrawer(GravityCompat.START);
                    break;
                // Closing the card bumps the "auto_start_4" counter by one until it reaches 3 (0
                // to 1, 1 to 2, 2 to 3). checkAutoStartCard hides the card once the counter is
                // above 2, so the card stops appearing after three closes.
                case R.id.auto_start_iv_close:
                    autoStartCard.setVisibility(View.GONE);
                    AppUtils.logEvent(MainActivityNew.this, "auto_start_iv_close");
                    int autoStartCount = PreferenceStore.getInstance(MainActivityNew.this).getInt("auto_start_4", 0);
                    if (autoStartCount <= 2) {
                        PreferenceStore.getInstance(MainActivityNew.this).putInt("auto_start_4", autoStartCount + 1);
                    }
                    break;
                case R.id.auto_start_container:
                    // Reports whether an auto-start settings screen could be opened for this
                    // device.
                    boolean permissionScreenOpened = AutoStartHelper.getInstance().getAutoStartPermission(MainActivityNew.this);
                    int openCount = PreferenceStore.getInstance(MainActivityNew.this).getInt("auto_start_4", 0);
                    // When no screen could be opened, the counter jumps to 10, well above the
                    // limit of 2, so the card never returns. When a screen did open, the counter
                    // grows as on close and the card stays visible for now.
                    if (!permissionScreenOpened) {
                        autoStartCard.setVisibility(View.GONE);
                        AppUtils.logEvent(MainActivityNew.this, "getAutoStartPermission FALSE");
                        PreferenceStore.getInstance(MainActivityNew.this).putInt("auto_start_4", 10);
                    } else {
                        AppUtils.logEvent(MainActivityNew.this, "getAutoStartPermission TRUE");
                        if (openCount <= 2) {
                            PreferenceStore.getInstance(MainActivityNew.this).putInt("auto_start_4", openCount + 1);
                        }
                    }
                    break;
                case R.id.main_theme_container:
                    // The chosen item is stored as a theme index. Here the ad is tried only after
                    // the service is refreshed, not when overlay permission is missing.
                    new ThemeSelectDialog(MainActivityNew.this, android.R.style.Theme_Holo_Dialog_NoActionBar).setOnSelectListener(new DialogSelectListener() {
                        @Override
                        public void onSelected(int item) {
                            application.setThemeIndex(item);
                            if (!AppUtils.canDrawOverlays(MainActivityNew.this)) {//if overlays not allowed
                                requestOverlayPermission();
                            } else {//if overlays allowed
                                AppUtils.updateService(MainActivityNew.this);
                                tryShowAd();
                            }
                        }
                    });
                    break;

                case R.id.main_layout_setting_container:
                    // Opens the panel layout settings with the slide-in transition and then tries
                    // an ad.
                    startActivity(new Intent(MainActivityNew.this, PanelSettingActivity.class));
                    ActivityTransitions.animateSlideIn(MainActivityNew.this);
                    tryShowAd();
                    break;
                case R.id.main_other_rate_container:
                    showRateDialog();
                    break;

                case R.id.main_recording_setting_container:
                    // Without storage permission, checkStoragePermission starts request 1000 and
                    // returns false. The recording settings screen is then opened later from
                    // onRequestPermissionsResult.
                    if (checkStoragePermission()) {
                        startActivity(new Intent(MainActivityNew.this, MainSettingActivity.class));
                        ActivityTransitions.animateSlideIn(MainActivityNew.this);
                    }
                    break;
                case R.id.main_more_detail_container:
                    showMoreDetail(MainActivityNew.this);
                    break;
                case R.id.main_3_setting_container:
                    // The notification cleaner needs API 21 or higher, and older releases get a
                    // toast naming the OS release. Without notification listener access the intro
                    // screen opens. With access, the "notification_clean_enable" preference
                    // (default true) decides between the clean screen and its settings.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ToastUtils.show(MainActivityNew.this,
                                getString(R.string.str_not_support, Build.VERSION.RELEASE),
                                Toast.LENGTH_SHORT);
                    } else {
                        if (!AppUtils.isNotificationServiceEnabled(MainActivityNew.this)) {
                            startActivity(new Intent(MainActivityNew.this, NotificationCleanIntroActivity.class));
                        } else {
                            if (PreferenceStore.getInstance(MainActivityNew.this).getBoolean("notification_clean_enable", true)) {
                                startActivity(new Intent(MainActivityNew.this, NotificationCleanActivity.class));
                            } else {
                                startActivity(new Intent(MainActivityNew.this, NotificationSettingActivity.class));
                            }

                        }
                    }
                    break;
                case R.id.main_4_container:
                    startActivity(new Intent(MainActivityNew.this, SettingActivity.class));
                    break;
                case R.id.main_switch_container:
                    // Tapping the container flips the switch, and the real work happens in
                    // checkedChangeListener's main_switch_sw_onoff case.
                    mainSwitch.setChecked(!mainSwitch.isChecked());
                    break;
                case R.id.main_language_container:
                    showLanguageDialog();
                    break;

                // The three gesture rows share one dialog. The row's id is passed in and returned
                // as viewID, so one callback can tell which gesture is being set.
                case R.id.gesture_long_click_container:
                case R.id.gesture_double_click_container:
                case R.id.gesture_click_container:
                    GestureDialog gestureSelectDialog = new GestureDialog(MainActivityNew.this, view.getId());

                    gestureSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                    gestureSelectDialog.setOnActionSelectedListener(new GestureDialog.OnActionSelectedListener() {

                        @Override
                        public void onActionSelected(int viewID, int actionID) {
                            // actionID is an index into the panel action list. The chosen item's
                            // name goes on the row label, and its action is stored under
                            // "long_press", "double_click" or "one_click".
                            ActionItem item = ActionItems.getPanelActions().get(actionID);
                            switch (viewID) {
                                case R.id.gesture_long_click_container:
                                    longPressActionText.setText(item.getName());
                                    application.setGestureAction("long_press", item.getAction());
                                    break;
                                case R.id.gesture_double_click_container:
                                    doubleClickActionText.setText(item.getName());
                                    application.setGestureAction("double_click", item.getAction());

                                    break;
                                case R.id.gesture_click_container:
                                    clickActionText.setText(item.getName());
                                    application.setGestureAction("one_click", item.getAction());
                                    break;
                            }
                            // The service is refreshed after every selection so the new gesture
                            // mapping takes effect.
                            AppUtils.updateService(MainActivityNew.this);
                        }
                    });

                    break;
            }
        }
    };
    /**
     * Counts interstitials shown from the loading animation. showLoadingAd refuses once this
     * exceeds 20.
     */
    public int adRetryCount = 0;

    /**
     * Handles switch toggles by view id. It reacts to user taps and to programmatic setChecked
     * calls that change state, once the listener is attached to a switch.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.dark_mode_sw:
                    AppSettings.getInstance(MainActivityNew.this).putBoolean("night_mode", isChecked);
                    // setDefaultNightMode applies the mode across the app's AppCompat activities,
                    // which may recreate this screen.
                    AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case R.id.lockscreen_switch_sw_onoff:
                    // The lock screen flag is written to both PreferenceStore and AppSettings.
                    PreferenceStore.getInstance(MainActivityNew.this).putBoolean("is_lock_screen", isChecked);
                    AppSettings.getInstance(MainActivityNew.this).setLockScreenEnabled(isChecked);
                    break;
                case R.id.main_lock_delay_sw:
                    AppSettings.getInstance(MainActivityNew.this).setLockDelayEnabled(isChecked);
                    break;
                case R.id.main_switch_sw_onoff:
                    // The card colours follow the new state before any permission handling.
                    updateSwitchState(isChecked);
                    if (isChecked) {
                        if (!AppUtils.canDrawOverlays(MainActivityNew.this)) {//if overlays not allowed
                            // When the overlay is restricted the switch is forced back off.
                            // setChecked does not re-enter this listener, so the card is reverted
                            // here.
                            if (AppUtils.isOverlayRestricted()) {
                                mainSwitch.setChecked(false);
                                updateSwitchState(false);
                                // This dialog replaces the settings request when the overlay is
                                // restricted.
                                new OverlayPermissionDialog(MainActivityNew.this);
                            } else {
                                requestOverlayPermission();
                            }
                        } else {//if overlays allowed
                            AppUtils.updateService(MainActivityNew.this);
                        }
                    } else {
                        // Turning the switch off sends the stop action to the floating service.
                        stopFloatingService();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Exit sheet that non-premium users see on back press. It is built once in initBottomSheet.
     */
    public BottomSheetDialog mBottomSheetDialog;

    public View mBottomSheetView;

    /**
     * Applies a language code to the resources; LorneRexApplication.init applies the stored one.
     */
    public static void applyLanguage(Resources resources, String languageCode) {
        // The locale built from the code is only used for codes that are not special-cased.
        Locale locale = new Locale(languageCode);
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();

        // "zh" and "zh-rTW" map to the fixed simplified and traditional Chinese locales. Any other
        // code, for example "fr", becomes new Locale("fr").
        if (languageCode.equals("zh")) {
            conf.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageCode.equals("zh-rTW")) {
            conf.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            conf.locale = locale;
        }
        resources.updateConfiguration(conf, dm);
    }

    public final void changeLanguage(String languageCode, boolean restartService) {

        // An empty code with a restart applies no locale. It only tells the service to refresh and
        // restarts through SplashActivity.
        if (languageCode.isEmpty() && restartService) {
            updateServiceLanguage();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        Resources resources = getResources();
        applyLanguage(resources, languageCode);
        // Action items are rebuilt from the updated resources so their names use the new language.
        ActionItems.init(this, resources);

        // The service is told to refresh its language, then this activity finishes and
        // SplashActivity starts under the new configuration.
        if (restartService) {
            updateServiceLanguage();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    public void showLanguageDialog() {
        String lang = AppSettings.getInstance(this).getString("key_language", "");
        // Codes come from the map's keys and labels from its values. For the same unmodified map
        // the two iterate in matching order in standard implementations, so index i pairs code i
        // with label i.
        final ArrayList<String> languageCodes = new ArrayList<>(AppConstants.languageNames.keySet());
        // indexOf returns -1 when the stored language is not a key, such as the default "". The
        // dialog then opens with nothing checked, and any choice counts as a change.
        final int selectedItemIndex = languageCodes.indexOf(lang);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alertDialogBuilder.setTitle(R.string.str_language);

        alertDialogBuilder.setSingleChoiceItems(
                AppConstants.languageNames.values().toArray(new CharSequence[languageCodes.size()]),
                selectedItemIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before any restart so it is not left attached to the
                        // finishing activity.
                        dialog.dismiss();

                        // Picking the already-selected language only closes the dialog. Otherwise
                        // the code is saved in both stores and the app restarts with it.
                        if (which != selectedItemIndex) {
                            AppSettings.getInstance(MainActivityNew.this).putString("key_language", languageCodes.get(which));
                            PreferenceStore.getInstance(MainActivityNew.this).putString("key_language", languageCodes.get(which));
                            changeLanguage(languageCodes.get(which), true);
                        }
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Repaints the switch card to match the state: white-on-colour with "enabled" when on, and
     * normal colours with "disabled" when off. It is called from onCreate and from the main switch
     * listener.
     */
    public final void updateSwitchState(boolean isChecked) {
        if (isChecked) {
            switchCard.setCardBackgroundColor(getResources().getColor(R.color.white_switch_on));
            switchTitleText.setTextColor(getResources().getColor(R.color.white));
            switchStateText.setTextColor(getResources().getColor(R.color.white));
            switchStateText.setText(R.string.enabled);
            switchIcon.setColorFilter(getResources().getColor(R.color.white));
         } else {
            switchCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            switchTitleText.setTextColor(getResources().getColor(R.color.text_normal));
            switchStateText.setTextColor(getResources().getColor(R.color.check_box_color));
            switchStateText.setText(R.string.disabled);
            switchIcon.setColorFilter(getResources().getColor(R.color.check_box_color));
        }
    }
    /**
     * Shares a plain-text store link built from this app's own package name through the system
     * chooser.
     */
    public final void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "#BestApp :D \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
        ActivityTransitions.animateSlideIn(this);
    }

    /**
     * Asks LorneRexService to stop by sending it the stop action through a service start.
     */
    public void stopFloatingService() {
        Intent stopIntent = new Intent(this, LorneRexService.class);
        stopIntent.setAction("com.truiton.foregroundservice.action.stopforeground");
        try {
            // On Android 8 and later, startService can throw IllegalStateException while the app
            // is in the background. The same intent is then sent through startForegroundService
            // instead.
            startService(stopIntent);
        } catch (IllegalStateException e) {
            ContextCompat.startForegroundService(this, stopIntent);
        }
    }

    public void uninstallApp() {
        // ACTION_DELETE with this package's URI opens the system uninstall prompt for this app.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Shows the auto-start card only while the "auto_start_4" counter is at most 2 and the helper
     * reports the device supports auto-start settings.
     */
    public final void checkAutoStartCard() {
        int autoStartCount = PreferenceStore.getInstance(this).getInt("auto_start_4", 0);
        boolean autoStartSupported = AutoStartHelper.getInstance().isAutoStartSupported(this);
        if (autoStartCount > 2 || !autoStartSupported) {//skip card
            autoStartCard.setVisibility(View.GONE);

        } else {
            autoStartCard.setVisibility(View.VISIBLE);
        }
    }

    public final void countAction() {
        // Premium users are never counted, and no ad is tried for them.
        if (!isPremium) {
            if (actionCount % adInterval == 0) {
                // A failed ad returns before incrementing, so the count stays on a multiple of
                // adInterval and the next action tries again.
                if (!tryShowAd()) return;
            }
            actionCount++;
        }
    }

    // Checks the device brand; no brand-specific action is taken
    public final void checkBrand() {
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
        } else if (Build.BRAND.equalsIgnoreCase("Vivo")) {
        }
    }

    /**
     * Convenience method to show the SYSTEM_ALERT_WINDOW permission request
     */
    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        // Settings.canDrawOverlays exists from API 23, which is why the NewApi lint warning is
        // suppressed. The settings screen opens only while permission is still missing.
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            try {
                // The result comes back to onActivityResult under request code 1234. The reminder
                // toast is shown only if the settings screen actually launched.
                startActivityForResult(intent, 1234);
                ToastUtils.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deactivates this app's device admin receiver, printing any failure. The DeviceAdminDialog
     * opens whether or not removal succeeded.
     */
    public void removeDeviceAdmin() {
        try {
            ComponentName deviceAdminReceiver = new ComponentName(this, LorneRexDeviceAdminReceiver.class);
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.removeActiveAdmin(deviceAdminReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new DeviceAdminDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    
    /**
     * POST_NOTIFICATIONS is a runtime permission only above API 32, so older versions request
     * nothing. The answer arrives in onRequestPermissionsResult under 1235.
     */
    public void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
                ActivityCompat.requestPermissions(MainActivityNew.this, permission, 1235);
            }
        } catch (Exception ignored) {

        }
    }

     /**
      * Finds the ad box and the Lottie loading overlay and hooks the animation's end.
      */
     public final void initAdLoadingViews() {
        adsBoxContainer = findViewById(R.id.main_iv_ads_box_container);
        adsBoxContainer.setOnClickListener(clickListener);

        adLoadingView = findViewById(R.id.lav_ad_loading);
        adLoadingContainer = findViewById(R.id.lav_ad_loading_container);
        adLoadingView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each time the animation ends, an interstitial is tried. If one shows, or the
                // user is premium, the overlay is hidden. Otherwise the animation replays and the
                // check runs again at its next end.
                if (showLoadingAd()) {
                    adLoadingContainer.setVisibility(View.GONE);
                }else{
                    adLoadingView.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1234 is the overlay settings screen; the permission decides what follows.
        if (requestCode == 1234) {
            if (!AppUtils.canDrawOverlays(this)) {//if overlays not allowed
                new OverlayPermissionDialog(this);
               } else {//if overlays allowed
                // When the switch was off, this fires checkedChangeListener, which also repaints
                // the card and refreshes the service.
                mainSwitch.setChecked(true);
                requestNotificationPermission();
                AppUtils.updateService(this);
               }
        } else if (requestCode == 1235) {
            // Request 1235 with result code 100 goes back to the overlay settings request.
            if (resultCode == 100) {
                requestOverlayPermission();
            }
        }
    }

    /**
     * Only looks up the VIP badge view. Nothing here changes its visibility.
     */
    public final void initVipView() {
        vipUserView = findViewById(R.id.ic_vip_user);

    }

    /**
     * Builds the exit sheet once so onBackPressed can show it repeatedly.
     */
    public final void initBottomSheet() {
        mBottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Theme_Design_BottomSheetDialog);
        mBottomSheetDialog.setContentView(mBottomSheetView);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);

        mBottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back inside the sheet finishes the activity. Returning false leaves the dialog's
                // own key handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });

        // The sheet's back button also finishes the activity.
        mBottomSheetView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A separate AdHelper fills the sheet's ad area. It is not the adHelper field released in
        // onDestroy.
        new AdHelper().bindBottomSheet(this, mBottomSheetView);
    }

    /**
     * Registers the drawer item listener and stores the drawer used by the iv_up toggle and
     * onNavigationItemSelected.
     */
    public final void initNavigation() {
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.iv_up).setOnClickListener(clickListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From API 28, a non-null display cutout marks the device as having a notch. The flag is
        // only ever set to true here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                PreferenceStore.getInstance(this).putBoolean("key_is_notch", true);
            }
        }
        // The screen rect is computed only while "key_rect" is unset. It is stored flattened so it
        // can later be rebuilt as a Rect, and the service is refreshed to use it.
        if (PreferenceStore.getInstance(this).getString("key_rect", null) == null) {
            Rect screenRect = ScreenRectHelper.getScreenRect(this);
            // if rect is null, need to get again after 2 seconds later
            if (screenRect != null) {
                PreferenceStore.getInstance(this).putString("key_rect", screenRect.flattenToString());
                AppUtils.updateService(this);
            } else {
                // When no rect is available yet, one retry runs after 2000 ms. If that also yields
                // null, nothing is stored, so the next window attach tries again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Rect screenRect = ScreenRectHelper.getScreenRect(MainActivityNew.this);
                        if (screenRect != null) {
                            PreferenceStore.getInstance(MainActivityNew.this).putString("key_rect", screenRect.flattenToString());
                            AppUtils.updateService(MainActivityNew.this);
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only dismisses the ad loading overlay. After that, premium users
        // leave directly and others see the exit bottom sheet.
        if(adLoadingContainer.getVisibility() == View.VISIBLE){
            adLoadingContainer.setVisibility(View.GONE);
            return;
        }
        if (isPremium) {
            super.onBackPressed();
        } else {
            mBottomSheetDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // application.init runs before setContentView so the application's stored settings are in
        // place before the layout is inflated.
        super.onCreate(bundle);
        isActive = true;
        application = (LorneRexApplication) getApplicationContext();
        application.init();

        setContentView(R.layout.activity_main);

        // The device admin notice opens on each launch until "isAccept" is true, except on devices
        // DeviceCompat treats as exempt.
        if (!PreferenceStore.getInstance(this).getBoolean("isAccept", false) && !DeviceCompat.isExemptDevice())
            openDeviceAdminNotice();

        initNavigation();

        PreferenceStore.getInstance(this).getBoolean("fb_ads", true);

        // Premium status must be known before deciding whether to load ads.
        isPremium = PreferenceStore.getInstance(this).getBoolean("is_premium", false);

            if (!isPremium ) {
                loadAds();
            }
        AppUtils.logEvent(this, "MainAcitivty Create");
        autoStartCard = findViewById(R.id.auto_start_container);
        checkAutoStartCard();
        mainSwitch = findViewById(R.id.main_switch_sw_onoff);
        // The switch is set before its listener is attached, so these initial setChecked calls do
        // not trigger the listener.
        mainSwitch.setChecked(true);
        // The switch mirrors whether overlays are allowed. When they are not, the switch starts off
        // and the overlay settings screen opens. Its result comes back under request code 1234.
        // When they are, the service is started.
        if (!AppUtils.canDrawOverlays(this)) {//if overlays not allowed
            mainSwitch.setChecked(false);
            requestOverlayPermission();
        } else {//if overlays allowed
            requestNotificationPermission();
            AppUtils.updateService(this);
        }
        // From here on, switch changes, including those from onActivityResult, run
        // checkedChangeListener.
        mainSwitch.setOnCheckedChangeListener(checkedChangeListener);
        initAdLoadingViews();

        switchCard = findViewById(R.id.main_card_view_switch_container);
        switchTitleText = findViewById(R.id.main_switch_tv_first);
        switchStateText = findViewById(R.id.main_switch_tv_second);
        switchIcon = findViewById(R.id.main_switch_icon);
        // The card's colours reflect whatever state the overlay check left the switch in.
        updateSwitchState(mainSwitch.isChecked());

        findViewById(R.id.main_switch_container).setOnClickListener(clickListener);
        findViewById(R.id.main_layout_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_3_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_4_container).setOnClickListener(clickListener);
        findViewById(R.id.main_theme_container).setOnClickListener(clickListener);
        findViewById(R.id.main_language_container).setOnClickListener(clickListener);

        findViewById(R.id.auto_start_container).setOnClickListener(clickListener);
        findViewById(R.id.auto_start_iv_close).setOnClickListener(clickListener);

        initVipView();
        initBottomSheet();

        checkBrand();

        AdsManager.loadInterstitial(this);
        new BannerAdHelper().showBanner(this, findViewById(R.id.adView_container), null, null);

        // Remote config is created once per process and kept in RemoteConfigManager. Later
        // onCreate calls read the cached values directly.
        if (RemoteConfigManager.getInstance().getRemoteConfig() == null) {
            FirebaseApp.initializeApp(this);
            FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
            RemoteConfigManager.getInstance().setRemoteConfig(mRemoteConfig);
            long cacheExpiration = 0;
            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            // A zero minimum fetch interval together with fetch(0) lets every first launch in a
            // process fetch fresh values.
            configSettings.setMinimumFetchIntervalInSeconds(0);
            mRemoteConfig.setConfigSettingsAsync(configSettings.build());

            mRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // The values are read in the completion callback, which runs after onCreate
                    // has already passed the dialog check below.
                    RemoteConfigManager.getInstance().getRemoteConfig().activate();
                    newPackageName = RemoteConfigManager.getInstance().getRemoteConfig().getString("new_package_name");
                    newPackageFix = RemoteConfigManager.getInstance().getRemoteConfig().getBoolean("new_package_name_fix");
                }
            });
        }else{
            newPackageName = RemoteConfigManager.getInstance().getRemoteConfig().getString("new_package_name");
            newPackageFix = RemoteConfigManager.getInstance().getRemoteConfig().getBoolean("new_package_name_fix");
        }

        // Checks the current static value. An empty or null name shows no dialog.
        if (newPackageName != null && !newPackageName.isEmpty()) {
            new NewPackageDialog(MainActivityNew.this, newPackageName, newPackageFix).show();
            return;
        }
    }


    public final void openDeviceAdminNotice() {
        // Opens the screen for the device admin notice.
        startActivity(new Intent(this, DeviceAdminActivity.class));
    }



    /**
     * The menu only carries the rate item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public static void loadRewardAd(Activity mActivity) {
    }

    public static void showMoreDetail(Activity mActivity) {
    }

    @Override
    public void onDestroy() {
        // Clears the active flag and releases the ads loaded by loadAds before the activity is
        // torn down.
        isActive = false;
        adHelper.release();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The rate menu item opens the rating dialog and consumes the event, while other items go
        // to the default handler.
        if (id == R.id.menu_rate) {
            showRateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Storage request from checkStoragePermission. That method stopped the floating
            // service, so the service is refreshed again if the main switch is on. An empty
            // grantResults, as when the request is cancelled, counts as denied and shows the
            // denied dialog.
            case 1000: {
                if (mainSwitch.isChecked()) {
                    AppUtils.updateService(MainActivityNew.this);
                }
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, MainSettingActivity.class));
                } else {
                    showPermissionDeniedDialog();
                }
                return;
            }
            // Notification request: the service is refreshed only when the permission was granted.
            case 1235: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.updateService(MainActivityNew.this);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadAds() {
        // Loads ads through the helper. onCreate calls this only for non-premium users.
        adHelper.load(this);
    }

    public final void updateServiceLanguage() {
        // Tells the running service to reload its language through a foreground service start
        // carrying the update action.
        Intent languageIntent = new Intent(this, LorneRexService.class);
        languageIntent.setAction("com.truiton.foregroundservice.action.updatelanguage");
        ContextCompat.startForegroundService(this, languageIntent);
    }

    public final void showRateDialog() {
        // Opens the rating dialog, shared by the settings row, the menu and the drawer.
        new RateDialog(this, true);
    }

    /**
     * Returns true when storage permission is already granted. Otherwise it stops the floating
     * service, starts request 1000 and returns false, and the follow-up happens in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            stopFloatingService();
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(MainActivityNew.this, permissions, 1000);
            return false;
        }
        return true;
    }

    public void uncheckMainSwitch() {
        // The null check lets this be called before onCreate has looked up the switch. Unchecking
        // an on switch runs the listener, which stops the floating service.
        if (mainSwitch != null) {
            mainSwitch.setChecked(false);
        }
    }

    public boolean showLoadingAd() {
        // Once more than 20 loading ads have been shown, this always returns false. The counter
        // only grows when an ad is shown.
        if (adRetryCount > 20) return false;
        if (!tryShowAd()) return false;
        adRetryCount += 1;
        return true;
    }
    public final boolean tryShowAd() {
        // Premium short-circuits to true, so callers treat premium users as if the ad step
        // succeeded.
        return isPremium || AdsManager.showInterstitial(this, null);
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Share and rate reuse the screen's own helpers, privacy opens the policy page in the
        // browser helper, and uninstall shows a confirmation dialog.
        if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            showRateDialog();
         } else if (id == R.id.nav_privacy) {
            AppUtils.openUrl(this, "https://policy.example/privacy-policy");
        } else if (id == R.id.nav_uninstall) {

            new UninstallDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        }

        // The drawer closes for every item, including unknown ids. Returning true marks the item
        // as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    public final void showPermissionDeniedDialog() {
        // Non-cancelable dialog shown after a storage denial. Yes calls checkStoragePermission
        // again, which re-requests under 1000 and can bring this dialog back after another denial.
        // No only closes it.
        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        b.setTitle(R.string.alert_permission_denied_title);
        b.setMessage(R.string.alert_permission_denied_message);
        b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkStoragePermission();
                    }
                });

        b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        b.setIconAttribute(android.R.attr.alertDialogIcon);
        b.setCancelable(false);
        b.create().show();
    }



}
