// Stand-in for the banner and native ad service, which is not part of this build: it shows nothing.
package app.core.utils;

import android.app.Activity;
import android.view.View;

public class AdHelper {
    public void load(Activity activity) {
    }

    public void release() {
    }

    public void bindBottomSheet(Activity activity, View view) {
    }
}
