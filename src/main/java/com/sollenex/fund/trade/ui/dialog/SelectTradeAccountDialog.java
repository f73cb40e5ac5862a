/*
 * Shows a bottom sheet where the user picks one trade account from an AllTradeAccount list.
 * setupViews, called from the constructor, builds the sheet and fills the account list adapter
 * from tradeAccounts.list. A row tap dismisses the sheet and reports the account at the same
 * position to the listener. Tapping the warning area calls initWindow, which shows the explanation
 * panel, and the "i know" text hides it again. Tapping the description dismisses the sheet and
 * opens a market page through RouteManager.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.trade.AllTradeAccount;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.widget.TradeAccountAdapter;

public class SelectTradeAccountDialog extends BaseDialog {

    private TextView accountDescText;

    private WrapContentListView accountList;

    private Button cancelButton;

    private final Activity activity;

    private final AllTradeAccount tradeAccounts;

    private final WindowController windowController;

    private final OnTradeAccountSelectedListener listener;

    LinearLayout warnLayout, answerLayout;
    TextView iKnowText;

    private TradeAccountAdapter adapter;

    public SelectTradeAccountDialog(WindowController windowController, AllTradeAccount tradeAccounts, OnTradeAccountSelectedListener listener) {
        super(windowController.getHostActivity(), R.style.BottomDialogStyle);
        this.activity = windowController.getHostActivity();
        this.tradeAccounts = tradeAccounts;
        this.windowController = windowController;
        this.listener = listener;
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.dialog_select_trade_account);

        warnLayout = findViewById(R.id.ll_warn);
        answerLayout = findViewById(R.id.ll_ans);
        iKnowText = findViewById(R.id.tv_i_know);
        accountDescText = (TextView) findViewById(R.id.tv_account_desc);
        accountList = (WrapContentListView) findViewById(R.id.wclv_trade_accounts);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        // The answer panel is revealed through the public initWindow, which needs the views found
        // above.
        warnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWindow();
            }
        });

        String string = ResourceUtil.getString(R.string.sale_what_is_trade_account_desc);
        SpannableString s = new SpannableString(string);
        // The marker must be present in the string. The six-character span is drawn in the support
        // color with no underline.
        int linkIndex = string.indexOf("了解更多>>");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {

            }
        };
        s.setSpan(clickableSpan, linkIndex, linkIndex + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        accountDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before routing, so the opened page is not covered by it.
                dismiss();
                RouteManager.getInstance().openUrlSimple(windowController, "https://app.example/market/7866786");
            }
        });

        accountDescText.setText(s);

        iKnowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the panel's space in the layout, whereas GONE would collapse it.
                answerLayout.setVisibility(View.INVISIBLE);
            }
        });

        adapter = new TradeAccountAdapter();
        accountList.setAdapter(adapter);
        // The click handler indexes the same list the adapter is filled from, so a position maps
        // to the shown account only while the adapter keeps that order.
        adapter.addAccounts(tradeAccounts.list);

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet closes before the callback runs, and a null listener makes the
                // selection a plain dismiss.
                dismiss();
                if (listener != null) {
                    listener.onTradeAccountSelected(tradeAccounts.list.get(position));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setWindowAnimations(R.style.slideBottomDialogWindowAnim);
    }

    /**
     * Despite its name, this only makes the answer panel visible, and it works only after
     * setupViews has found the views.
     */
    public void initWindow() {
        answerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the account object taken from tradeAccounts.list at the tapped position.
     */
    public interface OnTradeAccountSelectedListener {
        void onTradeAccountSelected(AllTradeAccount.TradeAccount selectedAccount);
    }

}
