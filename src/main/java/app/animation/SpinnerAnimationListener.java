/*
 * Ties a spinner icon and a progress dialog to an outer Animation. At the start it resets the
 * icon, starts its frames and hides the label; at the end it dismisses the dialog, tilts the icon
 * and stops the frames. All three fields must be set first, and the icon's drawable must be an
 * AnimationDrawable or the cast throws.
 */
package app.animation;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class SpinnerAnimationListener implements Animation.AnimationListener {
    public ImageView rotateIcon;
    public TextView labelView;
    public Dialog progressDialog;

    @Override
    public void onAnimationStart(Animation animation) {
        rotateIcon.setRotation(0f);
        AnimationDrawable drawable = (AnimationDrawable) rotateIcon.getDrawable();
        drawable.start();
        labelView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        progressDialog.dismiss();
        rotateIcon.setRotation(-45f);
        AnimationDrawable drawable = (AnimationDrawable) rotateIcon.getDrawable();
        drawable.stop();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
