/*
 * Resizes an activity's content view so it ends above the soft keyboard. A global layout listener
 * on the first child of android.R.id.content records that view's height once. After that, whenever
 * the window's visible height changes, it sets the view's height to the visible height if more
 * than a quarter of the root is hidden, and back to the recorded height otherwise.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 根据软键盘的弹出与收起调整内容布局的高度，避免底部输入框被输入法覆盖
 */

public class KeyboardAdjustHelper {

    private Activity activity;

    private View contentView;

    private int statusBarHeight;

    private int fullHeight;

    private int lastVisibleHeight;

    private boolean isFirstLayout = true;

    private FrameLayout.LayoutParams contentParams;

    private boolean isTranslucent;

    /**
     * The caller keeps no reference; the listener registered in the constructor holds the instance
     * and is never removed.
     */
    public static void assistActivity(Activity activity, boolean translucent) {
        new KeyboardAdjustHelper(activity, translucent);
    }

    private KeyboardAdjustHelper(Activity activity, boolean translucent) {

        int statusBarHeightId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");

        statusBarHeight = activity.getResources()
                .getDimensionPixelSize(statusBarHeightId);

        this.activity = activity;
        this.isTranslucent = translucent;
        FrameLayout content =
                (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isFirstLayout) {
                            fullHeight = contentView.getHeight();
                            isFirstLayout = false;
                        }
                        adjustContent();
                    }
                });
        contentParams =
                (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Example: a root height of 1920 and a visible height of 1100 give hidden 820, which is above
     * 480, so the height becomes 1100, less the status bar when translucent on API 19+. A visible
     * height of 1850 gives hidden 70, which restores fullHeight. lastVisibleHeight starts at 0, so
     * the first layout always applies a height.
     */
    private void adjustContent() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView()
                    .getHeight();
            int hiddenHeight = rootViewHeight - visibleHeight;
            //软键盘弹出时，contentView的Height为rootView高度与被遮挡高度的差值；收起时恢复为初始高度。
            if (hiddenHeight > rootViewHeight / 4) {
                //透明状态栏时还需减去状态栏高度
                if (Build.VERSION.SDK_INT >= 19) {
                    if (isTranslucent) {
                        contentParams.height =
                                rootViewHeight - hiddenHeight - DensityUtils.getStatusBarHeight(
                                        activity);
                    } else {
                        contentParams.height = rootViewHeight - hiddenHeight;
                    }
                } else {
                    contentParams.height = rootViewHeight - hiddenHeight;
                }
            } else {
                contentParams.height = fullHeight;
            }
            // The layout pass this triggers calls adjustContent again, which does nothing because
            // lastVisibleHeight now matches.
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * 窗口可见区域的高度
     *
     * @return visibleHeight
     */
    private int computeVisibleHeight() {
        // The window's visible display frame shrinks when the keyboard covers part of the window.
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
