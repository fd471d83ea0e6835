/*
 * Exercises the main screen as the launcher reaches it, through the splash. setUp marks the admin
 * offer as answered, the user as premium and overlays as allowed, so each test starts from a plain
 * running state and changes only what it checks. tearDown clears the static new-package name and
 * remote config state that would otherwise carry into the next test. Helpers read the next started
 * service or activity, so a test can assert the order in which the screen starts them.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import app.actions.AppConstants;
import app.core.dialogs.NewPackageDialog;
import app.core.utils.AutoStartHelper;
import app.core.utils.RemoteConfigManager;
import com.easy.assistive.touch.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lornerex.LorneRexApplication;
import com.lornerex.notification.NotificationCleanActivity;
import com.lornerex.notification.NotificationCleanIntroActivity;
import com.lornerex.notification.NotificationSettingActivity;
import com.lornerex.service.LorneRexService;

import common.core.prefs.PreferenceStore;
import common.touch.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {
    LorneRexApplication app;
    /**
     * Writes to the same default preferences the app reads, so putting a key here sets up state
     * for the screens under test.
     */
    PreferenceStore store;

    @Before
    public void setUp() {
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        store = PreferenceStore.getInstance(app);
        // With isAccept true the first-run admin offer is skipped; the last test clears it to see
        // that offer.
        store.putBoolean("isAccept", true);
        // is_premium is the ad-free flag that AppSettings reads; with it set, back leaves at once
        // with no exit sheet.
        store.putBoolean("is_premium", true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // These values are static and outlive a test, so each is put back: no new package, no
        // cached config and no server file for the next test.
        MainActivityNew.newPackageName = "";
        RemoteConfigManager.getInstance().setRemoteConfig(null);
        FirebaseRemoteConfig.instance = null;
        System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due by
     * then.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * As the launcher opens the app: the splash runs out and starts the main screen.
     */
    MainActivityNew openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs seven seconds of posted work, after which the splash is expected to have started
        // the main screen.
        idle(7000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Built from the intent the splash started, so any extras it passes reach the main screen.
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class, main).setup().get();
        // A short idle runs the work the main screen posts during setup.
        idle(100);
        return activity;
    }

    /**
     * The drawer slides on drawing frames, which Robolectric does not draw; this plays them.
     */
    static void settle(MainActivityNew activity) {
        // 60 frames of 20 ms each play 1.2 seconds of the slide, and computeScroll moves the
        // drawer on at every frame.
        for (int frame = 0; frame < 60; frame++) {
            idle(20);
            activity.drawerLayout.computeScroll();
        }
    }

    static String nextServiceAction(MainActivityNew activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    static String nextActivity(MainActivityNew activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the target class name for an intent with a component, and otherwise the action, as
        // for a chooser.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    String switchState(MainActivityNew activity) {
        return ((TextView) activity.findViewById(R.id.main_switch_tv_second)).getText().toString();
    }

    @Test
    public void withOverlaysTheSwitchIsOnAndStartsTheServiceAndTurningItOffStopsIt() {
        MainActivityNew activity = openFromSplash();
        assertTrue(activity.mainSwitch.isChecked());
        assertEquals(app.getString(R.string.enabled), switchState(activity));
        assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));
        // Clears the start sent when the screen opened, so the next read sees only the toggle's
        // intent.
        shadowOf(activity).clearStartedServices();

        // Each tap on the row toggles the switch: turning it off sends ACTION_STOP and turning it
        // back on sends ACTION_START.
        activity.findViewById(R.id.main_switch_container).performClick();
        assertEquals(LorneRexService.ACTION_STOP, nextServiceAction(activity));
        assertEquals(app.getString(R.string.disabled), switchState(activity));
        activity.findViewById(R.id.main_switch_container).performClick();
        assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));
    }

    @Test
    public void withoutOverlaysTheSwitchStaysOffAndAsksAndWhereRestrictedTheDialogShows() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivityNew activity = openFromSplash();
        assertFalse(activity.mainSwitch.isChecked());
        // With overlays refused, the screen asks for them with a for-result request to the overlay
        // settings.
        Intent overlaySettings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());

        // On a low-RAM device a tap on the switch shows the permission reminder and leaves the
        // switch off.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        activity.mainSwitch.performClick();
        assertFalse(activity.mainSwitch.isChecked());
        assertEquals(app.getString(R.string.disabled), switchState(activity));
        assertEquals(app.getString(R.string.str_permission_remind),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, yet the switch turns on because the permission is
        // now granted; the screen goes by the permission, not by the code.
        shadowOf(activity).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.mainSwitch.isChecked());
        assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));
    }

    @Test
    public void theStoredLanguageIsAppliedOnEachStartAndAnEmptyOneKeepsTheSystems() {
        // With nothing stored the language stays English; after "de" is stored, the next open
        // applies it.
        assertEquals("en", openFromSplash().getResources().getConfiguration().locale.getLanguage());
        store.putString("key_language", "de");
        assertEquals("de", openFromSplash().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void themeIsStoredAndAppliedAndLanguageIsStoredAppliedAndRestartsTheAppOnce() {
        MainActivityNew activity = openFromSplash();
        shadowOf(activity).clearStartedServices();
        shadowOf(activity).clearNextStartedActivities();
        // The theme list is a framework AlertDialog and the language list an androidx one, so each
        // is cast to its own class.
        activity.findViewById(R.id.main_theme_container).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Picking theme 1 stores it and restarts the service with ACTION_START.
        assertEquals(1, app.getThemeIndex());
        assertEquals(LorneRexService.ACTION_START, nextServiceAction(activity));

        // AppSettings writes to the same file as store, so the language dialog sees "de" and
        // checks its position, 5.
        AppSettings.getInstance(app).putString("key_language", "de");
        activity.findViewById(R.id.main_language_container).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppConstants.languageNames.size(), dialog.getListView().getCount());
        assertEquals(5, dialog.getListView().getCheckedItemPosition());
        // Position 9 is "fr"; picking it stores and applies the language, tells the service with
        // ACTION_UPDATE_LANGUAGE and restarts through the splash exactly once.
        shadowOf(dialog.getListView()).performItemClick(9);
        idle(100);
        assertEquals("fr", store.getString("key_language", ""));
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(LorneRexService.ACTION_UPDATE_LANGUAGE, nextServiceAction(activity));
        assertEquals(SplashActivity.class.getName(), nextActivity(activity));
        assertNull(nextActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensAndClosesAndItsItemsShareRatePrivacyAndUninstall() {
        MainActivityNew activity = openFromSplash();
        shadowOf(activity).clearNextStartedActivities();
        // The up button toggles the drawer, and settle must run after each tap before the open
        // state changes.
        activity.findViewById(R.id.iv_up).performClick();
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.iv_up).performClick();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        assertEquals(Intent.ACTION_CHOOSER, nextActivity(activity));
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacy));
        // Peeking leaves the intent queued, so the next line reads the same intent for its https
        // scheme.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).peekNextStartedActivity().getAction());
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rate));
        assertEquals(app.getString(R.string.str_rate_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Dismissed so the rate item in the options menu can be seen to show a dialog again.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Confirming uninstall leads to the admin-removed message; confirming that message then
        // starts ACTION_DELETE for this package.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_uninstall));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(app.getString(R.string.str_admin_removed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), uninstall.getData());
    }

    @Test
    public void rowsOpenPanelSettingsSettingsAndTheNotificationCleanerForItsState() {
        MainActivityNew activity = openFromSplash();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.main_layout_setting_container).performClick();
        assertEquals(PanelSettingActivity.class.getName(), nextActivity(activity));
        activity.findViewById(R.id.main_4_container).performClick();
        assertEquals(SettingActivity.class.getName(), nextActivity(activity));
        activity.findViewById(R.id.main_3_setting_container).performClick();
        assertEquals(NotificationCleanIntroActivity.class.getName(), nextActivity(activity));

        // The platform stores enabled listeners as flattened package/class components; writing
        // this one makes the app's listener count as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.lornerex.notification.Listener");
        activity.findViewById(R.id.main_3_setting_container).performClick();
        assertEquals(NotificationCleanActivity.class.getName(), nextActivity(activity));
        // With the listener enabled but notification_clean_enable false, the row opens the
        // notification settings instead of the cleaner.
        store.putBoolean("notification_clean_enable", false);
        activity.findViewById(R.id.main_3_setting_container).performClick();
        assertEquals(NotificationSettingActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void autoStartCardShowsWhereAMakerScreenResolvesOpensItAndGoesAfterThreeCloses() {
        // When no maker auto-start screen resolves, the card stays hidden.
        assertEquals(View.GONE, openFromSplash().autoStartCard.getVisibility());

        ComponentName screen = AutoStartHelper.AUTO_START_SCREENS[0];
        // Registering the first known screen with the package manager makes it resolve, and that
        // shows the card.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        MainActivityNew activity = openFromSplash();
        assertEquals(View.VISIBLE, activity.autoStartCard.getVisibility());
        shadowOf(activity).clearNextStartedActivities();
        activity.autoStartCard.performClick();
        assertEquals(screen.getClassName(), nextActivity(activity));
        // With 2 already stored under auto_start_4, this close hides the card, and it stays hidden
        // on the next start.
        store.putInt("auto_start_4", 2);
        activity.findViewById(R.id.auto_start_iv_close).performClick();
        assertEquals(View.GONE, activity.autoStartCard.getVisibility());
        assertEquals(View.GONE, openFromSplash().autoStartCard.getVisibility());
    }

    @Test
    public void backHidesTheLoadingOverlayThenShowsTheExitSheetAndPremiumLeaves() {
        store.putBoolean("is_premium", false);
        MainActivityNew activity = openFromSplash();
        // Made visible by hand; the first back only hides it and does not leave the screen.
        activity.adLoadingContainer.setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.adLoadingContainer.getVisibility());
        activity.onBackPressed();
        // A second back opens the exit bottom sheet, and its back button finishes the activity.
        assertTrue(activity.mBottomSheetDialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        activity.mBottomSheetView.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());

        store.putBoolean("is_premium", true);
        activity = openFromSplash();
        // For a premium user, back finishes with no sheet.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunOffersTheAdminStoresTheScreenRectAndANewPackageShowsItsDialog() throws Exception {
        store.putBoolean("isAccept", false);
        // The properties file named by the system property is where the remote config reads its
        // values; this one names a new package and sets new_package_name_fix.
        File server = File.createTempFile("remote-config", ".properties");
        try (FileWriter writer = new FileWriter(server)) {
            writer.write("new_package_name=com.example.newtouch\nnew_package_name_fix=true\n");
        }
        System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, server.getPath());
        MainActivityNew activity = openFromSplash();
        // The first run asks for runtime permissions and then opens the admin offer, in that
        // order.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextActivity(activity));
        assertEquals(DeviceAdminActivity.class.getName(), nextActivity(activity));
        // The first run stores the screen rect.
        assertNotNull(store.getString("key_rect", null));
        assertEquals("com.example.newtouch", MainActivityNew.newPackageName);

        // A fresh main screen, with newPackageName still set from the config, shows the new
        // package dialog, and that dialog cannot be cancelled.
        Robolectric.buildActivity(MainActivityNew.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewPackageDialog);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        server.delete();
    }
}
