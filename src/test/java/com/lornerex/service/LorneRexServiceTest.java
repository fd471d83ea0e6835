/*
 * Robolectric tests drive LorneRexService through start and stop intents and check the overlay
 * windows it adds, read from the shadow window manager: index 0 is the floating button and, after
 * a tap, index 1 is the action panel. Settings such as color, size, alpha, animation speed and the
 * one_click gesture action are written to the application before the service is started or
 * restarted. The effects of actions are read back from Robolectric's shadows: started activities
 * and services, the foreground notification, device policy and keyguard state, accessibility
 * global actions and camera torch modes.
 */
package com.lornerex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.actions.ActionItems;
import app.animation.ViewAnimations;
import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.DeviceAdminActivity;
import com.lornerex.activity.MainActivityNew;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.datamodel.ActionItem;

@RunWith(RobolectricTestRunner.class)
public class LorneRexServiceTest {
    /**
     * Shared application whose stored settings the service reads; setUp takes it from Robolectric
     * before each test.
     */
    LorneRexApplication app;

    @Before
    public void setUp() {
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        // Overlay permission is granted by default so the service adds its button; one test
        // revokes it afterwards.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds the service with an ACTION_START intent, then runs onCreate and one start command
     * with start id 1; later commands in a test reuse the returned controller with higher ids.
     */
    ServiceController<LorneRexService> start() {
        return Robolectric.buildService(LorneRexService.class, action(LorneRexService.ACTION_START)).create().startCommand(0, 1);
    }

    Intent action(String action) {
        return new Intent(app, LorneRexService.class).setAction(action);
    }

    List<View> windowViews() {
        // Lists the views currently added to the window manager in the order they were added, so
        // index 0 is the first overlay the service attached.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, form one short tap inside the view's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advancing the main looper past the double-tap timeout lets any single-tap handling that
        // waits out that window run before the caller checks the results.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    void tapPanelItem(ActionItem item) {
        // Requires the panel to be closed, because the tap on the button opens it as the second
        // window. Grid children follow the order of getPanelActions, so the item's index in that
        // list picks its cell.
        tap(windowViews().get(0));
        ViewGroup grid = windowViews().get(1).findViewById(R.id.panel_grid);
        grid.getChildAt(ActionItems.getPanelActions().indexOf(item)).performClick();
    }

    @Test
    public void startShowsOneButtonInTheStoredLookAgainAppliesItAndStopRemovesIt() {
        // The stored size 60 and alpha 100 are expected to show as a button 80 dp wide and fully
        // opaque.
        app.setMainColor(app.getMainColors()[1]);
        app.setIconSize(60);
        app.setIconAlpha(100);
        ServiceController<LorneRexService> controller = start();
        LorneRexService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, windowViews().size());
        View button = windowViews().get(0);
        assertEquals(app.getMainColors()[1], ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertEquals(service.dp(80), button.getLayoutParams().width);
        assertEquals(1f, button.getAlpha(), 0.001f);

        app.setMainColor(app.getMainColors()[2]);
        // Setting -1 for size and alpha is expected to give a 70 dp height and an alpha of 55/120,
        // about 0.458, after the restart.
        app.setIconSize(-1);
        app.setIconAlpha(-1);
        // A second start command on the same service must restyle the existing button rather than
        // add another, which the count and identity checks below confirm.
        controller.withIntent(action(LorneRexService.ACTION_START)).startCommand(0, 2);
        assertEquals(1, windowViews().size());
        assertSame(button, windowViews().get(0));
        assertEquals(app.getMainColors()[2], ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertEquals(service.dp(70), button.getLayoutParams().height);
        assertEquals(55 / 120f, button.getAlpha(), 0.001f);

        // Stop removes every overlay window and ends the service itself.
        controller.withIntent(action(LorneRexService.ACTION_STOP)).startCommand(0, 3);
        assertTrue(windowViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionNoButtonIsAddedAndTheServiceStops() {
        // With overlay permission refused, the service adds no window and stops itself instead.
        ShadowSettings.setCanDrawOverlays(false);
        LorneRexService service = start().get();
        assertTrue(windowViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tapOpensThePanelWithEveryPanelItemAndATapOutsideClosesIt() {
        start();
        tap(windowViews().get(0));
        assertEquals(2, windowViews().size());
        ViewGroup grid = windowViews().get(1).findViewById(R.id.panel_grid);
        assertEquals(ActionItems.getPanelActions().size(), grid.getChildCount());
        // The last grid cell must be visible and named for the power action, so power is expected
        // to be the final entry in the panel list.
        View last = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals(ActionItems.powerAction.getName(), ((TextView) last.findViewById(R.id.panel_item_name)).getText().toString());

        // Clicking the panel's root view stands for a tap outside the grid and closes the panel,
        // leaving only the button.
        windowViews().get(1).performClick();
        assertEquals(1, windowViews().size());
    }

    @Test
    public void lockLocksThroughAnActiveAdminAndOtherwiseOffersTheAdmin() {
        app.setGestureAction("one_click", ActionItems.lockAction.getAction());
        LorneRexService service = start().get();
        tap(windowViews().get(0));
        // With no active device admin, the lock action opens DeviceAdminActivity; once the
        // receiver is made the active admin, the same tap locks the keyguard.
        assertEquals(DeviceAdminActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DevicePolicyManager policyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policyManager).setActiveAdmin(new ComponentName(app, LorneRexDeviceAdminReceiver.class));
        tap(windowViews().get(0));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void mainOpensTheMainScreen() {
        app.setGestureAction("one_click", ActionItems.mainAction.getAction());
        start();
        tap(windowViews().get(0));
        assertEquals(MainActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideButtonRemovesItUntilTheNextStart() {
        // Hide removes the button but keeps the service running; the foreground notification's
        // content intent opens ShowIconActivity, which starts the service again so the button
        // returns.
        app.setGestureAction("one_click", ActionItems.hideButtonAction.getAction());
        ServiceController<LorneRexService> controller = start();
        tap(windowViews().get(0));
        assertTrue(windowViews().isEmpty());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        Intent contentIntent = shadowOf(shadowOf(controller.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        Robolectric.buildActivity(ShowIconActivity.class, contentIntent).create();
        // The service intent that ShowIconActivity started is replayed as start command 2 on the
        // same controller.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(1, windowViews().size());
    }

    @Test
    public void thePanelAnimatesAtTheStoredSpeed() {
        start();
        // Each speed step halves the base duration: speed 1 gives 660 ms, speed 2 gives 330 ms and
        // speed 3 gives 165 ms.
        int[] durations = {660, 330, 165};
        for (int speed = 1; speed <= 3; speed++) {
            app.setAnimSpeed(speed);
            tap(windowViews().get(0));
            // The first item's run is the base duration (ViewAnimations takes 70 ms off per index).
            assertEquals(durations[speed - 1], ViewAnimations.baseDuration);
            // Closing the panel each round lets the next tap open it again.
            windowViews().get(1).performClick();
        }
    }

    @Test
    public void globalActionsRunThroughTheAccessibilityServiceAndOtherwiseOpenItsSettings() {
        start();
        ActionItem[] items = {ActionItems.backAction, ActionItems.recentAction, ActionItems.notificationAction,
                ActionItems.screenshotAction, ActionItems.powerAction};
        for (ActionItem item : items) {
            tapPanelItem(item);
            // Without a connected accessibility service, each global action opens the
            // accessibility settings. getNextStartedActivity removes each intent it returns, which
            // leaves the queue empty for the final null check.
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        }
        ServiceController<LorneRexAccessibilityService> accessibility = Robolectric.buildService(LorneRexAccessibilityService.class).create();
        // Connecting the accessibility service by hand makes the same five taps perform global
        // actions, in order, instead of opening settings.
        accessibility.get().onServiceConnected();
        for (ActionItem item : items) {
            tapPanelItem(item);
        }
        accessibility.unbind();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(accessibility.get()).getGlobalActionsPerformed());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cameraAndAppsOpenTheirScreensAndFlashlightTogglesTheTorchOfTheCameraWithAFlash() {
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 has no flash and camera 1 does, so the flashlight must pick camera 1; two taps
        // turn its torch on and then off.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("1", withFlash);
        start();
        tapPanelItem(ActionItems.cameraAction);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        tapPanelItem(ActionItems.appsAction);
        assertEquals(Intent.ACTION_ALL_APPS, shadowOf(app).getNextStartedActivity().getAction());
        tapPanelItem(ActionItems.flashlightAction);
        assertTrue(shadowOf(cameraManager).getTorchMode("1"));
        tapPanelItem(ActionItems.flashlightAction);
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
    }
}
