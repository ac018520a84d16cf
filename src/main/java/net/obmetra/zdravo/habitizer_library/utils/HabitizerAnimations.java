/*
 * Static helpers that fade a view in or out over 300 ms and change its visibility at the matching
 * end of each fade.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows and hides a view with a fade.
 */
public class HabitizerAnimations {

    private static final long DURATION = 300;

    public static void animationExpand(View view) {
        // The view is made visible before the fade starts; otherwise the fade-in would not be
        // seen.
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    public static void animationCollapse(final View view) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the fade ends, so the view stays visible while it fades
                // out.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }
}
