/*
 * Shows a text toast; duration goes straight to Toast.makeText.
 */
package app.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
