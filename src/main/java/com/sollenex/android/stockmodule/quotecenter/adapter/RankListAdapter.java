/*
 * Shows a vertical list of stock quotes, one row per StockQuote, with name, symbol, a market tag,
 * price and a percent change, price and percent coloured by the sign of the change. The list is
 * kept as passed and read by getItemCount and onBindViewHolder. Each bind attaches a debounced
 * click handler that forwards the row's quote and position to the listener registered through
 * setOnItemClickListener, which is looked up only when the click happens.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.List;

/**
 * 排行榜列表适配器
 */
public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.RankViewHolder> {

    private List<StockQuote> quotes;

    public RankListAdapter(List<StockQuote> list) {
        this.quotes = list;
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.us_ext_rank_list_item, parent, false);
        return new RankViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
        // Binds only when the position lies inside the list; otherwise the row keeps whatever it
        // showed before.
        if (quotes != null && quotes.size() > position) {
            holder.bind(quotes.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return quotes == null ? 0 : quotes.size();
    }

    class RankViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView typeIcon;
        TextView codeText;
        TextView priceText;
        TextView percentText;

        public RankViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.stock_name);
            typeIcon = itemView.findViewById(R.id.stock_type);
            codeText = itemView.findViewById(R.id.stock_code);
            priceText = itemView.findViewById(R.id.stock_price);
            percentText = itemView.findViewById(R.id.stock_percent);
        }

        public void bind(StockQuote quote, int position) {
            // A fresh handler on every bind ties the click to this binding's quote and position
            // rather than those of an earlier use of the recycled row; itemClickListener is read
            // at click time, so a listener set after binding is still used.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(quote, position);
                    }
                }
            });

            nameText.setText(quote.getName());
            codeText.setText(quote.getSymbol());
            // A zero tick size falls back to the number's plain string form instead of tick-based
            // formatting.
            priceText.setText(quote.getTickSize() != 0.0 ? StockUtils.formatPrice(quote.getTickSize(), quote.getPpCurrent()) : String.valueOf(quote.getPpCurrent()));
            // A plus sign is added only for positive values, and negative ones carry their own
            // minus: 1.234 gives "+1.23%", -0.5 gives "-0.50%", 0 gives "0.00%".
            percentText.setText((quote.getPpPercent() > 0F ? "+" : "") + String.format("%.2f", quote.getPpPercent()) + "%");

            // HK is checked before US; any other type hides the icon so a recycled row does not
            // show a stale tag.
            if (StockUtils.isHkStock(quote.getType())) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.tag_hk);
            } else if (StockUtils.isUsStock(quote.getType())) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.tag_us);
            } else {
                typeIcon.setVisibility(View.GONE);
            }

            // Price and percent share one colour, chosen by the sign of the percent change rather
            // than by the price.
            if (quote.getPpPercent() > 0) { //上涨
                priceText.setTextColor(PrivilegeConfig.getInstance().getGreaterCode());
                percentText.setTextColor(PrivilegeConfig.getInstance().getGreaterCode());
            } else if (quote.getPpPercent() < 0) { //下跌
                priceText.setTextColor(PrivilegeConfig.getInstance().getLessCode());
                percentText.setTextColor(PrivilegeConfig.getInstance().getLessCode());
            } else {
                priceText.setTextColor(PrivilegeConfig.getInstance().getEqualCode());
                percentText.setTextColor(PrivilegeConfig.getInstance().getEqualCode());
            }
        }
    }

    /**
     * Receives the quote and adapter position captured when the row was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(StockQuote quote, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
