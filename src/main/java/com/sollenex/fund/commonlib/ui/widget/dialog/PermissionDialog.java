/*
 * Dimmed dialog that cannot be cancelled and explains which permissions are needed. The int codes
 * passed to the constructor decide which explanation rows are visible. The confirm button and the
 * close icon each report to an optional listener and then dismiss, after which the dim is removed.
 * When running as the host app, the guide line is replaced with a settings path.
 */
package com.sollenex.fund.commonlib.ui.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.config.AppConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionDialog extends BaseDialog {



    /**
     * Source-only marker for the int codes passed to the constructor. It declares no values; the
     * meaning of each code is set by the switch in initWindow.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PERMISSION_DIALOG_TYPE {
    }

    /**
     * Codes from the varargs constructor. Calling it with no codes gives an empty array, and no
     * row is changed.
     */
    private final int[] permissions;
    private LinearLayout rootLayout;
    private Button submitButton;
    private LinearLayout imeiLayout;
    private LinearLayout readWriteLayout;
    private LinearLayout allLayout;
    private ImageView cancelImage;
    private LinearLayout imeiDenyLayout;
    private LinearLayout readWriteDenyLayout;
    private TextView guideText;
    private OnPermissionDialogListener listener;

    public PermissionDialog(Activity activity,@PERMISSION_DIALOG_TYPE int... permissions) {
        super(activity, R.style.NoBgDialogStyle);
        this.permissions = permissions;
        // With cancelable false, neither the back key nor a tap outside closes the dialog, so only
        // the two buttons end it.
        setCancelable(false);
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.dj_dialog_permission);

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);

        imeiLayout = (LinearLayout) findViewById(R.id.ll_imei);
        readWriteLayout = (LinearLayout) findViewById(R.id.ll_read_write);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);

        imeiDenyLayout = (LinearLayout) findViewById(R.id.ll_imei_deny);
        readWriteDenyLayout = (LinearLayout) findViewById(R.id.ll_read_write_deny);

        cancelImage = (ImageView) findViewById(R.id.image_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        guideText = (TextView) findViewById(R.id.tv_open_permission_guide);


        if (AppConfig.getInstance().isHostApp()) {
            guideText.setText("路径：设置 > 应用 > 示例应用 > 权限");
        }

        // Codes are applied in order and only change visibility, so a later code can undo an
        // earlier one. For example, passing 3 and then 5 shows allLayout with both deny rows
        // visible, because 5 sets readWriteDenyLayout back to VISIBLE. Unknown codes are ignored.
        for (int permission : permissions) {
            switch (permission) {
                // Code 0 shows both imeiLayout and readWriteLayout, code 1 shows only the
                // read/write row, and code 2 shows only imeiLayout.
                case 0:
                    imeiLayout.setVisibility(View.VISIBLE);
                    readWriteLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    readWriteLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imeiLayout.setVisibility(View.VISIBLE);
                    break;
                // Codes 3 to 5 all show allLayout. Code 3 hides the read/write deny row, code 4
                // hides the imei deny row, and code 5 shows both deny rows.
                case 3:
                    allLayout.setVisibility(View.VISIBLE);
                    readWriteDenyLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    allLayout.setVisibility(View.VISIBLE);
                    imeiDenyLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    allLayout.setVisibility(View.VISIBLE);
                    imeiDenyLayout.setVisibility(View.VISIBLE);
                    readWriteDenyLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
        // The dim is applied at 0.6 before the root layout becomes visible, and the dismiss
        // override removes it again.
        applyDim();
        rootLayout.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog dismisses whether or not one is set.
                if(listener != null){
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCancel();
                }

                dismiss();
            }
        });


    }

    public void setListener(OnPermissionDialogListener listener) {
        this.listener = listener;
    }


    public interface OnPermissionDialogListener {
        void onConfirm();
        void onCancel();
    }

    @Override
    public void dismiss() {
        // resetDim runs after the dialog is gone, setting dimAmount back to 1 and clearing the dim
        // and blur flags on this window.
        super.dismiss();
        resetDim();
    }
}
