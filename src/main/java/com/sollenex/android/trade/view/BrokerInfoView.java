/*
 * Header row showing the selected broker account's name and logo, with a link to broker setup when
 * there is no account and a picker arrow when there are several accounts. setAccount updates the
 * display for one account, setAccountAndList also stores the choices, and tapping the row opens
 * AccountSelectDialog, whose choice comes back through onAccountSelected to update the view,
 * notify the OnAccountChangedListener and record a tracking event.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

public class BrokerInfoView extends LinearLayout implements View.OnClickListener, AccountSelectDialog.AccountSelectListener {

    private Context context;
    private LinearLayout brokerLayout;
    private NetImageView brokerLogoView;
    private TextView brokerNameView;
    private TextView entryView;
    private ImageView chooseView;
    private ArrayList<TradeAccount> accounts;
    private TradeAccount account;
    private OnAccountChangedListener accountChangedListener;
    /**
     * When set, taps on the setup link also report a position event.
     */
    private boolean inXueying = false;

    public BrokerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setSelectable(boolean selectable) {
        if (selectable) {
            // The arrow and tap handler are enabled when the list is null or has more than one
            // entry; onClick further requires a current account and a non-null list of two or more
            // before it opens the picker.
            if (accounts == null || accounts.size() > 1) {
                chooseView.setVisibility(VISIBLE);
                brokerLayout.setOnClickListener(this);
            } else {
                chooseView.setVisibility(GONE);
                brokerLayout.setOnClickListener(null);
            }
        } else {
            // The listener is left in place here, but setClickable(false) below stops taps from
            // reaching it.
            chooseView.setVisibility(GONE);
        }
        brokerLayout.setClickable(selectable);
    }

    private void initView() {
        View view;
        // Inflating through a theme wrapper picks the night or day style, so the child views take
        // their colours from the current mode.
        int res = AppEngine.getInstance().isNightMode() ? R.style.SNB_Theme_Night : R.style.SNB_Theme;
        Context viewContext = new ContextThemeWrapper(context, res);
        LayoutInflater inflater = LayoutInflater.from(viewContext);
        // Inflated unattached and added at the end, so the layout becomes a child of this
        // LinearLayout.
        view = inflater.inflate(R.layout.trade_broker_info_layout, this, false);

        brokerLayout = (LinearLayout) view.findViewById(R.id.order_broker_layout);
        brokerLogoView = (NetImageView) view.findViewById(R.id.order_broker_logo);
        brokerNameView = (TextView) view.findViewById(R.id.order_broker_name);
        entryView = (TextView) view.findViewById(R.id.order_broker_entry);
        chooseView = (ImageView) view.findViewById(R.id.order_broker_choose);

        entryView.setOnClickListener(this);

        // Starting state matches setAccount(null): placeholder label, setup link shown, arrow
        // hidden.
        brokerNameView.setText("暂无可用券商");
        entryView.setVisibility(VISIBLE);
        chooseView.setVisibility(GONE);

        addView(view);
    }

    public void setAccount(TradeAccount tradeAccount) {
        this.account = tradeAccount;
        // A null account also drops the stored list, which is why setAccountAndList stores the
        // list only after calling this.
        if (tradeAccount == null) {
            brokerNameView.setText("暂无可用券商");
            entryView.setVisibility(VISIBLE);
            chooseView.setVisibility(GONE);
            this.accounts = null;
            return;
        }
        // Fills the string resource with the broker's name and the real account id; the arrow's
        // visibility is left to the selectable and list logic.
        brokerNameView.setText(String.format(getContext().getString(R.string.broker_name_and_account_nickname)
                , tradeAccount.getTradeBroker().getTraderName(), tradeAccount.getRealAccountId()));
        entryView.setVisibility(GONE);
        brokerLogoView.loadImage(tradeAccount.getTradeBroker().getTraderLogo());
    }

    public void setAccountAndList(TradeAccount tradeAccount, ArrayList<TradeAccount> accounts) {
        setAccount(tradeAccount);
        this.accounts = accounts;
        // Same rule as setSelectable: arrow and picker for a null list or one with two or more
        // accounts.
        if (this.accounts == null || this.accounts.size() > 1) {
            chooseView.setVisibility(VISIBLE);
            brokerLayout.setOnClickListener(this);
        } else {
            chooseView.setVisibility(GONE);
            brokerLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == brokerLayout) {
            // 显示列表
            if (account == null || this.accounts == null || this.accounts.size() <= 1) {
                return;
            }
            showAccountPicker();
        } else if (v == entryView) {
            // Opens the broker configuration page through the URL router.
            UrlRouter.open(SnowBall.buildUrl("/broker/config"), context);
            if (inXueying) {
                EventFacade.reportPosition(7200,2);
            }
        }
    }

    private void showAccountPicker() {
        AccountSelectDialog dialog = new AccountSelectDialog(context, account, accounts, BrokerInfoView.this);
        dialog.show();
    }

    public void setOnAccountChangedListener(OnAccountChangedListener l) {
        this.accountChangedListener = l;
    }

    @Override
    public void onAccountSelected(TradeAccount newAccount) {
        // A change means one side is null and the other is not, or both are present with different
        // aid values; reselecting an account with the same aid returns here without notifying
        // anyone.
        boolean changed = (account == null && newAccount!= null)
                || (account != null && newAccount == null)
                || (account != null && newAccount != null && !TextUtils.equals(newAccount.getAid(), account.getAid()));
        if (!changed) {
            return;
        }
        setAccount(newAccount);  // 切换账户
        if (accountChangedListener != null) {
            accountChangedListener.onAccountChanged(newAccount);
        }

        // Records the tid of the chosen account.
        TrackEvent event = new TrackEvent(1505, 13);
        event.addProperty("tid", newAccount.getTid());
        EventFacade.reportEvent(event);
    }

    public void setInXueying(boolean inXueying){
        this.inXueying = inXueying;
    }

    public interface OnAccountChangedListener {
        /**
         * 当账号改变时回调
         */
        void onAccountChanged(TradeAccount tradeAccount);
    }

}
