/*
 * Keeps a foreground notification up while a button view sits in an overlay window. Each gesture
 * on the button reads its stored action id from LorneRexApplication, and runAction sends that id
 * to the panel, an activity, the device admin lock, an accessibility global action or the torch.
 * onStartCommand uses the intent's action to choose between showing or refreshing the button and
 * tearing everything down. buttonView and panelView are null exactly while their windows are
 * detached, and showButton, showPanel, hidePanel and removeViews test that before adding or
 * removing a view. A power receiver registered in onCreate records when and at what level each
 * charge starts, for the charging screen.
 */
package com.lornerex.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.actions.ActionItems;
import app.animation.ViewAnimations;
import app.core.utils.AppUtils;

import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.DeviceAdminActivity;
import com.lornerex.activity.MainActivityNew;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.datamodel.ActionItem;

import common.touch.prefs.AppSettings;

import java.util.ArrayList;

/**
 * The floating touch button. It runs in the foreground while the button shows over other apps;
 * taps, double taps and long presses on the button run the actions stored for them.
 */
public class LorneRexService extends Service {
    /**
     * These are the intent actions that callers set on the start intent; AppUtils.updateService
     * sends ACTION_START.
     */
    public static final String ACTION_START = "com.truiton.foregroundservice.action.startforeground";
    public static final String ACTION_STOP = "com.truiton.foregroundservice.action.stopforeground";
    public static final String ACTION_UPDATE_LANGUAGE = "com.truiton.foregroundservice.action.updatelanguage";
    /**
     * The channel is created again each time a notification is built on API 26 and up. Creating a
     * channel whose id already exists does not fail.
     */
    public static final String CHANNEL_ID = "assistive_touch";
    /**
     * Every startForeground call uses this one id, so repeated starts replace a single
     * notification instead of adding new ones.
     */
    public static final int NOTIFICATION_ID = 1;

    public WindowManager windowManager;
    /**
     * Null whenever the button is not attached to the window manager; showButton uses this to
     * choose between adding the view and resizing it.
     */
    public View buttonView;
    /**
     * Null while the panel is closed. showPanel then builds a new panel, and hidePanel does
     * nothing.
     */
    public ViewGroup panelView;
    /**
     * Wall-clock millis and battery level at the start of the current charge. Both stay 0 until a
     * charge is seen, either by onCreate or by a connect broadcast.
     */
    public long chargeStartTime;
    public int chargeStartLevel;
    /**
     * Holds only the state this service last set; the torch's real state is never read.
     */
    public boolean torchOn;

    /**
     * While the charging screen is enabled, opens ChargeScreenDialog when the power is connected
     * (the time and level then) and when it is disconnected (with those and the ones at the end).
     */
    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null receiver, the call returns the sticky battery intent without registering
            // anything, which gives the current level. A missing intent or extra counts as 0.
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // The filter only admits connect and disconnect, so anything other than a connect is
            // treated as unplugging.
            boolean charging = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
            if (charging) {
                // The start is recorded before the enabled check, so a charge that began while the
                // charging screen was off still reports its real start.
                chargeStartTime = System.currentTimeMillis();
                chargeStartLevel = level;
            }
            if (!AppSettings.getInstance(context).isLockScreenEnabled()) return;
            Intent screen = new Intent(context, ChargeScreenDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("is_charging", charging)
                    .putExtra("time_start", chargeStartTime)
                    .putExtra("battery_start", chargeStartLevel);
            // Example: plugged in at level 40 and unplugged an hour later at level 90. The
            // disconnect screen gets battery_start 40 and battery_end 90, with time_start and
            // time_end one hour apart.
            if (!charging) {
                screen.putExtra("time_end", System.currentTimeMillis()).putExtra("battery_end", level);
            }
            // This starts from the service's context, so it needs the FLAG_ACTIVITY_NEW_TASK set
            // above.
            startActivity(screen);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Builds, from this service's resources, the action items that showPanel lists.
        ActionItems.init(this, getResources());
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Stays registered until onDestroy unregisters it.
        registerReceiver(powerReceiver, filter);
        // Started while already plugged in: the charge began no later than now, at this level.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 when running on battery and a nonzero plug type otherwise.
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            chargeStartTime = System.currentTimeMillis();
            chargeStartLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    }

