/*
 * Lists trade accounts, each row a title and an explanation in which the highlight substring is
 * drawn in orange with a medium typeface. addAccounts appends, and only a non-empty batch triggers
 * a refresh. getView reuses rows through a holder kept in the view tag and hides the divider on
 * the last row.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.trade.AllTradeAccount;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeAccountAdapter extends BaseAdapter {
    /**
     * Grows only by appending; nothing in this adapter removes entries.
     */
    private List<AllTradeAccount.TradeAccount> accounts = new ArrayList<>();

    /**
     * Appends instead of replacing, so passing the same list twice doubles the rows.
     */
    public void addAccounts(List<AllTradeAccount.TradeAccount> newAccounts){
        if(newAccounts != null && newAccounts.size() > 0){
            accounts.addAll(newAccounts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.select_trade_account_item, parent, false);
            TradeAccountViewHolder tradeAccountViewHolder = new TradeAccountViewHolder(convertView);
            convertView.setTag(tradeAccountViewHolder);
        }

        AllTradeAccount.TradeAccount account = accounts.get(position);
        TradeAccountViewHolder holder = (TradeAccountViewHolder) convertView.getTag();

        holder.titleText.setText(account.name);
        // Plain text is used unless explain and highlight are both non-empty and explain contains
        // highlight. For example, explain "fee 0.1%" with highlight "0.1%" styles indices 4 to 8.
        if(FundStringUtil.isEmpty(account.explain) || FundStringUtil.isEmpty(account.highlight) || !account.explain.contains(account.highlight)){
            holder.explainText.setText(account.explain);
        }else {
            // Only the first occurrence of highlight is styled.
            int idx = account.explain.indexOf(account.highlight);

            Spannable span = FundViewUtils.buildFundSpannable(account.explain, idx,
                    idx + account.highlight.length(), R.color.orange);

            // The typeface span covers the same range that was passed to buildFundSpannable.
            span.setSpan(new CustomTypefaceSpan(span.toString(), FontUtils.getMediumTypeface(parent.getContext())),idx,
                    idx + account.highlight.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.explainText.setText(span);
        }

        // The last row hides its divider. Every other row sets it back to VISIBLE, because
        // recycled views keep their old state.
        if (position == accounts.size() - 1){
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class TradeAccountViewHolder {
        public DINTextView titleText;
        public DINTextView explainText;
        public View line;

        /**
         * Looks up the row's views once, when the row is first inflated.
         */
        public TradeAccountViewHolder(View v){
            titleText = v.findViewById(R.id.title);
            explainText = v.findViewById(R.id.text);
            line = v.findViewById(R.id.line);
        }
    }
}
