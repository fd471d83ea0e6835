// Stand-in for the interstitial ad service, which is not part of this build: no ad is ever shown.
package common.touch.util;

import android.app.Activity;

public class AdsManager {

    public interface AdCallback {
        void onAdClosed();

        void onAdShown();
    }

    public static void loadInterstitial(Activity activity) {
    }

    public static void refreshAds(Activity activity) {
    }

    /**
     * With no ad to show, the callback (when one is given) hears at once that the ad closed.
     */
    public static boolean showInterstitial(Activity activity, AdCallback callback) {
        if (callback != null) {
            callback.onAdClosed();
        }
        return false;
    }
}