    /**
     * Every action first goes to the foreground, as a start through startForegroundService must.
     * A restart after the process was killed comes with no intent and shows the button again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : ACTION_START;
        // On a language change the action items are rebuilt, so panel names follow the new
        // resources.
        if (ACTION_UPDATE_LANGUAGE.equals(action)) {
            ActionItems.init(this, getResources());
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        // Stops on an explicit stop or when the overlay permission is gone. It also stops on a
        // language update with no button showing, so such an update never brings the button up by
        // itself.
        if (ACTION_STOP.equals(action) || !AppUtils.canDrawOverlays(this)
                || (ACTION_UPDATE_LANGUAGE.equals(action) && buttonView == null)) {
            removeViews();
            stopForeground(true);
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that chose to stop.
            return START_NOT_STICKY;
        }
        // Only the start action shows or refreshes the button; a language update leaves a showing
        // button as it is.
        if (ACTION_START.equals(action)) {
            showButton();
        }
        // START_STICKY lets the system recreate the service after its process is killed; it then
        // arrives with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // After unregistering, removeViews detaches any panel and button, so no overlay outlives
        // the service.
        unregisterReceiver(powerReceiver);
        removeViews();
        super.onDestroy();
    }

    public Notification buildNotification() {
        // Notification channels exist only from API 26; before that the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // The notification is ongoing, so it cannot be swiped away, and tapping it opens
        // ShowIconActivity. FLAG_IMMUTABLE is required for pending intents on Android 12 and up.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_grid)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.str_notification_running))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ShowIconActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    public WindowManager.LayoutParams overlayParams(int width, int height) {
        // TYPE_APPLICATION_OVERLAY is the overlay type that API 26 and up accept; older versions
        // get TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE sends key input to the app beneath. TRANSLUCENT lets the shaped,
        // partly transparent button show what lies under it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Both the button and the panel anchor at the end edge (the right, or the left in
        // right-to-left layouts), vertically centred.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        return params;
    }

    public int dp(int value) {
        // Converts dp to pixels and drops the fraction; at density 2.75, dp(70) is 192.5, which
        // becomes 192.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the button, or applies the stored colour, theme, size and alpha to the one shown. Size
     * and alpha run from 0 to 100, -1 while unset (50 and 35); the button is 20 dp plus the size,
     * and its opacity (20 + alpha) / 120, so neither reaches nothing.
     */
    public void showButton() {
        LorneRexApplication application = (LorneRexApplication) getApplication();
        int size = application.getIconSize() == -1 ? 50 : application.getIconSize();
        int alpha = application.getIconAlpha() == -1 ? 35 : application.getIconAlpha();
        // With the defaults (size 50, alpha 35), side is dp(70) and opacity is 55/120, about 0.46.
        // At size 0 and alpha 0 the button is still dp(20) and about 0.17 opaque.
        int side = dp(20 + size);
        GradientDrawable shape = new GradientDrawable();
        // Theme index 1 gives a square with corners a quarter of the side. Any other index gives a
        // circle, on which the corner radius has no effect.
        shape.setShape(application.getThemeIndex() == 1 ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        shape.setCornerRadius(side / 4f);
        shape.setColor(application.getMainColor());
        // The first call adds the view. Later calls only resize it, because adding a view already
        // attached to the window manager throws.
        if (buttonView == null) {
            buttonView = new View(this);
            final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event keeps the detector receiving the rest of the
                    // gesture, which taps and long presses need.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A single tap is confirmed only after the double-tap timeout, so a double tap
                    // never also runs one_click. The action is read on each gesture, so changed
                    // settings apply at once.
                    runAction(application.getGestureAction("one_click"));
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    runAction(application.getGestureAction("double_click"));
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    runAction(application.getGestureAction("long_press"));
                }
            });
            // Every touch goes to the detector, and the event counts as consumed when the detector
            // handles it.
            buttonView.setOnTouchListener((view, event) -> detector.onTouchEvent(event));
            windowManager.addView(buttonView, overlayParams(side, side));
        } else {
            // Reuses the params the view was added with, so gravity, type and flags stay the same
            // and only the size changes.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();
            params.width = side;
            params.height = side;
            windowManager.updateViewLayout(buttonView, params);
        }
        // Shape, colour and opacity are applied on both paths, so a refresh picks up new settings.
        buttonView.setBackground(shape);
        buttonView.setAlpha((20 + alpha) / 120f);
    }

    /**
     * Runs an ActionItem id. Back, recent apps, notifications, screenshot and power need
     * LorneRexAccessibilityService; actions that no case names do nothing.
     */
    public void runAction(int action) {
        // The ids match LorneRexApplication's defaults: 1026 opens the panel and 1027 hides the
        // button. 1029, double_click's default, falls to default and does nothing.
        switch (action) {
            case 1026:
                showPanel();
                break;
            case 1027:
                // Hidden until the start action comes again, as ShowIconActivity sends it.
                windowManager.removeView(buttonView);
                // Nulling it lets the next start action add a fresh button instead of resizing a
                // detached one.
                buttonView = null;
                break;
            case 1009:
                startScreen(new Intent(this, MainActivityNew.class));
                break;
            case 1000:
                startScreen(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                break;
            case 1002:
                DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                // lockNow works only while this app's device admin is active. Otherwise
                // DeviceAdminActivity opens, and nothing is locked on this tap.
                if (policyManager.isAdminActive(new ComponentName(this, LorneRexDeviceAdminReceiver.class))) {
                    policyManager.lockNow();
                } else {
                    startScreen(new Intent(this, DeviceAdminActivity.class));
                }
                break;
            case 1019:
                globalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1022:
                globalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1018:
                globalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1021:
                globalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                break;
            case 1023:
                globalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1028:
                startScreen(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
                break;
            case 1020:
                startScreen(new Intent(Intent.ACTION_ALL_APPS));
                break;
            case 1010:
                toggleTorch();
                break;
            default:
                break;
        }
    }

    /**
     * Runs an AccessibilityService global action, or opens the accessibility settings while
     * LorneRexAccessibilityService is not enabled.
     */
    public void globalAction(int globalAction) {
        // instance is set only while the accessibility service is connected, so null means the
        // user still has to enable it.
        if (LorneRexAccessibilityService.instance != null) {
            LorneRexAccessibilityService.instance.performGlobalAction(globalAction);
        } else {
            startScreen(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }

    public void startScreen(Intent intent) {
        try {
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. An intent that
            // nothing resolves is logged and ignored.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the torch of the first camera with a flash on, and off on the next call (API 23 up).
     */
    public void toggleTorch() {
        // setTorchMode exists from API 23; on older versions the action does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // FLASH_INFO_AVAILABLE may be null, which Boolean.TRUE.equals treats as no flash.
                // Only the first camera that has a flash is toggled; later ones are never touched.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    torchOn = !torchOn;
                    cameraManager.setTorchMode(id, torchOn);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel covers the screen; a tap outside its items closes it, and so does running one.
     */
    public void showPanel() {
        // An open panel is left as it is, so a second open never adds a second window.
        if (panelView != null) return;
        int speed = ((LorneRexApplication) getApplication()).getAnimSpeed();
        // Anim speed 1 doubles the 330 ms base to 660, and 3 halves it to 165. The value 2, the
        // unset -1 and any other value keep 330.
        ViewAnimations.baseDuration = speed == 1 ? 660 : speed == 3 ? 165 : 330;
        // Inflated with no parent, because it becomes the root of its own overlay window.
        panelView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.panel, null);
        ViewGroup grid = panelView.findViewById(R.id.panel_grid);
        ArrayList<ActionItem> items = ActionItems.getPanelActions();
        for (int i = 0; i < items.size(); i++) {
            final ActionItem item = items.get(i);
            // With attachToRoot false the item view itself is returned; it joins the grid below
            // once its click handler is set.
            View itemView = LayoutInflater.from(this).inflate(R.layout.panel_item, grid, false);
            ((ImageView) itemView.findViewById(R.id.panel_item_icon)).setImageDrawable(item.getIcon());
            ((TextView) itemView.findViewById(R.id.panel_item_name)).setText(item.getName());
            itemView.setOnClickListener(view -> {
                // The panel closes before the action runs, so an action that opens the panel again
                // finds panelView null and can reopen it.
                hidePanel();
                runAction(item.getAction());
            });
            grid.addView(itemView);
            ViewAnimations.showView(itemView, i, 0);
        }
        panelView.setOnClickListener(view -> hidePanel());
        // The panel fills the screen but is not focusable, so key events still go to the app
        // below.
        windowManager.addView(panelView, overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
    }

    public void hidePanel() {
        if (panelView == null) return;
        ViewGroup grid = panelView.findViewById(R.id.panel_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewAnimations.hideView(grid.getChildAt(i), i, 0);
        }
        // Nulling after removal lets the next showPanel build a new panel from the current action
        // list.
        windowManager.removeView(panelView);
        panelView = null;
    }

    public void removeViews() {
        // hidePanel does nothing when the panel is closed, and the null check on the button does
        // the same. A second call, such as onDestroy after onStartCommand has stopped the service,
        // therefore does nothing.
        hidePanel();
        if (buttonView != null) {
            windowManager.removeView(buttonView);
            buttonView = null;
        }
    }
}
