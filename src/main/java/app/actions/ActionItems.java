/*
 * Builds the app's catalog of actions as static ActionItem objects and hands out ordered lists and
 * an id lookup over them. init must run first: it stores the context that loadIcon reads, then
 * creates each item with a fixed numeric id from 1000 to 1030, a label from resources and an icon.
 * Until init runs, every action field is null. getAllActions and getPanelActions return two
 * different ordered selections, while getActionsById maps the same ids back to the shared
 * instances. Each getter builds a new container on every call, but the items inside are the same
 * objects that init created.
 */
package app.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.utils.DeviceCompat;

import com.easy.assistive.touch.R;
import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class ActionItems {
    /**
     * Set by init and read by loadIcon, so loadIcon must not run before init has assigned it.
     */
    public static Context _context;

    /**
     * Each of these holds null until init assigns it. The lists and the map below read these
     * fields at call time, so they see whatever init last stored.
     */
    public static ActionItem openPanelAction;
    public static ActionItem hideButtonAction;
    public static ActionItem homeAction;
    public static ActionItem settingsAction;
    public static ActionItem lockAction;
    public static ActionItem locationAction;
    public static ActionItem wifiAction;
    public static ActionItem airplaneAction;
    public static ActionItem bluetoothAction;
    public static ActionItem roteAction;
    public static ActionItem flashlightAction;
    public static ActionItem recentAction;
    public static ActionItem appsAction;
    public static ActionItem screenshotAction;
    public static ActionItem backAction;
    public static ActionItem powerAction;
    public static ActionItem favorAction;
    public static ActionItem addAction;
    public static ActionItem blankAction;
    public static ActionItem blankTaggedAction;
    public static ActionItem volumesAction;
    public static ActionItem brightnessAction;
    public static ActionItem volumeDownAction;
    public static ActionItem volumeUpAction;
    public static ActionItem notificationAction;
    public static ActionItem dataAction;
    public static ActionItem soundModeAction;
    public static ActionItem mainAction;
    public static ActionItem cameraAction;
    public static ActionItem noneAction;
    public static ActionItem screenRecordingAction;

    /**
     * Both branches try the AppCompat loader first. A Resources.NotFoundException is caught only
     * when DeviceCompat reports no vector support; the resource is then retried through
     * VectorDrawableCompat with the stored context's theme. On devices that do support vectors,
     * the same exception reaches the caller.
     */
    public static Drawable loadIcon(int drawableRes) {
        if (DeviceCompat.supportsVectorDrawables()) {
            return AppCompatResources.getDrawable(_context, drawableRes);
        } else {
            try {
                return AppCompatResources.getDrawable(_context, drawableRes);
            } catch (Resources.NotFoundException e) {
                // Fall back to inflating the resource as a compat vector drawable
                return VectorDrawableCompat.create(_context.getResources(), drawableRes, _context.getTheme());
            }
        }
    }

    /**
     * Must run before any getter. Calling it again replaces every field with new objects, so
     * references kept from an earlier call still point at the old items.
     */
    public static void init(Context context, Resources resources) {
        // Assigned before any loadIcon call below, because loadIcon reads _context rather than the
        // context argument.
        _context = context;

        // The first argument is the id used as the key in getActionsById. Ids run from 1000 to
        // 1030 with no gaps or repeats, so a new action needs an unused id here and a matching put
        // there.
        homeAction = new ActionItem(1000, resources.getString(R.string.str_action_home), loadIcon(R.drawable.ic_home_vector));
        settingsAction = new ActionItem(1001, resources.getString(R.string.str_action_setting), loadIcon(R.drawable.ic_settings_vector));
        lockAction = new ActionItem(1002, resources.getString(R.string.str_action_lock), loadIcon(R.drawable.ic_lock_vector));
        favorAction = new ActionItem(1003, resources.getString(R.string.str_action_favor), loadIcon(R.drawable.ic_star_vector));
        // Some items pass an extra int (1 here, 0 or 2 on others), while the rest use the shorter
        // constructor.
        locationAction = new ActionItem(1004, resources.getString(R.string.str_action_location), loadIcon(R.drawable.ic_near_me_vector), 1);
        wifiAction = new ActionItem(1005, resources.getString(R.string.str_action_wifi), loadIcon(R.drawable.ic_wifi_vector), 1);
        airplaneAction = new ActionItem(1006, resources.getString(R.string.str_action_airplane), loadIcon(R.drawable.ic_airplanemode_active_vector), 1);
        bluetoothAction = new ActionItem(1007, resources.getString(R.string.str_action_bluetooth), loadIcon(R.drawable.ic_bluetooth_vector), 1);
        roteAction = new ActionItem(1008, resources.getString(R.string.str_action_rote), loadIcon(R.drawable.rote_list), 1);
        mainAction = new ActionItem(1009, resources.getString(R.string.str_action_main), loadIcon(R.drawable.ic_round_home_24));
        flashlightAction = new ActionItem(1010, resources.getString(R.string.str_action_flashlight), loadIcon(R.drawable.ic_highlight_vector), 0);
        // blankAction, addAction and blankTaggedAction get an empty label and appear in neither
        // list, only in the id map.
        blankAction = new ActionItem(1011, "", loadIcon(R.drawable.blank_action_list));
        soundModeAction = new ActionItem(1012, resources.getString(R.string.str_action_sound_mode), loadIcon(R.drawable.sound_mode_list), 2);
        addAction = new ActionItem(1013, "", loadIcon(R.drawable.action_add));
        // The trailing string equals this item's own id written as text.
        blankTaggedAction = new ActionItem(1014, "", loadIcon(R.drawable.blank_action_list), 1, "1014");

        volumeUpAction = new ActionItem(1015, resources.getString(R.string.str_action_volume_up), loadIcon(R.drawable.ic_volume_up_black));
        volumeDownAction = new ActionItem(1016, resources.getString(R.string.str_action_volume_down), loadIcon(R.drawable.ic_volume_down_black));
        brightnessAction = new ActionItem(1017, resources.getString(R.string.str_action_brightness), loadIcon(R.drawable.ic_brightness_vector));
        notificationAction = new ActionItem(1018, resources.getString(R.string.str_action_notification), loadIcon(R.drawable.ic_toc_vector));
        recentAction = new ActionItem(1019, resources.getString(R.string.str_action_recent), loadIcon(R.drawable.ic_recent_vector));
        appsAction = new ActionItem(1020, resources.getString(R.string.str_action_apps), loadIcon(R.drawable.ic_apps_vector));
        screenshotAction = new ActionItem(1021, resources.getString(R.string.str_action_screenshot), loadIcon(R.drawable.ic_screenshot_vector));
        backAction = new ActionItem(1022, resources.getString(R.string.str_action_back), loadIcon(R.drawable.ic_details_black_vector));
        powerAction = new ActionItem(1023, resources.getString(R.string.str_action_power), loadIcon(R.drawable.ic_power_vector));
        volumesAction = new ActionItem(1024, resources.getString(R.string.str_action_volumes), loadIcon(R.drawable.ic_volume_up_vector));
        dataAction = new ActionItem(1025, resources.getString(R.string.str_action_data), loadIcon(R.drawable.ic_swap_vert_vector));

        openPanelAction = new ActionItem(1026, resources.getString(R.string.str_action_open_panel), loadIcon(R.drawable.ic_grid));
        hideButtonAction = new ActionItem(1027, resources.getString(R.string.str_action_hide_button), loadIcon(R.drawable.ic_control));
        cameraAction = new ActionItem(1028, resources.getString(R.string.str_action_camera), loadIcon(R.drawable.ic_camera_vector));
        noneAction = new ActionItem(1029, resources.getString(R.string.str_action_none), loadIcon(R.drawable.ic_action_none));
        screenRecordingAction = new ActionItem(1030, resources.getString(R.string.str_action_screen_recording), loadIcon(R.drawable.ic_screen_recorder), 0);
    }

    /**
     * Returns a fresh list of 25 slots whose index 0 holds null, so callers must handle a null
     * entry. For example, homeAction sits at index 1 and appsAction at index 24. Reordering or
     * inserting an add shifts every later index.
     */
    public static ArrayList<ActionItem> getAllActions() {
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(null);
        actionItems.add(homeAction);
        actionItems.add(recentAction);
        actionItems.add(backAction);
        actionItems.add(screenRecordingAction);
        actionItems.add(screenshotAction);
        actionItems.add(powerAction);
        actionItems.add(notificationAction);
        actionItems.add(lockAction);
        actionItems.add(settingsAction);
        actionItems.add(favorAction);
        actionItems.add(locationAction);
        actionItems.add(wifiAction);
        actionItems.add(airplaneAction);
        actionItems.add(bluetoothAction);
        actionItems.add(roteAction);
        actionItems.add(mainAction);
        actionItems.add(flashlightAction);
        actionItems.add(dataAction);
        actionItems.add(volumesAction);
        actionItems.add(soundModeAction);
        actionItems.add(volumeUpAction);
        actionItems.add(volumeDownAction);
        actionItems.add(brightnessAction);
        actionItems.add(appsAction);
        return actionItems;
    }

    /**
     * Starts with noneAction. screenshotAction and powerAction are appended only on API 21
     * (Lollipop) or newer, so the list has 14 items there and 12 below.
     */
    public static ArrayList<ActionItem> getPanelActions() {
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(noneAction);
        actionItems.add(openPanelAction);
        actionItems.add(hideButtonAction);

        actionItems.add(homeAction);
        actionItems.add(recentAction);
        actionItems.add(backAction);
        actionItems.add(notificationAction);
        actionItems.add(lockAction);
        actionItems.add(cameraAction);
        actionItems.add(mainAction);
        actionItems.add(flashlightAction);
        actionItems.add(appsAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionItems.add(screenshotAction);
            actionItems.add(powerAction);
        }
        return actionItems;
    }

    /**
     * Maps all 31 ids from 1000 to 1030 to their items, including the blank, add and none items
     * that getAllActions leaves out. The order of the puts has no effect on lookup, and get on an
     * id that is not listed returns null.
     */
    public static SparseArray<ActionItem> getActionsById() {
        SparseArray<ActionItem> actions = new SparseArray<>();
        actions.put(1013, addAction);
        actions.put(1000, homeAction);
        actions.put(1001, settingsAction);
        actions.put(1002, lockAction);
        actions.put(1003, favorAction);
        actions.put(1004, locationAction);
        actions.put(1005, wifiAction);
        actions.put(1006, airplaneAction);
        actions.put(1007, bluetoothAction);
        actions.put(1008, roteAction);
        actions.put(1009, mainAction);
        actions.put(1010, flashlightAction);
        actions.put(1025, dataAction);
        actions.put(1012, soundModeAction);
        actions.put(1015, volumeUpAction);
        actions.put(1016, volumeDownAction);
        actions.put(1017, brightnessAction);
        actions.put(1014, blankTaggedAction);
        actions.put(1011, blankAction);
        actions.put(1018, notificationAction);
        actions.put(1019, recentAction);
        actions.put(1020, appsAction);
        actions.put(1021, screenshotAction);
        actions.put(1022, backAction);
        actions.put(1023, powerAction);
        actions.put(1024, volumesAction);

        actions.put(1026, openPanelAction);
        actions.put(1027, hideButtonAction);
        actions.put(1029, noneAction);
        actions.put(1028, cameraAction);
        actions.put(1030, screenRecordingAction);
        return actions;
    }
}
