// Stand-in for the ad service, which is not part of this build: it loads and shows no ad.
package core.shared.ads;

import android.app.Activity;

public class AdLoader {
    public void load(Activity activity, boolean showHouseAd, HouseAdHelper houseAdHelper) {
    }

    public void destroy() {
    }
}
