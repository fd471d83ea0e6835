/*
 * Robolectric tests for the splash screen cover when it moves on to MainActivityNew, a one-time
 * copy of a legacy preference and the update-dialog path. Delays are measured from
 * SystemClock.uptimeMillis taken before setup, because setup itself moves the clock. idleUntil
 * then idles only the time that is left.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;

import common.core.prefs.PreferenceStore;
import common.touch.dialog.UpdateDialog;
import common.touch.prefs.LegacyPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by the given milliseconds and runs any tasks that fall
     * due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The splash animations already move the clock while the activity is set up.
     */
    static void idleUntil(long uptime) {
        // For example, if start is 100 and setup has already moved the clock to 400,
        // idleUntil(start + 900) idles 600 ms more.
        idle(uptime - SystemClock.uptimeMillis());
    }

    @Test
    public void premiumOpensTheMainScreenAfterOneSecondAndOthersAfterSixThroughTheAd() {
        // A premium user gets no start at 900 ms and the main screen by 1100 ms, and the splash
        // finishes. Non-premium waits until between 5900 and 6100 ms.
        PreferenceStore.getInstance(app).putBoolean("is_premium", true);
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(start + 900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PreferenceStore.getInstance(app).putBoolean("is_premium", false);
        start = SystemClock.uptimeMillis();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(start + 5900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdatedInstallCopiesTheLegacyListOnce() {
        // lastUpdateTime is set to 1000 and the legacy file holds a list, so setup copies the list
        // into PreferenceStore and sets update_super_data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
        app.getSharedPreferences(LegacyPrefs.FILE_NAME, Context.MODE_PRIVATE).edit().putString("list_icon_buy", "1000,1002").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1000,1002", PreferenceStore.getInstance(app).getString("list_icon_buy", null));
        assertTrue(PreferenceStore.getInstance(app).getBoolean("update_super_data", false));

        // A second setup with a changed legacy value leaves the copied list as it was, so the copy
        // happens only once.
        app.getSharedPreferences(LegacyPrefs.FILE_NAME, Context.MODE_PRIVATE).edit().putString("list_icon_buy", "1009").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1000,1002", PreferenceStore.getInstance(app).getString("list_icon_buy", null));
    }

    @Test
    public void aNeededUpdateShowsOnlyTheUpdateDialog() {
        // needsUpdate is a static flag, so it is reset in finally to keep it from leaking into
        // other tests.
        LorneRexApplication.needsUpdate = true;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The missing tv_container and the lack of any start after 7000 ms show that only the
            // UpdateDialog runs.
            assertNull(splash.findViewById(R.id.tv_container));
            idle(7000);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            LorneRexApplication.needsUpdate = false;
        }
    }
}
