/*
 * Wraps a PopupWindow that is set up through PopupWindowBuilder. The builder sets the content view
 * and size, and create() builds the PopupWindow with the stored flags, registering this wrapper as
 * its dismiss listener. dismiss() notifies the optional listener, restores the host window's alpha
 * to 1, and closes the popup if it is showing. When the platform closes the popup, onDismiss
 * routes back into dismiss(), and the isShowing check stops a second close.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopWindow implements PopupWindow.OnDismissListener {
    PopupWindow popupWindow;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the popup fills its parent if size() is
     * never called.
     */
    private int width = -1;
    private int height = -1;
    private boolean clippingEnabled = true;
    private boolean backgroundDark = false;
    /**
     * -1 marks animationStyle and softInputMode as unset, so build() leaves the platform defaults
     * in place.
     */
    private int animationStyle = -1;
    private int softInputMode = -1;
    private boolean touchable = true;
    private boolean dimBehindEnabled = false;
    private float dimAmount = 0.0f;
    private boolean focusableInTouchMode = true;

    /**
     * Read only in dismiss(); when it is null, the alpha restore is skipped.
     */
    private Window window;
    private View contentView;

    private CustomPopWindow(Context context) {
        this.context = context;
    }

    @Override

    public void onDismiss() {
        // PopupWindow calls this after it has closed. By then isShowing is false, so dismiss()
        // runs the listener and alpha reset without closing again.
        dismiss();
    }

    public static class PopupWindowBuilder {
        private CustomPopWindow popWindow;

        public PopupWindowBuilder(Context context) {
            popWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            popWindow.contentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            popWindow.width = width;
            popWindow.height = height;
            return this;
        }

        /**
         * create() must be called before showing, because the PopupWindow only exists after
         * build().
         */
        public CustomPopWindow create() {
            return popWindow.build();
        }
    }

    private CustomPopWindow build() {
        // The flags are copied into the PopupWindow here, so changing the fields after build() has
        // no effect.
        popupWindow = new PopupWindow(contentView, width, height);
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }
        popupWindow.setClippingEnabled(clippingEnabled);
        popupWindow.setTouchable(touchable);
        popupWindow.setFocusable(focusable);
        // A background lets a touch outside the content close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setOnDismissListener(this);
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // Before create() there is no PopupWindow, and this call does nothing.
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (window != null) {
            // Sets the host window back to fully opaque.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 1.0f;
            window.setAttributes(layoutParams);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
