/*
 * Shows a small loading indicator in its own window near the top right of the screen, added
 * straight through WindowManager so it floats above the current content. init must run first and
 * builds the view and layout parameters once. show adds the window and slides the indicator in,
 * and dismiss slides it out and removes the window when that animation ends. The state field links
 * the two: show acts only while state is 0, and dismiss sets it back to 0.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;

public class LoadingWindow {

    private Context context;
    private WindowManager windowManager;
    private FrameLayout windowContainer;
    private FrameLayout loadingLayout;
    private WindowManager.LayoutParams layoutParams;
    private View successView;
    private View loadingView;
    private boolean initialized;

    /**
     * 0 means no window is added, and 1 means show has added it; state stays 1 until the exit
     * animation in dismiss finishes.
     */
    private int state = 0;

    public void init(Context context) {

        // Later calls keep the first context and views, so calling init again with another context
        // changes nothing.
        if (initialized) {
            return;
        }

        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(context);
        loadingLayout = (FrameLayout) inflater.inflate(R.layout.loading, null);
        successView = loadingLayout.findViewById(R.id.success_view);
        loadingView = loadingLayout.findViewById(R.id.loading_view);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int) DensityUtils.dpToPx(40.0F);

        int screenWidth = DensityUtils.getScreenWidth(context);
        // With RIGHT gravity, x is measured inward from the right edge, so the window sits 16dp
        // from the right and 50dp from the top.
        layoutParams.x = (int) DensityUtils.dpToPx(16.0F);
        layoutParams.y = (int) DensityUtils.dpToPx(50.0F);

        // The window is neither focusable nor touchable, so key and touch input go to the windows
        // behind it, and the screen stays on while it shows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        windowContainer = new FrameLayout(context);
        initialized = true;
    }

    public void show() {

        if (!initialized || state != 0) {
            return;
        }

        state = 1;

        try {
            // A failed add is logged and resets state, so a later show can try again.
            windowManager.addView(windowContainer, layoutParams);
        } catch (Exception e) {
            LogManager.instance.error(e);
            state = 0;
            return;
        }

        // A view may have only one parent, so the container is emptied before loadingLayout is
        // added again.
        windowContainer.removeAllViews();

        successView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        windowContainer.addView(loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);

        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startAnimation(animation);
    }

    public void dismiss() {

        if (!initialized) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Removal waits until the slide-out finishes so the animation stays visible.
                // Resetting state here is what lets the next show add the window again.
                windowContainer.removeView(loadingLayout);
                windowManager.removeView(windowContainer);
                state = 0;
            }
        });

        loadingLayout.startAnimation(animation);
    }

}
