/*
 * Builds the settings screen and keeps each control tied to a saved value. onCreate stores the
 * application object, then the init methods look up views, load saved values into them and attach
 * three shared listeners that dispatch on view id. The click, check and seek-bar handlers write to
 * LorneRexApplication, AppSettings or PreferenceStore, then restart LorneRexService or call
 * AppUtils.updateService so the floating icon picks up the change. Many handlers end by trying an
 * interstitial ad. onResume re-reads the lock-screen flag, and onAttachedToWindow caches the
 * screen rectangle the first time it can be measured.
 */
package com.lornerex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.actions.ActionItems;
import common.touch.dialog.ColorDialog;
import common.touch.dialog.GestureDialog;
import common.touch.dialog.RateDialog;
import common.touch.prefs.AppSettings;
import common.core.prefs.PreferenceStore;
import app.core.screen.util.ScreenRectHelper;
import app.animation.ActivityTransitions;
import app.core.utils.AdHelper;
import common.touch.util.AdsManager;
import app.core.utils.AppUtils;
import app.core.utils.DeviceCompat;
import app.core.utils.ToastUtils;

import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.DialogSelectListener;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.service.LorneRexService;

/**
 * Settings screen. Each control writes its value straight to the application object, AppSettings
 * or PreferenceStore, then restarts the floating service or refreshes it so the new value takes
 * effect.
 */
public class SettingActivity extends AppCompatActivity {

  /**
   * Only assigned when initLockDelay finds the device supported; otherwise it stays null, and the
   * clicks that toggle it are never registered.
   */
  public SwitchCompat                  lockDelaySwitch;          //main_lock_delay_sw
  public SwitchCompat                  darkModeSwitch;           // dark_mode_sw
  public LorneRexApplication          application;
  /**
   * Counter and period for countAndShowAd. Starting at 3 with a period of 4, the first call only
   * raises the count to 4, and the next call is the first that tries an ad.
   */
  public int                           popupCounter = 3;
  public int                           popupInterval = 4;
  
  public RelativeLayout               lockScreenContainer;       //lockscreen_switch_container
  public SwitchCompat                 lockScreenSwitch;          //lockscreen_switch_sw_onoff
  public ViewGroup                    recordingSettingContainer; //main_recording_setting_container
  public SeekBar                    sizeSeekBar;                 //display_setting_seekbar_size
  public SeekBar                    alphaSeekBar;                //display_setting_seekbar_alpha
  public RadioButton                  anim5xRadio;               // display_setting_anim_5x
  public RadioButton                  anim10xRadio;              // display_setting_anim_10x
  public RadioButton                  anim20xRadio;              //display_setting_anim_20x
  public TextView                     animSpeedText;             //display_setting_layout_tv_anim_second
  /**
   * Labels keyed by the stored speed 1 to 3 (smooth, normal, quick), which is the radio index plus
   * one. initDisplaySettings fills it before its own call to selectAnimSpeed reads it.
   */
  public SparseArray<String>          animSpeedNames                = new SparseArray<>();
  /**
   * Released in onDestroy; the helper loaded in onCreate is adHelper below.
   */
  public AdHelper serviceHelper = new AdHelper();
  
  public AdHelper                     adHelper;
  
