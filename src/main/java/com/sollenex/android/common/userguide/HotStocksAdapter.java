/*
 * Binds recommended stocks to grid cells that show an icon, a name, a symbol and a toggle button,
 * and sends an add or remove request when the toggle is tapped. setData replaces the list. Each
 * cell's toggle image follows the stock's hasExist flag, which is flipped only after the server
 * reports success; a data refresh then redraws the icon. The context must implement Liveness,
 * because the request listener is bound to it.
 */
package com.sollenex.android.common.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.List;

/**
 * 热门股票的适配器
 */
public class HotStocksAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount, getItem and getView check for that before indexing.
     */
    private List<RecommendStock> stocks;

    public HotStocksAdapter(Context context, List<RecommendStock> stocks) {
        this.context = context;
        this.stocks = stocks;
    }

    /**
     * Keeps a reference to the caller's list without copying it, so later edits to that list show
     * up on the next refresh.
     */
    public void setData(List<RecommendStock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (stocks != null) ? stocks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (stocks != null) ? stocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (stocks == null) {
            return null;
        }

        ViewHolder viewHolder = null;
        // A fresh cell inflates its views and caches them in a ViewHolder stored in the tag. A
        // recycled cell reuses that holder, so every field below must be reset for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_hot_stock, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (NetImageView) convertView.findViewById(
                    R.id.iv_stock_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_stock_name);
            viewHolder.symbol = (TextView) convertView.findViewById(R.id.tv_stock_symbol);
            viewHolder.focus = (ImageView) convertView.findViewById(R.id.iv_focus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageUrl(stocks.get(position).getIcon());
        viewHolder.name.setText(stocks.get(position).getName());
        viewHolder.symbol.setText(stocks.get(position).getSymbol());
        bindFocus(viewHolder, stocks.get(position));

        final ViewHolder holder = viewHolder;
        // A new listener is set on every bind because recycled cells change position; it reads the
        // stock again at tap time using the captured position.
        viewHolder.focus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final RecommendStock stock = stocks.get(position);
                // Casting context to Liveness throws ClassCastException if the adapter was created
                // with a context that does not implement it.
                HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>((Liveness) context) {
                    @Override
                    public void onResponse(RequestResult2 response) {
                        onResult(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtils.showError(e);
                    }

                    public void onResult(RequestResult2 result) {
                        if (result.getSuccess()) {
                            // The flag is flipped locally only on success. For example, a stock
                            // with hasExist false that was just added becomes true, and the
                            // refresh swaps its icon to the checked drawable.
                            stock.setHasExist(!stock.isHasExist());
                            ToastUtils.showMessage(context
                                    .getString(R.string.operation_success));
                            HotStocksAdapter.this.notifyDataSetChanged();
                        } else {
                            ToastUtils.showMessage(context
                                    .getString(R.string.operation_failed));
                        }
                    }
                };
                // The current flag picks the request: an existing stock is removed. Otherwise it
                // is added with argument 1, and a tracking event carrying its code is reported at
                // once, before any response.
                if (stocks.get(position).isHasExist()) {
                    ApiManager.getInstance().getHttpClient()
                            .removeStock(stocks.get(position).getCode(), listener);
                } else {
                    ApiManager.getInstance().getHttpClient()
                            .addStock(stocks.get(position).getCode(), 1, listener);
                    TrackEvent recTrackEvent = new TrackEvent(1201, 1);
                    recTrackEvent.addProperty("symbol", stocks.get(position).getCode());
                    EventFacade.report(recTrackEvent);
                }
            }
        });

        return convertView;
    }

    private void bindFocus(ViewHolder holder, RecommendStock stock) {
        if (stock.isHasExist()) {
            holder.focus.setImageResource(R.drawable.button_icon_checked);
        } else {
            holder.focus.setImageResource(R.drawable.button_icon_add);
        }
    }

    private static class ViewHolder {
        NetImageView icon;
        TextView name;
        TextView symbol;
        ImageView focus;
    }
}
