/*
 * Flashes a view's background in one colour. A value animates from 0 to 1 over 800 ms with
 * deceleration, and each frame turns it into an alpha for the RGB saved by startFlash. The view is
 * held only weakly. Clearing that reference at the end or on cancel is what makes isTarget report
 * that no view is bound.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sollenex.android.stockchart.R;

import java.lang.ref.WeakReference;

public class BackgroundFlashAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private WeakReference<View> targetView;

    private int red;
    private int blue;
    private int green;

    /**
     * Alpha written last. The fade never goes above it, so the colour cannot brighten once fading
     * starts.
     */
    private int lastAlpha;

    public BackgroundFlashAnimator() {
        super();

        setFloatValues(0.0f, 1.0f);
        setDuration(800);
        setInterpolator(new DecelerateInterpolator());
        addUpdateListener(this);
    }

    public void startFlash(View view, int color) {
        targetView = new WeakReference<View>(view);

        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        start();
    }

    public boolean isTarget(View view) {
        if (targetView == null) {
            return false;
        }

        if (targetView.get() == null) {
            return false;
        }

        return view == targetView.get();
    }

    @Override
    public void cancel() {
        if (targetView == null) {
            return;
        }
        View view = targetView.get();
        if (view == null) {
            return;
        }
        super.cancel();
        // Resets the background so a recycled view keeps no partial tint.
        view.setBackgroundResource(R.color.transparent);
        targetView.clear();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // cancel animation
        if (targetView == null) {
            cancel();
            return;
        }

        View view = targetView.get();
        // cancel animation
        if (view == null) {
            cancel();
            return;
        }

        float value = (Float) animation.getAnimatedValue();

        // -1 marks the 0.4–0.6 plateau, where nothing is written and the view keeps the peak alpha
        // from the rise.
        int alpha = -1;
        if (value <= 0.4) {
            // Peaks at 51 at value 0.4 (255 × 0.4 × 0.5).
            alpha = (int) (255 * value * 0.5);
        } else if (value >= 0.6) {
            // Falls from 51 at value 0.6 to 0 at 1.0, so value 0.8 gives (0.2 × 255 × 0.5) = 25.
            alpha = (int) ((1 - value) * 255 * 0.5);
            if (alpha > lastAlpha) {
                alpha = lastAlpha;
            }
        }

        if (alpha == -1) {
            return;
        }

        lastAlpha = alpha;
        view.setBackgroundColor(Color.argb(lastAlpha, red, green, blue));

        // Releasing the view on the last frame makes isTarget false once the flash has fully
        // faded.
        if (value == 1.0f) {
            targetView.clear();
        }
    }
}
