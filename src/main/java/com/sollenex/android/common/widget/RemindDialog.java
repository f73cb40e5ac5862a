/*
 * Builds a title-less dialog from a DialogRemind. It shows an HTML body in a WebView, an optional
 * confirmation checkbox and a row of buttons made from the remind's button list. The checkbox
 * enables or disables whichever button carries the confirm tag. A button tap notifies the optional
 * listener and then closes the dialog. Links in the body are passed to UrlRouter instead of
 * loading inside the WebView.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.DialogRemind;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.util.List;

public class RemindDialog extends Dialog {
    private WebView agreementView;
    private CheckBox confirmCheckBox;
    private LinearLayout buttonsContainer = null;
    private ButtonClickListener buttonListener = null;

    public RemindDialog(Context context, DialogRemind stockRemind) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.stock_remind_dialog_rich);

        confirmCheckBox = (CheckBox) findViewById(R.id.confirm_checkbox);
        agreementView = (WebView) findViewById(R.id.wv_agreement_content);
        agreementView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating itself, so every link tap is
                // routed by the app instead.
                UrlRouter.open(url, context);
                return true;
            }
        });
        buttonsContainer = (LinearLayout) findViewById(R.id.buttons_container);

        if (!TextUtils.isEmpty(stockRemind.getBody())) {
            // The body is loaded as UTF-8 HTML with no base URL. An empty body leaves the WebView
            // blank.
            agreementView.loadDataWithBaseURL(null, stockRemind.getBody(), "text/html", "utf-8", null);
        }

        if (!TextUtils.isEmpty(stockRemind.getCheck())) {
            confirmCheckBox.setText(stockRemind.getCheck());
            confirmCheckBox.setVisibility(View.VISIBLE);
            // The box starts checked, so the confirm button starts enabled. Unchecking disables it
            // and greys its text.
            confirmCheckBox.setChecked(true);
            confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The button is looked up by tag when the box changes, not when the listener
                    // is set. This works even though addButtons runs after this listener is
                    // registered. With no confirm-type button the change does nothing.
                    View confirmView = buttonsContainer.findViewWithTag("tag_confirm_button");
                    if (confirmView != null) {
                        TextView button = (TextView) confirmView;
                        button.setEnabled(b);
                        button.setTextColor(b ? ResourceUtil.getColor(R.color.common_dialog_button_text)
                                : ResourceUtil.getColor(R.color.blk_level4));
                    }
                }
            });
        }

        if (stockRemind.getButton() != null && stockRemind.getButton().size() >= 0) {
            addButtons(stockRemind.getButton());
        }

        // Touches outside the dialog do not close it; a button tap dismisses it.
        setCanceledOnTouchOutside(false);
    }

    private void addButtons(List<DialogRemind.ButtonInfo> list) {
        // Width 0 with weight 1 makes all buttons share the row equally, and -1 is MATCH_PARENT
        // for height. Dividers are 1 px wide. The same two params objects are reused for every
        // view added.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, -1, 1);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, -1);
        int buttonTextColor = ResourceUtil.getColor(R.color.common_dialog_button_text);
        int dividerColor = ResourceUtil.getColor(R.color.blk_level6);
        for (int i = 0; i < list.size(); i++) {
            final DialogRemind.ButtonInfo button = list.get(i);
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(buttonParams);
            textView.setTextColor(buttonTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setText(button.getText());
            textView.setGravity(Gravity.CENTER);
            buttonsContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setButtonListener may be called after
                    // construction. The dialog closes whether or not a listener is set.
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(button);
                    }
                    dismiss();
                }
            });

            // Only confirm-type buttons get the tag. If several have it, the checkbox affects only
            // the first one findViewWithTag returns.
            if (button.isConfirmType()) {
                textView.setTag("tag_confirm_button");
            }

            // Dividers go only between buttons. For example, three buttons give two dividers, five
            // children in total.
            if (i != list.size() - 1) {
                View divider = new View(getContext());
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(dividerColor);
                buttonsContainer.addView(divider);
            }
        }
    }

    public void setButtonListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Receives the ButtonInfo of the tapped button, just before the dialog dismisses itself.
     */
    public interface ButtonClickListener {
        void onButtonClick(DialogRemind.ButtonInfo buttonInfo);
    }
}
