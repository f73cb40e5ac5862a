/*
 * Infers when the soft keyboard is shown or hidden from changes in the window's visible height. A
 * global-layout listener on the decor view compares each visible-frame height with the last height
 * it accepted. It reports a jump of more than 200 as the keyboard height. listen is the entry
 * point: it builds a watcher and then sets the listener.
 */
package com.sollenex.android.stockmodule.stockdetail.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 用来监听键盘高度
 */

public class KeyboardHeightWatcher {
    private KeyboardHeightListener listener;
    private View decorView;
    /**
     * Zero means no baseline yet, so the first layout pass only records the height.
     */
    int lastVisibleHeight;

    public KeyboardHeightWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                System.out.println("" + visibleHeight);
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                //可见高度没有变化
                if (lastVisibleHeight == visibleHeight)
                    return;
                //软键盘弹出来的时候
                if (lastVisibleHeight - visibleHeight > 200) {
                    if (listener != null) listener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                //软键盘消失了的时候
                if (visibleHeight - lastVisibleHeight > 200) {
                    if (listener != null) listener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                    lastVisibleHeight = visibleHeight;
                    return;
                }
            }
        });
    }

    private void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public interface KeyboardHeightListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public static void listen(Activity activity, KeyboardHeightListener listener) {
        // The watcher stays reachable through its layout listener on the decor view, so the caller
        // does not need to keep a reference.
        new KeyboardHeightWatcher(activity).setListener(listener);
    }
}
