package app.core.screen.util;

import android.app.Activity;
import android.graphics.Rect;

public class ScreenRectHelper {

    /**
     * The visible frame of the activity's window, or null while it is still empty.
     */
    public static Rect getScreenRect(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.isEmpty() ? null : rect;
    }
}
