/*
 * A non-cancelable dialog for a money amount. It starts as a closed-envelope image, and a tap
 * swaps that for a panel showing the amount and a message. Tapping the bottom image, or
 * cancelling, returns the host FunctionPage to its main page. Callers either pass a ShareTrade to
 * showTrade, or call loadTrade or initWindow. Those two show a progress dialog, register an
 * HttpSubscriber with the page, fire a cache-API request, and hand a usable result to showTrade.
 */
package com.sollenex.fund.commonlib.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ShareTrade;
import com.sollenex.fund.djbasiclib.utils.DialogUtils;

public class RedEnvelopeDialog extends BaseDialog {
    private ImageView closedEnvelopeImage;
    private ViewGroup openEnvelopeLayout;
    private TextView valueText;
    private TextView messageText;
    private ImageView bottomImage;
    /**
     * Shared by loadTrade and initWindow. Each call replaces it, and the response callbacks
     * dismiss whichever instance the field holds when they run.
     */
    private Dialog loadingDialog;
    private FunctionPage functionPage;

    public RedEnvelopeDialog(FunctionPage functionPage) {
        super(functionPage.getHostActivity(), R.style.NormalDialogTheme);
        this.functionPage = functionPage;
        // Runs after super so the dialog is built before setContentView and the view lookups.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_redenvelope);
        closedEnvelopeImage = findViewById(R.id.img_red_envelope_closed);
        openEnvelopeLayout = findViewById(R.id.vg_red_envelope_open);
        valueText = findViewById(R.id.tv_value);
        bottomImage = findViewById(R.id.img_bottom);
        messageText = findViewById(R.id.tv_text);

        // Every new dialog opens in the closed state with the amount panel hidden.
        closedEnvelopeImage.setVisibility(View.VISIBLE);
        openEnvelopeLayout.setVisibility(View.GONE);

        // Tapping the closed envelope reveals the opened one
        closedEnvelopeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swap is one-way; nothing in the dialog turns the envelope back to closed.
                closedEnvelopeImage.setVisibility(View.GONE);
                openEnvelopeLayout.setVisibility(View.VISIBLE);
            }
        });

        bottomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not fire the cancel listener, so the return to the main page
                // happens only once on this path.
                dismiss();
                functionPage.mWindowController.returnToMainPage(functionPage);
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                functionPage.mWindowController.returnToMainPage(functionPage);
            }
        });

        // The back key and outside taps are ignored, which leaves the bottom image as the user's
        // way out.
        setCancelable(false);

    }

    public void showTrade(ShareTrade trade) {
        SpannableBuilder valueBuilder = new SpannableBuilder();
        // Only the currency sign gets a fixed 16dip size. The formatted amount after it keeps the
        // TextView's own text size.
        valueBuilder.appendWithSpan("￥", new AbsoluteSizeSpan(16, true));
        valueBuilder.append(FundStringUtil.formatTwoDecimals(trade.amount));
        valueText.setText(valueBuilder);
        messageText.setText(trade.text);
        // Shown only after both texts are set, so the first frame already has the values. Callers
        // may use this directly without any request.
        show();
    }

    public void loadTrade(String prodCode) {
        loadingDialog = DialogUtils.createProgressDialog(getContext(), null);
        loadingDialog.show();

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object model) {
                // Assumes the API delivers a ShareTrade; any other model type throws
                // ClassCastException here.
                handleTrade((ShareTrade) model);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                // Checked first because the progress dialog may already be gone.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onRspError(int code, String string) {
                super.onRspError(code, string);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }


            public void handleTrade(ShareTrade trade) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A null trade or an amount of zero or less counts as failure. For example, amount
                // 0 shows the long network-error toast and never the dialog.
                if (trade != null && trade.amount > 0) {
                    showTrade(trade);
                } else {
                    Toast.makeText(getContext(), R.string.network_erro, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Registers the subscriber with the page before the request starts.
        functionPage.addSubscription(subscriber);
        FundHttpManager.getInstance().getCacheApi().loadShareTrade(prodCode, subscriber);
    }

    public void initWindow() {
        loadingDialog = DialogUtils.createProgressDialog(getContext(), null);
        loadingDialog.show();

        // Same callbacks as in loadTrade; only the request below differs.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object model) {
                handleTrade((ShareTrade) model);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onRspError(int code, String string) {
                super.onRspError(code, string);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }


            public void handleTrade(ShareTrade trade) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (trade != null && trade.amount > 0) {
                    showTrade(trade);
                } else {
                    Toast.makeText(getContext(), R.string.network_erro, Toast.LENGTH_LONG).show();
                }
            }
        };
        functionPage.addSubscription(subscriber);
        // The loadRisk result goes through the same ShareTrade cast and amount check as
        // loadShareTrade.
        FundHttpManager.getInstance().getCacheApi().loadRisk(subscriber);
    }
}
