// Stand-in for florent37's ViewAnimator (com.github.florent37.viewanimator, served by no registry):
// a fluent builder over Android's property animators. Only the members the fund rank filter calls:
// translationY and backgroundColor animations with a duration and an end listener.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(view);
    }

    public static class AnimationBuilder {
        private final View view;
        private final List<Animator> animators = new ArrayList<>();
        private boolean dp;
        private long duration = 3000;
        private AnimationListener.Stop stopListener;

        AnimationBuilder(View view) {
            this.view = view;
        }

        /** The values of the following translations are in dp. */
        public AnimationBuilder dp() {
            dp = true;
            return this;
        }

        /** Animates the translation from its current value through the given ones. */
        public AnimationBuilder translationY(float... y) {
            float[] values = new float[y.length + 1];
            values[0] = view.getTranslationY();
            float density = view.getResources().getDisplayMetrics().density;
            for (int i = 0; i < y.length; i++) {
                values[i + 1] = dp ? y[i] * density : y[i];
            }
            animators.add(ObjectAnimator.ofFloat(view, "translationY", values));
            return this;
        }

        public AnimationBuilder backgroundColor(int... colors) {
            ValueAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", colors);
            animator.setEvaluator(new ArgbEvaluator());
            animators.add(animator);
            return this;
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder onStop(AnimationListener.Stop listener) {
            this.stopListener = listener;
            return this;
        }

        public AnimationBuilder start() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(duration);
            if (stopListener != null) {
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        stopListener.onStop();
                    }
                });
            }
            set.start();
            return this;
        }
    }
}
