/*
 * A PopupWindow that dims the screen behind it. Before showing, it adds a translucent full-screen
 * view to the window manager using the anchor's or parent's window token. A field guard keeps a
 * single mask at a time, and dismiss removes it. Tapping the mask dismisses the popup, while the
 * back key on the mask removes only the mask.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 携带遮罩层的popupWindow
 *
 */
public class PopupWindowWithMask extends PopupWindow {
    private View maskView;
    private WindowManager windowManager;
    protected Context context;

    public PopupWindowWithMask(Context context) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Being outside-touchable and focusable with a background drawable lets PopupWindow
        // dismiss the popup on outside touches.
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    public PopupWindowWithMask(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        context = contentView.getContext();
        // This constructor leaves the touch and background settings to the caller.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        try {
            // Failures while adding the mask or showing are printed instead of thrown.
            addMask(anchor.getWindowToken());
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Unlike showAsDropDown, exceptions here propagate to the caller.
        addMask(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 添加遮罩
     */
    private void addMask(IBinder token) {
        // The guard stops a second show from stacking another mask.
        if (maskView != null) {
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // A panel type with the anchor's token places the mask above that window; the popup is
        // shown afterwards, so it sits above the mask.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = token;
        View maskView = new View(context);
        // ARGB black with alpha 0x4C, which is 76 of 255 or about 30% opacity.
        maskView.setBackgroundColor(0x4C000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back removes the mask but does not call dismiss.
                    removeMask();
                    return true;
                }
                return false;
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        windowManager.addView(maskView, params);
        this.maskView = maskView;
    }

    /**
     * 移除遮罩
     */
    private void removeMask() {
        if (maskView != null) {
            // The mask is removed synchronously, and clearing the field lets the next show add a
            // fresh one.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    @Override
    public void dismiss() {
        // Dismissals that go through this method, including the mask click, remove the mask
        // together with the popup.
        removeMask();
        super.dismiss();
    }
}
