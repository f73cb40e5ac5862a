/*
 * Shows a non-cancelable warning with two phrases recolored, and opens the account info-edit page
 * when confirmed. Either constructor stores the listener and host activity and builds the view at
 * once. The WindowController constructor also keeps the controller so the confirm click can route
 * through it. The Activity constructor leaves it null, so the page is opened from the activity
 * instead. show and dismiss wrap the base calls with applyDim and resetDim, so the dim follows the
 * dialog's visibility.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class AmlWarnDialog extends BaseDialog {
    protected Button confirmButton;
    protected TextView cancelView;
    protected TextView contentView;
    AmlListener listener;
    /**
     * Null when built from an Activity; the confirm click checks it to choose between the two
     * routing calls.
     */
    private final WindowController windowController;
    private final Activity hostActivity;

    public AmlWarnDialog(WindowController fundWindow, AmlListener listener) {
        super(fundWindow.getHostActivity(), R.style.NoBgDialogStyle);
        this.listener = listener;
        windowController = fundWindow;
        hostActivity = fundWindow.getHostActivity();
        // The back key and outside touches do not close it, so only the two buttons do.
        setCancelable(false);
        initWindow();
    }

    public AmlWarnDialog(Activity activity, AmlListener listener) {
        super(activity, R.style.NoBgDialogStyle);
        this.listener = listener;
        this.windowController = null;
        hostActivity = activity;
        setCancelable(false);
        initWindow();
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_aml);
        bindViews();

        // highlight the two warning phrases in the message
        SpannableString ss = new SpannableString(ResourceUtil.getString(R.string.aml_warn));
        // The added 8 and 13 are the character lengths of the two phrases, so each span covers
        // exactly its phrase. The string resource must contain both phrases, since an indexOf of
        // -1 would give a negative span range.
        ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)), ss.toString().indexOf("个人信息存在缺失"), ss.toString().indexOf("个人信息存在缺失") +8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)), ss.toString().indexOf("基金公司将限制后续交易服务"), ss.toString().indexOf("基金公司将限制后续交易服务") +13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        contentView.setText(ss);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissed before routing, so the dialog and its dim are cleared whichever
                // routing call follows.
                dismiss();
                if (windowController != null) {
                    RouteManager.getInstance().openUrlSimple(windowController, "https://app.example/ccount/infoEdit");
                } else {
                    RouteManager.getInstance().openUrlFromContext(hostActivity, "https://app.example/ccount/infoEdit");

                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.btn_next);
        cancelView = findViewById(R.id.tv_cancel);
        contentView = findViewById(R.id.tv_feature_content);
    }

    public interface AmlListener {

    }

}
