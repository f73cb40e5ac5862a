/*
 * Builds a FrameLayout page whose content comes from createContentView and tracks whether the soft
 * keyboard is up by watching global layout passes. The constructor adds the content, plus a status
 * bar spacer on KitKat when useStatusBarPadding is true. It then calls onViewReady and registers a
 * layout listener that compares the view's bottom with the window's visible frame. Each change of
 * keyboard state reaches onKeyboardVisibilityChanged once, and scrollWithKeyboard and
 * toggleSoftKeyboard act on that stored state.
 */
package com.sollenex.fund.commonlib.basePages;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.R;

import java.lang.reflect.Field;

/**
 * 监听软键盘弹起状态，并在键盘弹起时滑动页面的页面基类。
 */
public abstract class ExPageView extends FrameLayout {

    /**
     * Kept in a field so unregisterKeyboardListener can remove the same instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    // 软键盘状态标识
    private boolean keyboardShown = false;
    // 首次布局回调不做判断
    private boolean skipFirstLayout = true;

    private View statusBarView;

    public ExPageView(Context context) {
        super(context);
        // Runs during construction, so useStatusBarPadding, createContentView and onViewReady are
        // called before any subclass field initializers or constructor body have run.
        onVeriCodeSent();
    }

    public abstract boolean useStatusBarPadding();

    public abstract View createContentView();

    public void setStatusBarColor(@ColorInt int colorInt) {
        // The two checks together pass only on KitKat, and statusBarView exists only when the
        // spacer path in resetVeriCodeButton ran, so on other setups this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(colorInt);
            }
        }
    }

    private void onVeriCodeSent() {
        resetVeriCodeButton();
        showCaptcha();
    }

    public void onViewReady() {

    }

    private void resetVeriCodeButton() {
        //KitKat 下需要自行留出状态栏的空间
        if (useStatusBarPadding() && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            showInputForm();
            onViewReady();
            return;
        }
        // On other versions, or when padding is off, the content is added as returned with no
        // spacer.
        addView(createContentView());
        onViewReady();
    }

    private void showInputForm() {
        int statusBarHeight = getStatusBarHeight(getContext());
        //statusBar 占位
        statusBarView = new View(getContext());
        statusBarView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        addView(statusBarView);

        //实际显示的内容
        View realContentView = createContentView();
        // createContentView must return a view whose layout params are already
        // FrameLayout.LayoutParams; null or another type fails here. The top margin equals the
        // spacer height so the content starts below it.
        LayoutParams layoutParams = (LayoutParams) realContentView.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        realContentView.setLayoutParams(layoutParams);
        addView(realContentView);
    }

    private void showCaptcha() {
        // 监听根布局的变化，以便确定键盘状态.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardState();
            }
        };

        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private boolean isKeyboardVisible(View rootView) {
        Rect r = new Rect();
        // 获取当前窗口可见部分显示的范围.
        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // Example: at density 3.0 the threshold is 300 px; a view bottom of 2000 with a visible
        // frame ending at 1200 gives 800, so the keyboard counts as shown.
        int heightDiff = rootView.getBottom() - r.bottom;
        // 高度差超过 100dp 时认为键盘已显示.
        return heightDiff > 100 * dm.density;
    }

    public void unregisterKeyboardListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        } else {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
    }

    private void checkKeyboardState() {
        if (skipFirstLayout) {
            skipFirstLayout = false;
            return;
        }
        boolean visible = isKeyboardVisible(this);
        // 避免重复调用（软键盘状态与当前状态不同时）
        if (keyboardShown != visible) {
            keyboardShown = visible;
            onKeyboardVisibilityChanged(visible);
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * This method will be invoked whenever software keyboard turning visible/invisible.
     *
     * @param visible shows whether keyboard is visible
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
        Logger.log("onKeyboardShow=" + visible);
    }


    /**
     * Returns the raw pixel gap between this view's bottom and the visible frame, with no
     * threshold, so it can be small or zero when no keyboard is shown.
     */
    public int getKeyboardHeight() {
        Rect r = new Rect();
        this.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int heightDiff = this.getBottom() - r.bottom;
        return heightDiff;
    }

    public void scrollWithKeyboard(View targetView) {
        // Moves the whole page up by the common_100dp dimension only while keyboardShown is true;
        // resetScroll animates the translation back to 0.
        if (keyboardShown) {
            int delta = ResourceUtil.getDimensionPixelSize(R.dimen.common_100dp);
            if (delta >= 0) {
                this.animate().translationY(-delta).start();
            }
        }
    }

    public void resetScroll() {
        this.animate().translationY(0);
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {

        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int x = 0, sbar = 0;

        try {

            // Reads the status_bar_height resource id from the platform's internal dimen class by
            // reflection, then resolves it to pixels; any exception leaves the result 0.
            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            x = Integer.parseInt(field.get(obj).toString());

            sbar = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return sbar;
    }

    //软键盘隐藏显示开关
    public void toggleSoftKeyboard() {
        // Only acts while keyboardShown is true, so toggleSoftInput flips the keyboard from that
        // shown state.
        if (isKeyboardShown()) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
