/*
 * Shows a privacy notice with a confirm button; two protocol titles inside the notice text are
 * tappable, each opening its article page. initWindow finds both titles in the notice string and
 * wraps each range in a ClickableSpan styled with the support color. It then enables link movement
 * so taps reach the spans. Confirm reports to the listener and then dismisses. show and dismiss
 * pair applyDim with resetDim.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class PrivacyDialog extends BaseDialog {
    /**
     * May be null; the confirm click checks it before calling.
     */
    PrivacyListener listener;
    protected TextView confirmButton;
    private TextView contentView;


    public PrivacyDialog(Activity activity, PrivacyListener listener) {
        super(activity, R.style.NoBgDialogStyle);
        this.listener = listener;
        initWindow();
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_private);
        bindViews();

       String warnMsg =  ResourceUtil.getString(R.string.dj_privacy_warn);
       String privacyProtocal =  ResourceUtil.getString(R.string.dj_privacy_protocal);
       String saleProtocal =  ResourceUtil.getString(R.string.dj_sale_protocal);

        SpannableString ss = new SpannableString(warnMsg);
        // Both protocol strings must occur in the notice text. Each span runs from the first
        // occurrence to start plus length, so a title found at index 10 with length 6 covers
        // characters 10 to 15.
        int start = warnMsg.indexOf(privacyProtocal);
        int end = start + privacyProtocal.length();
        int startSale = warnMsg.indexOf(saleProtocal);
        int endSale = startSale + saleProtocal.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(warnMsg);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                 // getContext() is the dialog's own context, which is used to open the article
                 // page.
                 RouteManager.getInstance().openUrlFromContext(getContext(),"https://app.example/app/article-detail/976.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link color with the support color.
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false); //去掉下划线
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RouteManager.getInstance().openUrlFromContext(getContext(),"https://app.example/app/article-detail/646.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false); //去掉下划线
            }
        }, startSale, endSale, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(builder);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (listener != null) listener.onConfirm();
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
        confirmButton = findViewById(R.id.btn_upgrade);
        contentView = findViewById(R.id.tv_content);
    }

    public interface PrivacyListener {
        void onConfirm();

    }
}
