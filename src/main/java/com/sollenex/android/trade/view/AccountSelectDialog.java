/*
 * Builds and shows a dialog that lists trade accounts in a ListView, with the current account
 * handed to the adapter. Tapping a row dismisses the dialog and passes that account to the
 * listener. Unless the account's tid is "XUE_YING", the tap also reorders the list and records the
 * choice through TradeUtils. The dialog's own button callback reports the account given at
 * construction. dismissIfShowing has something to close only after show has run.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.adapter.TradeBrokerListAdapter;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

/**
 * 切换账户的弹窗.
 */
public class AccountSelectDialog {

    private final Context context;
    private TradeAccount account;
    private final ArrayList<TradeAccount> accounts;
    private final AccountSelectListener listener;

    private CommonDialog dialog;

    public AccountSelectDialog(Context context,
                               TradeAccount account,
                               ArrayList<TradeAccount> accounts,
                               AccountSelectListener listener) {

        this.context = context;
        this.account = account;
        this.accounts = accounts;
        this.listener = listener;
    }

    public void show() {
        ListView lv = new ListView(context);
        lv.setDivider(ResourceUtil.getThemeDrawable(R.attr.attr_toolbar_line_color, context.getTheme()));
        lv.setDividerHeight(1);
        TradeBrokerListAdapter adapter = new TradeBrokerListAdapter(context, account);
        adapter.setItems(accounts);
        lv.setAdapter(adapter);
        // Lists of more than three accounts get a fixed 210dp height. Shorter lists get no layout
        // params here.
        if (accounts.size() > 3) {
            lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(210)));
        }

        dialog = CommonDialog
                .create(context, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int buttonId) {
                        // buttonId is ignored. The field account is never reassigned in this
                        // class, so this is always the construction-time account, not a row picked
                        // in the list.
                        listener.onAccountSelected(account);
                    }
                })
                .setDialogTitle("切换账户")
                .addContent(lv)
                .setDismissable(true);

        dialog.show();

        // position indexes accounts directly, the same list given to adapter.setItems.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeAccount tradeAccount = accounts.get(position);
                // The dialog is dismissed before the listener runs.
                dialog.dismiss();
                listener.onAccountSelected(tradeAccount);

                // 该类型账户不需要更新
                if (!"XUE_YING".equals(tradeAccount.getTid())) {
                    // A XUE_YING account still reaches the listener but is neither reordered nor
                    // recorded.
                    TradeUtils.updateAccountOrder(accounts, tradeAccount);
                    TradeUtils.recordAccountSelection(tradeAccount);
                }

            }
        });
    }

    /**
     * Returns true, after dismissing, only when show has created the dialog and it is still
     * showing. Returns false before show or after a dismissal.
     */
    public boolean dismissIfShowing() {
        boolean showing = false;
        if (dialog != null && dialog.isShowing()) {
            showing = true;
            dialog.dismiss();
        }
        return showing;
    }


    public interface AccountSelectListener {
        void onAccountSelected(TradeAccount tradeAccount);
    }

}
