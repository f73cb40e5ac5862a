/*
 * Shows trade accounts as broker rows, each with a logo, a broker name, an account label and a
 * selected mark. getView reuses a holder cached in the view's tag and fills it from the
 * TradeAccount at that position. The selected mark comes from comparing the row with the account
 * given to the constructor or, when that is null, with the account stored under TradeUtils'
 * current account key. Layouts passed through the second constructor may also contain an
 * opening-status view, which is shown only for SemiTradeAccount rows.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;

public class TradeBrokerListAdapter extends BaseGroupAdapter<TradeAccount> {

    /**
     * Account to mark as selected; null means the current account from TradeUtils is used instead.
     */
    private TradeAccount account;

    public TradeBrokerListAdapter(Context context, TradeAccount account) {
        super(context, R.layout.trade_broker_list_item);
        this.account = account;
    }

    public TradeBrokerListAdapter(Context context, TradeAccount account, int resource) {
        super(context, resource);
        this.account = account;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the row view, and this method only fills it in.
        final View view = super.getView(position, convertView, parent);

        BrokerViewHolder viewHolder;
        // A missing tag means this view has never been set up, so the child lookups run once for
        // each view and later calls reuse the cached holder.
        if (view.getTag() == null) {
            viewHolder = new BrokerViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.order_broker_item_name);
            viewHolder.accountView = (TextView) view.findViewById(R.id.order_broker_item_account);
            viewHolder.logo = view.findViewById(R.id.order_broker_item_logo);
            viewHolder.selectedView = view.findViewById(R.id.order_broker_item_selected);
            // The opening-status view exists only in some layouts; when it is absent the field
            // stays null and the visibility update further down is skipped.
            if (view.findViewById(R.id.opening_status) != null){
                viewHolder.openingStatusView = view.findViewById(R.id.opening_status);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (BrokerViewHolder) view.getTag();
        }

        final TradeAccount tradeAccount = (TradeAccount) getItem(position);

        // The logo is requested at the view's current measured size, and rows without a logo URL
        // keep their space but hide the image.
        if (tradeAccount.getTradeBroker().getTraderLogo() != null) {
            viewHolder.logo.setVisibility(View.VISIBLE);
            viewHolder.logo.loadImage(tradeAccount.getTradeBroker().getTraderLogo(), viewHolder.logo.getMeasuredWidth(), viewHolder.logo.getMeasuredHeight());
        } else {
            viewHolder.logo.setVisibility(View.INVISIBLE);
        }
        if (tradeAccount.getTradeBroker().getTraderName() != null) {
            viewHolder.nameView.setText(tradeAccount.getTradeBroker().getTraderName());
        } else {
            viewHolder.nameView.setText("");
        }

        // Picks the account label in this order: a not-logged-in text for temporary SDK accounts,
        // then the nickname, then the real account id, then the formatted mobile number for semi
        // accounts. If none of these apply, the label is hidden.
        if (tradeAccount.isSDKAccount() && tradeAccount.isTemporary()) {
            viewHolder.accountView.setText("未登录");
            viewHolder.accountView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(tradeAccount.getNickName())){
            viewHolder.accountView.setText(tradeAccount.getNickName());
            viewHolder.accountView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(tradeAccount.getRealAccountId())) {
            viewHolder.accountView.setText(tradeAccount.getRealAccountId());
            viewHolder.accountView.setVisibility(View.VISIBLE);
        } else if (tradeAccount instanceof SemiTradeAccount && !TextUtils.isEmpty(((SemiTradeAccount) tradeAccount).getMobile())){
            viewHolder.accountView.setText(getContext().getString(R.string.open_account_phone_number, ((SemiTradeAccount) tradeAccount).getMobile()));
            viewHolder.accountView.setVisibility(View.VISIBLE);
        } else{
            viewHolder.accountView.setVisibility(View.GONE);
        }

        boolean isSelected = false;
        if (account != null) {
            // 半交易账户，使用mobileId来进行比对
            if (account instanceof SemiTradeAccount && tradeAccount instanceof SemiTradeAccount) {
                isSelected = TextUtils.equals(((SemiTradeAccount) tradeAccount).getMobileId(), ((SemiTradeAccount) account).getMobileId());
            } else {
                isSelected = TextUtils.equals(tradeAccount.getAid(), account.getAid());
            }
        } else {
            // With no account given, selection follows the stored current account and is always
            // matched by aid. If no current account is found, no row is marked.
            TradeAccount selectedAccount = TradeUtils.getAccount(TradeUtils.getCurrentAccountKey());
            if (selectedAccount != null) {
                isSelected = TextUtils.equals(tradeAccount.getAid(), selectedAccount.getAid());
            }
        }

        viewHolder.selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (viewHolder.openingStatusView != null){
            viewHolder.openingStatusView.setVisibility(tradeAccount instanceof SemiTradeAccount ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    static class BrokerViewHolder {
        TextView nameView;
        TextView accountView;
        NetImageView logo;
        ImageView selectedView;
        TextView openingStatusView;
    }

}
