/*
 * Lists stock search results, each row showing name, code, a US or HK market tag and a follow icon
 * that reflects isHasExist. Tapping the icon calls toggleFollow, which asks AlgorithmApi to follow
 * or unfollow depending on the current flag; on a successful response it flips the flag, redraws
 * the list and broadcasts a portfolio refresh, and otherwise it shows a toast. The context is cast
 * to BaseActivity when that callback is built, so the adapter must be created with one.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;

public class StockSearchListAdapter extends BaseGroupAdapter<Stock> {
    private final Context context;
    private LayoutInflater inflater;
    private String keyword;
    /**
     * Defaults to showing the follow icon; setFollowVisible affects rows bound after the call.
     */
    private boolean followVisible = true;

    public StockSearchListAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Child views are looked up once per inflated row and cached in a StockHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.warrant_search_stock_item, parent, false);
            StockHolder holder = new StockHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
            holder.statusTagView = (ImageView) convertView.findViewById(R.id.status_tag);
            holder.codeView = (TextView) convertView.findViewById(R.id.stock_code);
            holder.followView = (ImageView) convertView.findViewById(R.id.stock_follow_view);
            convertView.setTag(holder);
        }
        final Stock stock = (Stock) getItem(position);
        StockHolder tag = (StockHolder) convertView.getTag();
        tag.nameView.setText(stock.getName());

        // A type of -1 shows no market tag.
        if (stock.getType() != -1) {
            // US is checked before HK and any other type hides the tag; every branch sets
            // visibility, so a recycled row never keeps a previous stock's tag.
            if (MarketUtils.isUsStock(Integer.valueOf(stock.getType()))) {
                tag.statusTagView.setVisibility(View.VISIBLE);
                tag.statusTagView.setImageResource(DensityUtil.getThemeResourceId(R.attr.attr_icon_tag_us, getContext().getTheme()));
            } else if (MarketUtils.isHkStock(Integer.valueOf(stock.getType()))) {
                tag.statusTagView.setVisibility(View.VISIBLE);
                tag.statusTagView.setImageResource(DensityUtil.getThemeResourceId(R.attr.attr_icon_tag_hk,getContext().getTheme()));
            } else {
                tag.statusTagView.setVisibility(View.GONE);
            }
        } else {
            tag.statusTagView.setVisibility(View.GONE);
        }

        tag.followView.setVisibility(followVisible ? View.VISIBLE : View.GONE);
        // The icon is resolved from a theme attribute against the current theme, chosen by whether
        // the stock is already followed.
        tag.followView.setImageResource(DensityUtil.getThemeResourceId(stock.isHasExist() ? R.attr.attr_icon_followed : R.attr.attr_icon_unfollow,getContext().getTheme()));
        // The listener is replaced on each bind so it captures this row's stock, not the one a
        // recycled view showed before.
        tag.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(stock);
            }
        });

        tag.codeView.setText(stock.getSymbol());
        return convertView;
    }

    public void setFollowVisible(boolean visible) {
        this.followVisible = visible;
    }

    /**
     * The request is chosen from the flag at tap time: a followed stock is unfollowed, any other
     * is followed with the second argument 2.
     */
    private void toggleFollow(final Stock stock) {
        ClientCallback listener = new ClientCallback<RequestResult>((BaseActivity) context) {
            @Override
            public void onError(SNBFClientException cause) {
                ToastUtil.showError(cause);
            }

            @Override
            public void onResponse(RequestResult response) {
                // The flag changes only after the server reports success, so the icon tracks the
                // confirmed state; notifyDataSetChanged rebinds the rows to redraw it.
                if (response.isSuccess()){
                    stock.setHasExist(!stock.isHasExist());
                    notifyDataSetChanged();

                    // Sent through LocalBroadcastManager, so only receivers registered inside this
                    // app get the refresh request.
                    Intent intent = new Intent("com.sollenex.android.action.refreshPortfolio");
                    intent.putExtra("extra_portfolio_category", 2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else {
                    ToastUtil.showToast("操作失败");
                }
            }
        };
        if (stock.isHasExist()) {
            AlgorithmApi.getInstance().unfollowStock(stock.getSymbol(), listener);
        } else {
            AlgorithmApi.getInstance().followStock(stock.getSymbol(), 2, listener);
        }
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private class StockHolder {
        TextView nameView;
        ImageView statusTagView;
        TextView codeView;
        ImageView followView;
    }
}
