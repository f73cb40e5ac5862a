/*
 * Shows a dialog with no title that holds a web page of agreement text, a check box, and agree and
 * back buttons, and reports the user's choice through OnAgreementListener. The agree callback
 * fires only while the box is checked. Clicking the box also recolors the agree button and enables
 * or disables it. The dialog never dismisses itself; closing it is left to whoever handles the
 * callbacks.
 */
package com.sollenex.android.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;

/**
 * 私募合格投资者确认
 */

public class PrivateAgreementDialog extends Dialog {

    public interface OnAgreementListener {
        void onAgree();

        void onBack();
    }

    private TextView agreeButton;
    private TextView backButton;
    private CheckBox checkBox;
    private WebView webView;

    private OnAgreementListener listener;

    public PrivateAgreementDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.common_ui_stock_private_fund_agreement);

        agreeButton = findViewById(R.id.agree);
        backButton = findViewById(R.id.back);
        checkBox = findViewById(R.id.checkbox);
        webView = findViewById(R.id.wv_agreement_content);

        webView.setWebViewClient(new AgreementWebViewClient());
        webView.loadUrl("http://agreements.example/f/subscribe-confirm/app");

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here because the button's starting clickable state comes from the
                // layout, not from this code.
                if (listener != null && checkBox.isChecked()) {
                    listener.onAgree();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color and clickability change only when the box is clicked, not from the box's
                // starting state.
                if (checkBox.isChecked()) {
                    agreeButton.setTextColor(ResourceUtil.getColor(R.color.blk_level1));
                    agreeButton.setClickable(true);
                } else {
                    agreeButton.setTextColor(ResourceUtil.getColor(R.color.blk_level1_night));
                    agreeButton.setClickable(false);
                }
            }
        });

        // Outside touches do not close the dialog, but the back key can still cancel it because it
        // stays cancelable.
        setCanceledOnTouchOutside(false);
    }

    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogManager.INSTANCE.debug("shouldOverrideUrlLoading view = " + view + " url = " + url);
            // Returning false lets the WebView load each followed link itself, after the link is
            // logged.
            return false;
        }
    }
}
