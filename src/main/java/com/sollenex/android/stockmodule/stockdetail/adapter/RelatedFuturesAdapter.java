/*
 * Shows related futures contracts in a RecyclerView as one header row followed by one row per
 * quote. setQuotes reorders the incoming quotes before storing them. The item count is the header
 * count plus the quote count, and each quote row turns its adapter position back into a list index
 * by subtracting the header count. Each row colors its price and percent by the sign of the
 * percent change. Tapping a row opens that contract's detail page and reports tracking events.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相关期货合约
 */
public class RelatedFuturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /*
     * context
     * */
    private Context context;
    /**
     * Built once from the constructor's context and used to inflate both the header and the quote
     * row layouts.
     */
    private LayoutInflater inflater;
    /*
     * 行情集合
     * */
    private List<StockQuote> quotes;
    /*
     * header的条目数
     * */
    private int headerCount = 1;
    /**
     * Text color used when the percent change is zero; it is fixed in the constructor.
     */
    private int neutralColor;
    private PrivilegeConfig privilegeConfig;
    /**
     * When true, a row tap reports a second tracking event on top of the one that is always sent.
     */
    private boolean trackClicks;

    public RelatedFuturesAdapter(Context context, boolean trackClicks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        privilegeConfig = PrivilegeConfig.getInstance();
        this.trackClicks = trackClicks;
        // The neutral color is picked once from AppRouter.isAppReady() at construction, so a later
        // change in that state does not recolor rows.
        if (AppRouter.isAppReady()) {
            neutralColor = this.context.getResources().getColor(R.color.blk_level1_night);
        } else {
            neutralColor = this.context.getResources().getColor(R.color.color333333);
        }
    }

    /**
     * Returns 0 before setQuotes is called, so getItemCount still counts the header row by itself.
     */
    public int getQuoteCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // These view types match getItemViewType, which only returns 0 for the header and 1 for
        // quote rows, so the null fallback is never reached for this adapter's own types.
        if (viewType == 0) {
            holder = new HeaderViewHolder(inflater.inflate(R.layout.stock_detail_related_futures_header, parent, false));
        } else if (viewType == 1) {
            holder = new QuoteViewHolder(inflater.inflate(R.layout.stock_detail_related_futures_content_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are not bound. Quote rows start at position 1, so position minus
        // headerCount gives the list index: position 3 binds quotes.get(2).
        if (holder instanceof QuoteViewHolder && quotes != null) {
            ((QuoteViewHolder) holder).bind(quotes.get(position - headerCount));
        }
    }

    @Override
    public int getItemCount() {
        return headerCount + getQuoteCount();
    }

    /**
     * Only replaces the stored list. The caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setQuotes(List<StockQuote> quotes) {
        this.quotes = prepareQuotes(quotes);
    }

    /**
     * Returns a new list, empty when the input is null or empty and never null. The first entry is
     * the contract chosen by the swap loop, and the rest follow in ascending expiration order.
     */
    private ArrayList<StockQuote> prepareQuotes(List<StockQuote> quotes) {
        ArrayList<StockQuote> quoteArrayList = new ArrayList<>();
        if (quotes != null && quotes.size() > 0) {
            for (int i = 0; i < quotes.size(); i++) {
                // Each quote with mainFlag 2 is swapped into index 0, so with several the last one
                // wins. For flags [A0,B2,C0,D2], i=1 gives [B,A,C,D] and i=3 gives [D,A,C,B], so D
                // comes first. If no quote has flag 2, the first input item stays first unsorted.
                if (quotes.get(i).getMainFlag() != null && quotes.get(i).getMainFlag() == 2) {
                    Collections.swap(quotes, i, 0);
                }
            }
            //  把 mainFlag 为 2 的合约放第一个位置
            quoteArrayList.add(0, quotes.get(0));
            // subList is a view backed by the passed list, so sorting it also reorders the
            // caller's list from index 1 onward.
            List<StockQuote> stockQuotes = quotes.subList(1, quotes.size());
            // 再将剩余的按照到期时间排序
            Collections.sort(stockQuotes, new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    return compareByExpirationDate(o1, o2);
                }

                // Orders by expirationDate ascending. Equal dates return 0, and because
                // Collections.sort is stable, such quotes keep their input order.
                public int compareByExpirationDate(StockQuote a, StockQuote b) {
                    if (a.expirationDate > b.expirationDate) {
                        return 1;
                    } else if (a.expirationDate < b.expirationDate) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // Index 0 already holds the first entry, so the sorted remainder is appended right
            // after it.
            quoteArrayList.addAll(1, stockQuotes);
        }
        return quoteArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {//如果是第一个位置的View，返回类型为0，让onCreateViewHolder()使用一号布局
            return 0;
        } else {//其他位置的View使用二号布局
            return 1;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class QuoteViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, codeView, priceView, percentView;
        private ImageView mainFlagView, tagView;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stockName);
            mainFlagView = itemView.findViewById(R.id.stock_is_main);
            tagView = itemView.findViewById(R.id.stockTag);
            codeView = itemView.findViewById(R.id.stockCode);
            priceView = itemView.findViewById(R.id.currentPrice);
            percentView = itemView.findViewById(R.id.percent);
        }

        /**
         * A null quote returns early, and the recycled row keeps whatever it showed before.
         */
        public void bind(final StockQuote quote) {
            if (quote == null) {
                return;
            }
            nameView.setText(quote.name);
            codeView.setText(quote.symbol);
            double current = quote.current;
            float percent = quote.percent;
            // The price text is formatted with the quote's tickSize. Its color follows the sign of
            // percent rather than the price itself.
            priceView.setText(StockUtils.formatPrice(quote.tickSize, current));
            if (percent > 0) {
                priceView.setTextColor(privilegeConfig.getGreaterCode());
            } else if (percent < 0) {
                priceView.setTextColor(privilegeConfig.getLessCode());
            } else {
                priceView.setTextColor(neutralColor);
            }

            // Shown with a sign and two decimal places, colored by the same sign rule as the
            // price.
            percentView.setText(TextFormatter.formatSignedPercent(percent, 2));

            if (percent > 0) {
                percentView.setTextColor(privilegeConfig.getGreaterCode());
            } else if (percent < 0) {
                percentView.setTextColor(privilegeConfig.getLessCode());
            } else if (percent == 0) {
                percentView.setTextColor(neutralColor);
            }


            // Only mainFlag 1 shows the marker; null or any other value hides it. Flag 2 affects
            // ordering only.
            if (quote.getMainFlag() != null && quote.getMainFlag() == 1) {
                mainFlagView.setVisibility(View.VISIBLE);
            } else {
                mainFlagView.setVisibility(View.GONE);
            }

            // Checked in the order US, HK, futures, and the first match sets the tag icon. Any
            // other type hides the tag, so a recycled row never keeps a stale icon.
            if (StockUtils.isUsStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_us);
            } else if (StockUtils.isHkStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_hk);
            } else if (StockUtils.isFuturesStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_futures);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // Set again on every bind so the listener captures the quote currently shown in this
            // row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockDetailNavigator.openStockDetail(context,
                            new Stock(quote), "extra_come_from_type",
                            "0709", null);
                    // This event is reported on every tap. The second event is sent only when the
                    // adapter was built with trackClicks.
                    TrackEvent event = new TrackEvent(1600, 162);
                    event.addProperty("symbol", quote.symbol);
                    EventFacade.report(event);
                    if (trackClicks) {
                        TrackEvent e = new TrackEvent(1575, 2);
                        e.addProperty("symbol", quote.symbol);
                        EventFacade.report(e);
                    }
                }
            });

        }
    }

}