  /**
   * Size or alpha is saved only when a drag ends, so the setProgress calls in initDisplaySettings
   * and each intermediate step write nothing, and the service restarts once per drag.
   */
  public SeekBar.OnSeekBarChangeListener seekBarChangeListener                    = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      switch (seekBar.getId()) {
        case R.id.display_setting_seekbar_size:
          application.setIconSize(seekBar.getProgress());
          break;
        case R.id.display_setting_seekbar_alpha:
          application.setIconAlpha(seekBar.getProgress());
          break;
      }
      // Runs for either bar so the icon is redrawn with the new value; startFloatingService itself
      // returns early without overlay permission.
      startFloatingService();
    }
  };
  
  /**
   * Dispatches every click on the screen by view id. Cases ending in break fall through to the
   * interstitial attempt after the switch; cases ending in return skip it, and ids without a case
   * do nothing.
   */
  public View.OnClickListener       clickListener                    = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.dark_mode_container:
          // Flipping the switch fires checkedChangeListener, which does the saving; the click
          // itself only toggles the state.
          darkModeSwitch.setChecked(!darkModeSwitch.isChecked());
          break;
        case R.id.display_setting_anim_20x_container:
          // The three containers map to speed indexes 2, 1 and 0; selectAnimSpeed stores the index
          // plus one.
          selectAnimSpeed(2);
          return;
        case R.id.display_setting_anim_10x_container:
          selectAnimSpeed(1);
          return;
        case R.id.display_setting_anim_5x_container:
          selectAnimSpeed(0);
          return;
        
        case R.id.iv_coin_container:
          startActivity(new Intent(SettingActivity.this, ThemeActivity.class));
          ActivityTransitions.animateSlideIn(SettingActivity.this);
          return;
        case R.id.lockscreen_switch_container:
          // The switch shows the current state. Turning the feature off asks for confirmation
          // first, while turning it on saves at once and opens ChargeScreenDialog.
          if (lockScreenSwitch.isChecked()) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            builder.setMessage(getString(R.string.str_charging_screen_disable_notice));
            builder.setPositiveButton("DISABLE", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                AppSettings.getInstance(SettingActivity.this)
                      .setLockScreenEnabled(false);
                // lockScreenSwitch has no check listener attached, so this only updates the view;
                // the setting was already written just above.
                lockScreenSwitch.setChecked(false);
                countAndShowAd();
              }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.show();
          } else {
            AppSettings.getInstance(SettingActivity.this)
                  .setLockScreenEnabled(true);
            SettingActivity.this.startActivity(new Intent(SettingActivity.this, ChargeScreenDialog.class));
          }
          return;
        case R.id.iv_up:
          finish();
          return;
        case R.id.main_color_setting_container:
          final int mainColor = application.getMainColor();
          ColorDialog dialog = new ColorDialog(SettingActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar, mainColor);
          dialog.setDialogSelectListener(new DialogSelectListener() {
            @Override
            public void onSelected(int index) {
              application.setMainColor(application.getMainColors()[index]);
              
              // The colour is saved even without overlay permission; the service refresh and the
              // ad happen only when overlays are allowed, otherwise the user is sent to the
              // overlay settings page.
              if (!AppUtils.canDrawOverlays(SettingActivity.this)) {
                
                requestOverlayPermission();
              } else {
                AppUtils.updateService(SettingActivity.this);
                showInterstitialAd();
              }
            }
          });
          return;
        
        case R.id.main_layout_setting_container:
          startActivity(new Intent(SettingActivity.this, PanelSettingActivity.class));
          ActivityTransitions.animateSlideIn(SettingActivity.this);
          break;
        
        case R.id.main_lock_delay_container:
        case R.id.main_lock_delay_sw_container:
          // Both containers toggle the same switch, and its check listener saves the value.
          lockDelaySwitch.setChecked(!lockDelaySwitch.isChecked());
          return;
        
        case R.id.main_other_rate_container:
          showRateDialog();
          return;
        
        case R.id.main_recording_setting_container:
          // Without storage permission, checkStoragePermission stops the service and asks for
          // permission, and this click returns without opening the recording settings.
          if (checkStoragePermission()) {
            startActivity(new Intent(SettingActivity.this, MainSettingActivity.class));
            ActivityTransitions.animateSlideIn(SettingActivity.this);
            break;
          }
          return;
        case R.id.gesture_click_container:
        case R.id.gesture_double_click_container:
        case R.id.gesture_long_click_container:
          
          // The clicked container's id goes into the dialog and comes back as id in
          // onActionSelected, where it chooses which gesture key is written.
          final GestureDialog dlg = new GestureDialog(SettingActivity.this, view.getId());
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            
            }
          });
          dlg.setOnActionSelectedListener(new GestureDialog.OnActionSelectedListener() {
            @Override
            public void onActionSelected(int id, int index) {
              // index points into the panel action list. The stored value is the item's action,
              // which initGestureViews later looks up in the by-id map to show its name.
              ActionItem item = ActionItems.getPanelActions()
                    .get(index);
              switch (id) {
                case R.id.gesture_click_container:
                  clickActionText.setText(item.getName());
                  application.setGestureAction("one_click", item.getAction());
                  break;
                case R.id.gesture_double_click_container:
                  doubleClickActionText.setText(item.getName());
                  application.setGestureAction("double_click", item.getAction());
                  break;
                case R.id.gesture_long_click_container:
                  longPressActionText.setText(item.getName());
                  application.setGestureAction("long_press", item.getAction());
                  break;
              }
              // Refreshes the running service so the new gesture binding takes effect.
              AppUtils.updateService(SettingActivity.this);
              showInterstitialAd();
            }
          });
          return;
        default:
          return;
      }
      // Reached only by the cases that break: dark mode, panel layout, and recording settings when
      // permission is granted.
      showInterstitialAd();
    }
  };
  /**
   * Fires on user taps and also on setChecked once it is attached, which is why the init methods
   * load the saved state before attaching it.
   */
  public CompoundButton.OnCheckedChangeListener checkedChangeListener                    = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      switch (buttonView.getId()) {
        case R.id.main_lock_delay_sw:
          AppSettings.getInstance(SettingActivity.this)
                .setLockDelayEnabled(isChecked);
          break;
        case R.id.dark_mode_sw:
          
          // Night mode is written to both stores. initDarkMode reads it back from PreferenceStore.
          AppSettings.getInstance(SettingActivity.this)
                .putBoolean("night_mode", isChecked);
          
          PreferenceStore.getInstance(SettingActivity.this).putBoolean("night_mode", isChecked);
          // Applies the chosen theme app-wide straight away rather than on the next launch.
          AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES :
                     AppCompatDelegate.MODE_NIGHT_NO);
          break;
        case R.id.lockscreen_switch_sw_onoff:
          // The same flag is written to both stores, under is_lock_screen in PreferenceStore.
          PreferenceStore.getInstance(SettingActivity.this).putBoolean("is_lock_screen", isChecked);
          AppSettings.getInstance(SettingActivity.this).setLockScreenEnabled(isChecked);
          break;
      }
    }
  };
  /**
   * Names of the actions bound to a tap, a double tap and a long press; set in initGestureViews
   * and updated in onActionSelected.
   */
  public TextView                     clickActionText;          // gesture_click_tv_second
  public TextView                     doubleClickActionText;    // gesture_double_click_tv_second
  public TextView                     longPressActionText;      // gesture_long_click_tv_second
  
  public final void countAndShowAd() {
    // every popupInterval-th call first has to show an interstitial ad
    if (popupCounter % popupInterval == 0) {
      // When no ad is shown, the counter is not advanced, so the next call tries again. Example:
      // at 4 with period 4, a failed ad leaves it at 4; a shown ad moves it to 5, and the next
      // attempt comes at 8.
      if (!showInterstitialAd()) return;
    }
    popupCounter++;
  }
  
  /**
   * Settings.canDrawOverlays exists only from API 23, hence the lint suppression.
   */
  @SuppressLint("NewApi")
  public void requestOverlayPermission() {
    if (!Settings.canDrawOverlays(this)) {
      // Opens the system overlay-permission page for this package. The toast appears only if that
      // page could be started; if no such page exists, the exception is just logged.
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
      try {
        startActivityForResult(intent, 1234);
        ToastUtils.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
  }
  
  public final void initGestureViews() {
    findViewById(R.id.gesture_click_container).setOnClickListener(clickListener);
    findViewById(R.id.gesture_double_click_container).setOnClickListener(clickListener);
    findViewById(R.id.gesture_long_click_container).setOnClickListener(clickListener);
    
    clickActionText=findViewById(R.id.gesture_click_tv_second);
    doubleClickActionText=findViewById(R.id.gesture_double_click_tv_second);
    longPressActionText=findViewById(R.id.gesture_long_click_tv_second);
    // Each stored action value is looked up in the by-id map to show its name. The keys one_click,
    // double_click and long_press must match the ones written in onActionSelected.
    clickActionText.setText(ActionItems.getActionsById().get(application.getGestureAction("one_click"))
          .getName());
    doubleClickActionText.setText(ActionItems.getActionsById().get(application.getGestureAction("double_click"))
          .getName());
    longPressActionText.setText(ActionItems.getActionsById().get(application.getGestureAction("long_press"))
          .getName());
  }
  
  public final void initDarkMode() {
    PreferenceStore pm = PreferenceStore.getInstance(this);
    
    // Read from PreferenceStore, one of the two stores the check listener writes to, and applied
    // before the listener is attached, so loading writes nothing back.
    boolean nightMode = pm.getBoolean("night_mode", false);
    darkModeSwitch = findViewById(R.id.dark_mode_sw);
    darkModeSwitch.setChecked(nightMode);
    darkModeSwitch.setOnCheckedChangeListener(checkedChangeListener);
    findViewById(R.id.dark_mode_container).setOnClickListener(clickListener);
  }
  
  public final void initDisplaySettings() {
    // Keys 1 to 3 match the stored speed values and must be in place before selectAnimSpeed,
    // called at the end of this method, looks one up.
    animSpeedNames.put(1, getString(R.string.str_anim_speed_smooth));
    animSpeedNames.put(2, getString(R.string.str_anim_speed_normal));
    animSpeedNames.put(3, getString(R.string.str_anim_speed_quick));
    
    findViewById(R.id.display_setting_anim_5x_container).setOnClickListener(clickListener);
    findViewById(R.id.display_setting_anim_10x_container).setOnClickListener(clickListener);
    findViewById(R.id.display_setting_anim_20x_container).setOnClickListener(clickListener);

    animSpeedText = findViewById(R.id.display_setting_layout_tv_anim_second);
    
    sizeSeekBar = findViewById(R.id.display_setting_seekbar_size);
    alphaSeekBar = findViewById(R.id.display_setting_seekbar_alpha);
    sizeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    alphaSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    
    anim5xRadio = findViewById(R.id.display_setting_anim_5x);
    anim10xRadio = findViewById(R.id.display_setting_anim_10x);
    anim20xRadio = findViewById(R.id.display_setting_anim_20x);
    
    // A value of -1 means it was never saved. The defaults are speed index 1 (normal), size 50 and
    // alpha 35.
    final int animSpeed = application.getAnimSpeed();
    final int size = application.getIconSize();
    final int alpha = application.getIconAlpha();
    
    if (animSpeed == -1) {
      // selectAnimSpeed saves and restarts the service, so opening the screen with nothing saved
      // stores 2. A saved 3 gives index 2 and checks the quick radio.
      selectAnimSpeed(1);
    } else {
      selectAnimSpeed(animSpeed - 1);
    }
    
    // setProgress saves nothing, because the seek listener acts only in onStopTrackingTouch.
    sizeSeekBar.setProgress(size == -1 ? 50 : size);
    alphaSeekBar.setProgress(alpha == -1 ? 35 : alpha);
  }
  
  public final void initLockDelay() {
    // On an unsupported device the card is hidden and the feature is forced off in AppSettings, so
    // a value saved earlier cannot stay active.
    if (!DeviceCompat.isUnsupportedDevice()
          && AppUtils.supportsLockDelay(this)) {
      findViewById(R.id.card_view_lock_delay).setVisibility(View.VISIBLE);
      boolean isLockDelayAppEnable = AppSettings.getInstance(this)
            .isLockDelayEnabled();
      lockDelaySwitch = findViewById(R.id.main_lock_delay_sw);
      // The state is loaded before the listener is attached so it is not written back.
      lockDelaySwitch.setChecked(isLockDelayAppEnable);
      lockDelaySwitch.setOnCheckedChangeListener(checkedChangeListener);
      
      findViewById(R.id.main_lock_delay_container).setOnClickListener(clickListener);
      findViewById(R.id.main_lock_delay_sw_container).setOnClickListener(clickListener);
    } else {
      findViewById(R.id.card_view_lock_delay).setVisibility(View.GONE);
      AppSettings.getInstance(this)
            .setLockDelayEnabled(false);
    }
  }
  
  /**
   * Only wires the click here. The switch state is loaded in onResume, which runs after onCreate
   * and on every return to the screen.
   */
  public final void initLockScreen() {
    lockScreenContainer = findViewById(R.id.lockscreen_switch_container);
    lockScreenSwitch = findViewById(R.id.lockscreen_switch_sw_onoff);
    lockScreenContainer.setOnClickListener(clickListener);
  }
  
  public final void showRateDialog() {
    new RateDialog(this, true);
  }
  
  /**
   * Returns true only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it stops the floating
   * service, requests the permission with code 1000 and returns false, so the caller does not open
   * the recording settings.
   */
  public boolean checkStoragePermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
      stopFloatingService();
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
      return false;
    }
    
    return true;
  }
  
  /**
   * index is 0, 1 or 2. Any other value still stores index + 1 and changes the label but leaves the
   * radio buttons as they were.
   */
  public final void selectAnimSpeed(int index) {
    // index 0 is stored as 1 (smooth), 1 as 2 (normal) and 2 as 3 (quick). The label is looked up
    // with the same stored value.
    application.setAnimSpeed(index + 1);
    animSpeedText.setText(animSpeedNames.get(index + 1));
    if (index == 0) { // smooth
      anim5xRadio.setChecked(true);
      anim10xRadio.setChecked(false);
      anim20xRadio.setChecked(false);
    } else if (index == 1) { // normal
      anim5xRadio.setChecked(false);
      anim10xRadio.setChecked(true);
      anim20xRadio.setChecked(false);
    } else if (index == 2) { // quick
      anim5xRadio.setChecked(false);
      anim10xRadio.setChecked(false);
      anim20xRadio.setChecked(true);
    }
    
    // Restarts the service on every call, including the one made from initDisplaySettings.
    startFloatingService();
  }
  
  /**
   * Returns whether AdsManager reported the interstitial as shown; countAndShowAd uses this to
   * decide whether to advance its counter.
   */
  public final boolean showInterstitialAd() {
    if (!AdsManager.showInterstitial(this, null)) return false;
    return true;
  }
  
  public void startFloatingService() {
    // Without overlay permission the start action is not sent at all.
    if (!AppUtils.canDrawOverlays(this)) return;
    Intent intent = new Intent(this, LorneRexService.class);
    intent.setAction("com.truiton.foregroundservice.action.startforeground");
    startService(intent);
    
  }
  
  /**
   * The stop action goes through startService. If that throws IllegalStateException, as Android 8
   * and later do for starts from the background, it is delivered through startForegroundService
   * instead.
   */
  public void stopFloatingService() {
    Intent intent = new Intent(this, LorneRexService.class);
    intent.setAction("com.truiton.foregroundservice.action.stopforeground");
    try {
      startService(intent);
    } catch (IllegalStateException e) {
      ContextCompat.startForegroundService(this, intent);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    if (requestCode == 1234) {
    
    } else if (requestCode == 1235) {
      // For request 1235, result code 100 reopens the overlay-permission page.
      if (resultCode == 100) {
        requestOverlayPermission();
      }
    }
  }
  
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The screen rectangle is measured once and cached as a flattened string under key_rect; later
    // attaches find it and do nothing.
    String rect = PreferenceStore.getInstance(this).getString("key_rect", null);
    
    if (rect == null) {
      Rect rectSave = ScreenRectHelper.getScreenRect(this);
      
      if (rectSave != null) {
        PreferenceStore.getInstance(this)
              .putString("key_rect", rectSave.flattenToString());
        AppUtils.updateService(this);
      } else {
        // If the rectangle is not available yet, one retry runs after 2000 ms. If that also gets
        // null, nothing is saved and the next attach tries again.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Rect rectSave = ScreenRectHelper.getScreenRect(SettingActivity.this);
            if (rectSave != null) {
              PreferenceStore.getInstance(SettingActivity.this)
                    .putString("key_rect", rectSave.flattenToString());
              AppUtils.updateService(SettingActivity.this);
            }
          }
        }, 2000);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    AppUtils.logEvent(this, "SettingActivity");
    // Assigned before any init method, because they all read or write settings through it.
    application = (LorneRexApplication) getApplicationContext();
    
    setContentView(R.layout.activity_setting);
    adHelper = new AdHelper();
    adHelper.load(this);
    AdsManager.refreshAds(this);
    
    // lockScreenContainer and lockScreenSwitch must be set here, because onResume uses them right
    // after onCreate.
    initLockScreen();
    
    initLockDelay();
    
    initDarkMode();
    
    findViewById(R.id.iv_up).setOnClickListener(clickListener);
    
    findViewById(R.id.main_color_setting_container).setOnClickListener(clickListener);
    
    findViewById(R.id.main_more_detail_container).setOnClickListener(clickListener);
    
    findViewById(R.id.main_other_rate_container).setOnClickListener(clickListener);
    
    findViewById(R.id.main_language_container).setOnClickListener(clickListener);
    
    recordingSettingContainer = findViewById(R.id.main_recording_setting_container);
    recordingSettingContainer.setOnClickListener(clickListener);
    ((View) recordingSettingContainer.getParent()
          .getParent()).setVisibility(View.VISIBLE);
    recordingSettingContainer.setVisibility(View.VISIBLE);
    
    initGestureViews();
    
    initDisplaySettings();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_main, menu);
    return true;
  }
  
  @Override
  public void onDestroy() {
    serviceHelper.release();
    super.onDestroy();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    AdsManager.refreshAds(SettingActivity.this);

    // The lock-screen row and its card are shown every time, and the switch is resynced from
    // AppSettings so changes made in ChargeScreenDialog appear. No check listener is attached, so
    // this writes nothing.
    lockScreenContainer.setVisibility(View.VISIBLE);
    ((View) lockScreenContainer.getParent()
          .getParent()).setVisibility(View.VISIBLE);
    lockScreenSwitch.setChecked(AppSettings.getInstance(this)
          .isLockScreenEnabled());
  }
}
