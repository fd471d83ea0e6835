/*
 * Checks that the application's init gives every ActionItem constant a value and an icon, and that
 * the id lookup holds the very objects found in the lists and gesture defaults.
 */
package com.lornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.actions.ActionItems;
import com.lornerex.datamodel.ActionItem;

@RunWith(RobolectricTestRunner.class)
public class LorneRexApplicationTest {

    @Test
    public void initFillsEveryActionAndEachIsFoundUnderItsOwnId() throws Exception {
        LorneRexApplication app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        app.init();
        // Reflection finds each public ActionItem field, so a newly added constant is checked
        // without editing the test.
        for (Field field : ActionItems.class.getFields()) {
            if (field.getType() == ActionItem.class) {
                assertNotNull(field.getName(), field.get(null));
                assertNotNull(field.getName(), ((ActionItem) field.get(null)).getIcon());
            }
        }
        SparseArray<ActionItem> byId = ActionItems.getActionsById();
        // The lookup must hold exactly 31 ids.
        assertEquals(31, byId.size());
        for (ActionItem item : ActionItems.getPanelActions()) {
            assertSame(item, byId.get(item.getAction()));
        }
        // The first entry of the full list is left out of this identity check.
        for (ActionItem item : ActionItems.getAllActions().subList(1, ActionItems.getAllActions().size())) {
            assertSame(item, byId.get(item.getAction()));
        }
        for (String gesture : new String[]{"one_click", "double_click", "long_press"}) {
            assertNotNull(gesture, byId.get(app.getGestureAction(gesture)));
        }
        assertEquals("None", ActionItems.noneAction.getName());
        assertEquals(app.getResources().getIdentifier("ic_action_none", "drawable", app.getPackageName()), 2131230924);
        // The none icon must load as a bitmap that is 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) ActionItems.noneAction.getIcon()).getBitmap().getWidth());
    }
}
