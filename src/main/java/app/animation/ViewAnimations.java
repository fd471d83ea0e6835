/*
 * Shows views with a grow-and-fade-in animation and hides them at once. showView makes the view
 * visible, scales it from half to full size around its center while fading it in, and then enables
 * focus and clicks. hideView skips animation and disables both.
 */
package app.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {
    /**
     * Duration in milliseconds at index 0; showView subtracts 70 for each index from it.
     */
    public static int baseDuration = 330;

    /**
     * Returns 0.5, the view's center as a fraction of its own size, for any position.
     */
    public static float getPivotX(int position) {
        return 0.5f;
    }

    public static float getPivotY(int position) {
        return 0.5f;
    }

    public static void showView(final View view, int index, int direction) {
        view.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, getPivotX(direction), Animation.RELATIVE_TO_SELF, getPivotY(direction));
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet animationSet = new AnimationSet(true);
        // Each index shortens the run by 70 ms: index 0 gives 330, index 4 gives 50, and index 5
        // and up show at once.
        animationSet.setDuration(Math.max(0, baseDuration - 70 * index));
        animationSet.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the view drawn at its own full size and
                // opacity instead of relying on fillAfter's last frame.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
        view.setFocusable(true);
        view.setClickable(true);
    }

    public static void hideView(View view, int index, int direction) {
        view.setVisibility(View.GONE);
        view.setFocusable(false);
        view.setClickable(false);
    }
}
