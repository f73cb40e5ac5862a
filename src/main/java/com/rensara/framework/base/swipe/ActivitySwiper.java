/*
 * Wraps one Activity in a SwipeLayout and reacts to its swipe events: starting a swipe requests a
 * translucent window, ending a swipe reverts it when restoreOnReset is set, and a completed swipe
 * finishes the activity. The translucent flag records the confirmed state, while translucentWanted
 * records the latest request, because the conversion reports back through a callback.
 */
package com.rensara.framework.base.swipe;

import android.app.Activity;
import android.util.Log;

import com.rensara.framework.R;

public class ActivitySwiper {

    private Activity activity;
    private SwipeLayout swipeLayout;


    /**
     * Set only once the conversion callback confirms and cleared when reverting; onFinish reads it
     * to choose the exit animation.
     */
    private boolean translucent;
    /**
     * Holds the latest request, so a setTranslucent(false) made before the callback fires can
     * still cancel that conversion.
     */
    private boolean translucentWanted;
    /**
     * When true, every swipe end restores the opaque window; nothing in this class changes it.
     */
    private boolean restoreOnReset = true;
    private boolean swipeEnabled = true;


    public ActivitySwiper(Activity activity) {
        this.activity = activity;
        swipeLayout = new SwipeLayout(this.activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setTranslucent(final boolean translucent) {
        translucentWanted = translucent;
        if (translucent) {
            // Already translucent means there is nothing to convert.
            if (!this.translucent) {
                DataRefresher.convertToTranslucent(activity, new DataRefresher.TranslucentCallback() {
                    @Override
                    public void onTranslucent() {
                        Log.i(ActivitySwiper.this.toString(), "onTranslucent");
                        // If setTranslucent(false) ran before this callback, translucent was still
                        // false then, so nothing was reverted; the revert happens here instead.
                        if (!translucentWanted) {
                            DataRefresher.convertFromTranslucent(activity);
                            return;
                        }
                        ActivitySwiper.this.translucent = true;
                        swipeLayout.setActivityTranslucent(true);
                        // 透明完成后
                    }
                });
            }
        } else {
            if (this.translucent) {
                DataRefresher.convertFromTranslucent(activity);
                swipeLayout.setActivityTranslucent(false);
                this.translucent = false;
            }
        }
    }

    public void attachSwipe() {
        swipeLayout.attachToActivity(activity);
        swipeLayout.setListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onFinish() {
                activity.finish();
                // A translucent window closes with no animation; otherwise the framework slide
                // animations are played.
                if (translucent) {
                    activity.overridePendingTransition(0, 0);
                } else {
                    activity.overridePendingTransition(R.anim.framework_swipe_in, R.anim.framework_swipe_away);
                }
            }

            @Override
            public void onSwipeStart() {
                setTranslucent(true);
            }

            @Override
            public void onSwipeEnd() {
                if (restoreOnReset) {
                    setTranslucent(false);
                }
            }

            @Override
            public void onSwipeProgress(float progress) {
            }
        });
    }
}
