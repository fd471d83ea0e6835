package com.lornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.actions.ActionItems;
import com.lornerex.datamodel.ActionItem;
import common.core.prefs.PreferenceStore;
import common.touch.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LorneRexApplicationTest {

    @Test
    public void initFillsEveryActionAndEachIsFoundUnderItsOwnId() throws Exception {
        LorneRexApplication app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        app.init();
        for (Field field : ActionItems.class.getFields()) {
            if (field.getType() == ActionItem.class) {
                assertNotNull(field.getName(), field.get(null));
                assertNotNull(field.getName(), ((ActionItem) field.get(null)).getIcon());
            }
        }
        SparseArray<ActionItem> byId = ActionItems.getActionsById();
        assertEquals(31, byId.size());
        for (ActionItem item : ActionItems.getPanelActions()) {
            assertSame(item, byId.get(item.getAction()));
        }
        for (ActionItem item : ActionItems.getAllActions().subList(1, ActionItems.getAllActions().size())) {
            assertSame(item, byId.get(item.getAction()));
        }
        for (String gesture : new String[]{"one_click", "double_click", "long_press"}) {
            assertNotNull(gesture, byId.get(app.getGestureAction(gesture)));
        }
        assertEquals("None", ActionItems.noneAction.getName());
        assertEquals(app.getResources().getIdentifier("ic_action_none", "drawable", app.getPackageName()), 2131230924);
        assertEquals(48, ((BitmapDrawable) ActionItems.noneAction.getIcon()).getBitmap().getWidth());
    }

    @Test
    public void settingsReadBackWhatWasStoredAndDefaultsWhileUnset() {
        LorneRexApplication app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        assertEquals(-1, app.getIconSize());
        assertEquals(-1, app.getIconAlpha());
        assertEquals(-1, app.getAnimSpeed());
        assertEquals(0, app.getThemeIndex());
        assertEquals(app.getMainColors()[0], app.getMainColor());
        assertEquals(1026, app.getGestureAction("one_click"));
        assertEquals(1029, app.getGestureAction("double_click"));
        assertEquals(1027, app.getGestureAction("long_press"));

        app.setIconSize(70);
        app.setIconAlpha(20);
        app.setAnimSpeed(3);
        app.setThemeIndex(1);
        app.setMainColor(app.getMainColors()[2]);
        app.setGestureAction("double_click", 1000);
        assertEquals(70, app.getIconSize());
        assertEquals(20, app.getIconAlpha());
        assertEquals(3, app.getAnimSpeed());
        assertEquals(1, app.getThemeIndex());
        assertEquals(app.getMainColors()[2], app.getMainColor());
        assertEquals(1000, app.getGestureAction("double_click"));

        AppSettings settings = AppSettings.getInstance(app);
        assertFalse(settings.isLockScreenEnabled() || settings.isLockDelayEnabled() || settings.isAdFree());
        settings.setLockScreenEnabled(true);
        settings.setLockDelayEnabled(true);
        PreferenceStore.getInstance(app).putBoolean("is_premium", true);
        assertTrue(settings.isLockScreenEnabled() && settings.isLockDelayEnabled() && settings.isAdFree());
    }
}
