/*
 * Full-screen dialog that uses ChoosePictureDialogTheme by default. After BaseDialog's setup it
 * adds FLAG_FULLSCREEN and stretches the window to match its parent. It keeps its own copy of the
 * window animation, and its restoreAnimations override reapplies that copy when BaseDialog's focus
 * handling calls it.
 */
package com.sollenex.fund.commonlib.ui.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.fund.commonlib.R;

public class ChoosePictureDialog extends BaseDialog {
    public ChoosePictureDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        activity2 = activity;
        // This private initWindow is separate from BaseDialog's private one, which has already run
        // inside super(activity, themeResId).
        initWindow();
    }

    public ChoosePictureDialog(Activity activity) {
        this(activity, R.style.ChoosePictureDialogTheme);
    }

    Activity activity2;

    private void initWindow() {

        //全屏幕
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }


    @Override
    public void resetDim() {
        // This override only gives the window a transparent background; it does not touch
        // dimAmount or the dim flags.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    int animations;
    boolean animationSet2 = false;
    @Override
    public void setAnimations(int animations) {
        this.animations = animations;
        // super.setAnimations sets BaseDialog's animationSet flag, which enables the focus-driven
        // restore that reaches the restoreAnimations override below.
        super.setAnimations(animations);
        getWindow().setWindowAnimations(animations);
        animationSet2 = true;
    }

    protected void restoreAnimations() {
        Runnable task = new Runnable() {
            public void run() {
                getWindow().setWindowAnimations(animations);
            }
        };
        new Handler().postDelayed(task, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        DialogStackManager.getInstance().addDialog(this);
        super.show();
    }

    @Override
    public void dismiss() {
        DialogStackManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
