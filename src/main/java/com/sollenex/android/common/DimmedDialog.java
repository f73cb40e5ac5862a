/*
 * Provides a Dialog tied to an Activity, with helpers to set the dim strength behind its window
 * and optional window animations. show and dismiss register and unregister the dialog with
 * DialogManager. When animationEnabled is set, focus changes switch the window animations on and
 * off: gaining focus applies animationStyle after a short delay, and losing focus clears them.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class DimmedDialog extends Dialog {
    public Activity activity = null;
    boolean animationEnabled = false;
    int animationStyle;

    public DimmedDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;

        initWindow();
    }

    /**
     * Runs once, from the constructor, so the wallpaper flag is cleared before any dim helper or
     * show call.
     */
    private void initWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }

    public void setFullDim() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0 is the strongest dim value; this method also sets the dim flag and clears the blur flag.
        lp.dimAmount = 1.0f; // 全暗
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Dims the background to 0.6 of full strength. Unlike setFullDim, it leaves the blur flag as
     * it is.
     */
    public void setHalfDim() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 专门修改背景

    }

    /**
     * Applies animationStyle 100 ms later through a Handler built on the calling thread's Looper,
     * so this must run on a thread with a Looper, such as the UI thread.
     */
    protected void applyWindowAnimations() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getWindow().setWindowAnimations(animationStyle);
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // With animationEnabled false, focus changes never touch the window animations.
        if (animationEnabled) {
            if (hasFocus) {
                applyWindowAnimations();
            } else {
                // Style 0 clears the window animations while the dialog lacks focus.
                getWindow().setWindowAnimations(0);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        addWindowFlags();
    }

    /**
     * Runs after super.onStart on every start, so the layout-in-screen flag is set again each time
     * the dialog is shown.
     */
    public void addWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    @Override
    public void show() {
        // If there is no activity, or it is finishing, the call returns silently: the dialog is
        // neither shown nor registered.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogManager.getInstance().addDialog(this);
        super.show();
    }

    @Override
    public void dismiss() {
        // Unregisters even if show returned early; ArrayList.remove on an absent element just
        // returns false.
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
