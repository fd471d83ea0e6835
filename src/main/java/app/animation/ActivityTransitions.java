/*
 * Wraps Activity.overridePendingTransition with fixed animation pairs, where 0 means no animation
 * on that side; as with the platform call, each must follow startActivity or finish to apply.
 */
package app.animation;

import android.app.Activity;

import com.easy.assistive.touch.R;

public class ActivityTransitions {
    public static void animateEnterOut(Activity activity) {
        activity.overridePendingTransition(0, R.anim.enter_activity_out);
    }

    public static void animateSlideIn(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    }

    public static void animateSlideOut(Activity activity) {
        activity.overridePendingTransition(0, R.anim.slide_out);
    }
}
