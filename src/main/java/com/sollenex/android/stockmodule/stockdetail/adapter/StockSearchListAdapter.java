/*
 * Binds search-result stocks into list rows that show name, symbol, a market tag and a follow
 * toggle. getView reuses row views through a SearchItemHolder kept in the view tag, and rebinds
 * every field and listener for the stock at that position. Tapping the follow icon calls
 * toggleFollow, which sends a cancel or an add request depending on the stock's current state. On
 * success it shows a toast, flips the stock's followed flag, refreshes the list and broadcasts a
 * portfolio refresh.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StockSearchListAdapter extends BaseGroupAdapter<Stock> {
    private LayoutInflater inflater;
    private final Context context;
    /**
     * Read on every getView, so a change shows on the next redraw; the setter does not notify the
     * adapter.
     */
    private boolean showFollowButton = true;

    public StockSearchListAdapter(Context context){
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Only a fresh view gets a holder built and tagged; a recycled view keeps the holder made
        // when it was first inflated.
        if(view==null){
            view = inflater.inflate(
                    R.layout.warrant_search_stock_item, viewgroup, false);
            SearchItemHolder holder = new SearchItemHolder();
            holder.nameView = (TextView) view.findViewById(R.id.stock_name);
            holder.statusView = (ImageView) view.findViewById(R.id.status_tag);
            holder.codeView = (TextView) view.findViewById(R.id.stock_code);
            holder.followView = (ImageView) view.findViewById(R.id.stock_follow_view);
            view.setTag(holder);
        }
        final Stock stock = (Stock)(this.getItem(i));
        SearchItemHolder holder = (SearchItemHolder) view.getTag();
        String stockName = stock.getName();
        holder.nameView.setText(stockName);
        // A type of -1 shows no status tag.
        if(stock.getType()!=-1){
            // US is tested before HK. A type matching neither hides the tag, so a recycled row
            // does not keep an earlier icon.
            if (StockUtils.isUsStock(Integer.valueOf(stock.getType()).intValue())) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(DisplayUtils.getThemeResourceId(R.attr.attr_icon_tag_us, getContext().getTheme()));
            } else if (StockUtils.isHkStock(Integer.valueOf(stock.getType()).intValue())) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(DisplayUtils.getThemeResourceId(R.attr.attr_icon_tag_hk, getContext().getTheme()));
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        holder.followView.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
        // The icon reflects the flag at bind time. After toggleFollow flips the flag it calls
        // notifyDataSetChanged, so this line runs again with the new state.
        holder.followView.setImageResource(DisplayUtils.getThemeResourceId(stock.isFollowed()
                ? R.attr.attr_icon_followed : R.attr.attr_icon_unfollow, getContext().getTheme()));
        // Replaced on each bind so the click acts on the stock now at this position, not on one
        // from an earlier use of the recycled row.
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow(stock);
            }
        });
        holder.codeView.setText(stock.getSymbol());
        return view;
    }

    private class SearchItemHolder{
        TextView nameView;
        ImageView statusView;
        TextView codeView;
        ImageView followView;
    }

    public void setShowFollowButton(boolean showFollowButton){
        this.showFollowButton = showFollowButton;
    }

    /**
     * The context must be an AppBaseActivity for the listener and an Activity for the toasts,
     * because both are cast from it.
     */
    private void toggleFollow(final Stock item){
        HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>((AppBaseActivity) context) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void handleResult(RequestResult2 response) {
                 // The toast text is chosen before the flag is flipped, so it names the action
                 // just completed: a cancel when the stock was followed, a follow when it was not.
                 if (response.getSuccess()) {
                    if (item.isFollowed()){
                        SNBNoticeManager.INSTANCE.showToast((Activity) context, 3,context.getString(R.string.cancel_follow_success));
                    }else{
                        SNBNoticeManager.INSTANCE.showToast((Activity) context, 3,context.getString(R.string.ok_follow_success));
                    }
                    item.setFollowed(!item.isFollowed());
                    notifyDataSetChanged();
                    // Sends a local broadcast asking for a portfolio refresh with category 1, the
                    // same number passed to addStocksToPortfolio.
                    Intent intent = new Intent("com.sollenex.android.action.refreshPortfolio");
                    intent.putExtra("extra_portfolio_category", 1);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    // On a response that reports failure, the flag and icon stay as they were.
                    ErrorNotifier.showToast("操作失败");
                }
            }
        };
        // Picks the request from the flag as it was at bind time; the flag changes only in
        // handleResult after a successful response.
        if(item.isFollowed()){
            StockModuleManager.getInstance().getBasicApi().cancelStocks(item.getSymbol(), (ResponseListener) listener);
        }else{
            StockModuleManager.getInstance().getBasicApi().addStocksToPortfolio(item.getSymbol(), 1, (ResponseListener) listener);
        }
    }

    private String keyword;
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }
}
