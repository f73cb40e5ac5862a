/*
 * Shows a delete-confirmation dialog with no title bar and a transparent window background, built
 * from a layout that holds a message text and two buttons. Each button first reports the click to
 * the optional DeleteClickListener (left to onLeftClick, right to onRightClick) and then dismisses
 * the dialog.
 */
package com.sollenex.android.stockmodule.quotecenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;

/**
 * 删除策略确认对话框
 */
public class DeleteStrategryDialog extends Dialog {

    private TextView contentText;
    private TextView leftButton;
    private TextView rightButton;

    public DeleteStrategryDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, and this order keeps
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.common_ui_delete_strategry_dialog);

        contentText = (TextView) findViewById(R.id.dialog_content);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLeftClick(v);
                }
                // The dialog is dismissed after the callback, and also when no listener is
                // attached.
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightClick(v);
                }
                dismiss();
            }
        });
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    public interface DeleteClickListener{
        public void onRightClick(View view);
        public void onLeftClick(View view);
    }

    private DeleteClickListener clickListener;

}
