/*
 * Builds entrance and exit animations for fragment views out of ObjectAnimator changes to alpha
 * and translationY. animateEntrance makes a fade and a rise for each given view and a slide for
 * the panel, then plays them all from one AnimatorSet. It builds these through createAnimator,
 * which fixes a 300ms duration. animateHideDown builds its own 200ms animator that slides one view
 * down by its height, and passes the caller's listener on to it.
 */
package com.sollenex.android.trade.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.sollenex.android.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentAnimations {
    /**
     * Each view in views fades from 0.3 to 1 and rises from 80dp with an overshoot, staggered by
     * 100 + 40*i ms. For example, the third view (i=2) starts at 180ms. panel slides from height
     * to 0 with no delay. Every animator runs 300ms.
     */
    public static void animateEntrance(View panel, int height, View... views) {
        List<Animator> animators = new ArrayList();
        // With null views the loop is skipped and only the panel slide runs.
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                View item = views[i];
                AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                long delay = i * 40 + 100;
                ObjectAnimator alpha = createAnimator(item, "alpha", delay, (float) 0.3, 1, interpolator);
                // The start offset is 80dp turned into pixels, so the rise distance looks the same
                // at any screen density.
                ObjectAnimator slide = createAnimator(item, "translationY", delay,
                        DensityUtils.dp2px(80), 0, new OvershootInterpolator((float) 1.1));
                slide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Visibility is switched on when the slide starts, not when the set is
                        // built, so each view appears only after its own start delay.
                        item.setVisibility(View.VISIBLE);
                    }
                });
                animators.add(slide);
                animators.add(alpha);
            }
        }
        // height is used directly as a translationY start value, so it is in pixels; the panel
        // begins that far below its resting place and has no delay.
        animators.add(
                createAnimator(panel, "translationY", 0, height, 0, new AccelerateDecelerateInterpolator()));
        AnimatorSet set = new AnimatorSet();
        // playTogether starts every animator at once, so the stagger comes only from each
        // animator's start delay.
        set.playTogether(animators);
        set.start();
    }

    /**
     * Reads view.getHeight() at call time; a view not yet laid out reports 0, and then it does not
     * move.
     */
    public static void animateHideDown(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(view, "translationY", new float[] {0, view.getHeight()});

        animator.setDuration(200);
        animator.setStartDelay(0);
        animator.setInterpolator(new AccelerateInterpolator());
        // The listener gets this animator's lifecycle callbacks, so the caller learns when the
        // slide-out has ended.
        animator.addListener(listener);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.start();
    }

    /**
     * Shared builder for the entrance animators; it animates the named float property from before
     * to after over 300ms after the given delay.
     */
    private static ObjectAnimator createAnimator(View view, String animation, long delay, float before,
                                                 float after, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, animation, new float[] {before, after});
        animator.setDuration(300);
        animator.setStartDelay(delay);
        animator.setInterpolator(interpolator);
        return animator;
    }
}
