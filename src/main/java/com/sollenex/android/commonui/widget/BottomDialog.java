/*
 * A BottomSheetDialog that, each time it starts, sets its window to full width anchored to the
 * bottom of the screen, dims what lies behind it by 0.4, makes the sheet background transparent
 * and sets the sheet's peek height to the screen height. Every constructor calls init, so that
 * height is stored before onStart can use it.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sollenex.android.commonui.theme2.DisplayUtils;

public class BottomDialog extends BottomSheetDialog {

    /**
     * Screen height in pixels, read once at construction and used later as the sheet's peek
     * height.
     */
    private int maxHeight = 0;

    public BottomDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BottomDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        init(context);
    }

    public BottomDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        maxHeight = DisplayUtils.getScreenHeightCompat(context);
    }

    public void setCancelDragEvent(boolean open) {
        if (open) {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            /**
             * 设置宽度为屏宽, 靠近屏幕底部。
             */
            final Window window = getWindow();
            // setLayout first sizes the window to the screen in pixels; the attributes set below
            // then change the width to MATCH_PARENT and pick the height.
            final int screenHeight = DisplayUtils.getScreenHeightCompat(getContext());
            window.setLayout(DisplayUtils.getScreenWidthCompat(getContext()), screenHeight);
            final WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // True only when the flags equal exactly this combination; any other mix, even one
            // with these flags plus others, gives false and a MATCH_PARENT height.
            boolean isImmersive = window.getAttributes().flags == (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            if (isImmersive) {
                // In that mode the height is the measured screen height in pixels instead of
                // MATCH_PARENT.
                wlp.height = screenHeight;
            } else {
                wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            window.setAttributes(wlp);

            window.setDimAmount(0.4f);

        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException is caught here, and the sheet setup below still
            // runs after it.
            e.printStackTrace();
        }

        // Looks up the Material bottom sheet container by its library id; when it is absent the
        // sheet styling and peek height are skipped.
        FrameLayout bottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(com.sollenex.android.commonui.R.color.transparent);
            final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The peek height is applied in a posted runnable, so it runs on the UI thread after
            // onStart returns; with a peek equal to the screen height, the collapsed sheet shows
            // its full content up to the screen height.
            bottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    if (sheetBehavior != null) {
                        sheetBehavior.setPeekHeight(maxHeight);
                    }
                }
            });
        }
    }
}
