package com.lornerex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

import app.actions.ActionItems;
import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.DeviceAdminActivity;
import com.lornerex.activity.MainActivityNew;

@RunWith(RobolectricTestRunner.class)
public class LorneRexServiceTest {
    LorneRexApplication app;

    @Before
    public void setUp() {
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    ServiceController<LorneRexService> start() {
        return Robolectric.buildService(LorneRexService.class, action(LorneRexService.ACTION_START)).create().startCommand(0, 1);
    }

    Intent action(String action) {
        return new Intent(app, LorneRexService.class).setAction(action);
    }

    List<View> windowViews() {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void startShowsOneButtonInTheStoredLookAgainAppliesItAndStopRemovesIt() {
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
        app.setIconSize(-1);
        app.setIconAlpha(-1);
        controller.withIntent(action(LorneRexService.ACTION_START)).startCommand(0, 2);
        assertEquals(1, windowViews().size());
        assertSame(button, windowViews().get(0));
        assertEquals(app.getMainColors()[2], ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertEquals(service.dp(70), button.getLayoutParams().height);
        assertEquals(55 / 120f, button.getAlpha(), 0.001f);

        controller.withIntent(action(LorneRexService.ACTION_STOP)).startCommand(0, 3);
        assertTrue(windowViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionNoButtonIsAddedAndTheServiceStops() {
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
        View last = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals(ActionItems.powerAction.getName(), ((TextView) last.findViewById(R.id.panel_item_name)).getText().toString());

        windowViews().get(1).performClick();
        assertEquals(1, windowViews().size());
    }

    @Test
    public void lockLocksThroughAnActiveAdminAndOtherwiseOffersTheAdmin() {
        app.setGestureAction("one_click", ActionItems.lockAction.getAction());
        LorneRexService service = start().get();
        tap(windowViews().get(0));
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
        app.setGestureAction("one_click", ActionItems.hideButtonAction.getAction());
        ServiceController<LorneRexService> controller = start();
        tap(windowViews().get(0));
        assertTrue(windowViews().isEmpty());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        controller.withIntent(action(LorneRexService.ACTION_START)).startCommand(0, 2);
        assertEquals(1, windowViews().size());
    }
}
