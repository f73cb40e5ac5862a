/*
 * Dialog tied to an Activity. It refuses to show when that activity is null or finishing,
 * registers itself with DialogStackManager on show and unregisters on dismiss. It can turn dimming
 * on and off, and once an animation is set it turns that animation off while the window lacks
 * focus and restores it shortly after focus returns.
 */
package com.sollenex.fund.commonlib.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    int windowAnimations;
    boolean animationSet = false;
    public Activity activity;


    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Only this theme constructor clears FLAG_SHOW_WALLPAPER; the one-argument constructor leaves
     * the window flags unchanged.
     */
    public BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        initWindow();
    }

    private void initWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }

    /**
     * Undoes applyDim by setting dimAmount back to 1 and clearing both the dim and the blur flags.
     */
    public void resetDim() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 1f;
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public void applyDim() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setAnimations(int windowAnimation) {
        windowAnimations = windowAnimation;
        getWindow().setWindowAnimations(windowAnimation);
        // animationSet is what lets onWindowFocusChanged toggle animations; without a call to
        // setAnimations, focus changes leave the window animation alone.
        animationSet = true;
    }
    protected void restoreAnimations() {
        Runnable task = new Runnable() {
            public void run() {
                getWindow().setWindowAnimations(windowAnimations);
            }
        };
        // The no-argument Handler posts to the looper of the calling thread, which here is the
        // thread delivering focus changes. The stored animation is reapplied 100 ms after focus
        // returns.
        new Handler().postDelayed(task, 100);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (animationSet) {
            if (hasFocus) {
                restoreAnimations();
            } else {
                // Zero removes the window animation while the window is unfocused;
                // restoreAnimations puts the stored value back once focus returns.
                getWindow().setWindowAnimations(0);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLayoutFlags();
    }

    public void setLayoutFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    @Override
    public void show() {
        // A dialog whose activity is absent or finishing is neither shown nor added to the stack.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        DialogStackManager.getInstance().addDialog(this);
        super.show();
    }

    @Override
    public void dismiss() {
        DialogStackManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
