/*
 * Shows a popup window over a translucent full-screen mask window that is added to the anchor's
 * window just before the popup appears. Both show paths add the mask first, so the popup, added
 * afterwards, sits above it. Tapping the mask calls dismiss, which removes the mask and then
 * closes the popup. The maskView field is set while a mask is attached and cleared on removal, so
 * at most one mask exists at a time.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowWithMask extends PopupWindow {

    protected Context context;

    public PopupWindowWithMask(Context context) {
        super(context);
        this.context = context;
        // Unlike the first constructor, this one leaves outside-touch and background at the
        // PopupWindow defaults and takes focusability from the caller.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    public PopupWindowWithMask(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.context = contentView.getContext();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager windowManager;
    /**
     * Non-null only while a mask is attached; addMask and removeMask check it so a mask is never
     * added or removed twice.
     */
    private View maskView;

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // A failure while adding the mask or showing the popup is printed and swallowed, so the
        // caller never sees the exception.
        try {
            addMask(anchor.getWindowToken());
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        addMask(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    // Adds a dimmed full-screen view behind the popup; tapping it dismisses the popup
    private void addMask(IBinder windowToken) {
        // Returns early when a mask is already attached, for example when show is called again
        // without a dismiss in between.
        if (maskView != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // A panel window must attach to an existing window, so it takes the anchor's window token.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = windowToken;

        View maskView = new View(context);
        maskView.setBackgroundColor(0x4c000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back removes only the mask and consumes the key; it does not call dismiss, so
                // the popup stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeMask();
                    return true;
                }
                return false;
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        windowManager.addView(maskView, params);
        this.maskView = maskView;
    }

    private void removeMask() {
        if (maskView != null) {
            // Removed synchronously so the mask is gone before the popup window itself is torn
            // down.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    @Override
    public void dismiss() {
        // The mask goes first, so every dismissal that passes through this method also clears the
        // mask.
        removeMask();
        super.dismiss();
    }
}
