// Stand-in for the banner ad service, which is not part of this build: it shows nothing.
package app.core.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BannerAdHelper {
    public void showBanner(Activity activity, ViewGroup container, View placeholder, Runnable onLoaded) {
    }
}
