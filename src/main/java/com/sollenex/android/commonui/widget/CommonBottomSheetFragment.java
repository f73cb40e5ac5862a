/*
 * Configures a Material bottom-sheet dialog fragment so its window spans the screen, sits at the
 * bottom, dims the content behind it and drops the sheet's own background. onStart does all the
 * work each time the fragment starts. It sizes the window, then posts a task that takes the
 * sheet's BottomSheetBehavior and sets its peek height to the screen height; while cancelable is
 * false, that task also registers sheetCallback. The behavior field is set only by that posted
 * task, and sheetCallback reads it, so the callback is registered only after the assignment.
 */
package com.sollenex.android.commonui.widget;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

public class CommonBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Null until the task posted in onStart runs.
     */
    private BottomSheetBehavior behavior;
    private boolean cancelable = false;  // 窗口是否可以被关闭



    /**
     * Whenever the user starts dragging, this asks the behavior to return to collapsed.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new  BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // 拖动时退回折叠状态
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    public void applyCancelable(BottomSheetDialog dialog, boolean cancelable) {
        if(cancelable){
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCancelable(false);

            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
        int peekHeight = 0;
        try{
            Window window = dialog.getWindow();

            // The screen height serves as the window height and, later, as the sheet's peek
            // height.
            peekHeight= DisplayUtils.getScreenHeightCompat(getContext());
            window.setLayout(DisplayUtils.getScreenWidthCompat(getContext()),peekHeight);

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

            // 允许全屏，则弹出窗以状态栏为初始位置 FLAG = 66816
            if (window.getAttributes().flags != 66816) {
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;  // 窗体高为全屏幕高
            }else{
                wlp.height = peekHeight;  // 手动设置为屏幕高
            }

            window.
                    setAttributes(wlp);

            // 窗口后背透明混沌度
            window.setDimAmount(0.4f);
        }catch(Resources.NotFoundException e) {
            // If this exception interrupts the setup, peekHeight keeps the value reached so far,
            // which is 0 when the height lookup itself threw, and the sheet below is still styled.
            e.printStackTrace();
        }

        FrameLayout sheet = (FrameLayout)dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(R.color.transparent);

            // Copied into a final local so the anonymous Runnable can capture it.
            final int pH = peekHeight;
            sheet.post(new Runnable() {
                @Override
                public void run() {
                    behavior = BottomSheetBehavior.from(sheet);

                    if (!cancelable)
                        behavior.setBottomSheetCallback(sheetCallback);
                    behavior.setPeekHeight(pH);
                }
            });
        }
        applyCancelable(dialog, cancelable);
    }
}
