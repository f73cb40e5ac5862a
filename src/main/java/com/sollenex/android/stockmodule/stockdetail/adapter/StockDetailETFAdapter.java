/*
 * Renders an ETF's constituent quotes under a single header row in a RecyclerView, ordered from
 * highest to lowest percent change. setData stores the quote list and sorts it in place.
 * updateQuotes copies current price and percent from incoming snapshots into the quotes with the
 * same symbol, then sorts again. Adapter position 0 is the header, and each later position p maps
 * to quotes index p - headerCount. Each quote row colours price and percent by the sign of the
 * change, shows a US or HK tag based on the quote type, and opens the stock's detail page when
 * tapped.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockDetailETFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    private List<StockQuote> quotes;
    private StockQuote etfQuote;
    private int headerCount = 1;
    private PrivilegeConfig colorHelper;
    /**
     * Colour for a zero change, fixed at construction. It comes from the night palette when
     * AppRouter.isAppReady() is true and from the normal palette otherwise.
     */
    private int defaultTextColor;

    public StockDetailETFAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        colorHelper = PrivilegeConfig.getInstance();
        if (AppRouter.isAppReady()) {
            defaultTextColor = context.getResources().getColor(R.color.blk_level1_night);
        } else {
            defaultTextColor = context.getResources().getColor(R.color.blk_level1);
        }
    }

    /**
     * Returns without sorting when either list is null or empty. Each stored quote is checked
     * against every snapshot, so when two snapshots share a symbol the later one's values remain.
     */
    public void updateQuotes(ArrayList<QuoteSnapshot> quotec){
        if(quotec==null||quotec.size()<=0){
            return;
        }
        if(quotes == null || quotes.size()<=0){
            return;
        }
        for(int i=0;i<quotes.size();i++){
            for(QuoteSnapshot quote:quotec){
                StockQuote quotel = quotes.get(i);
                if(TextUtils.equals(quotel.symbol, quote.symbol)){
                    quotel.current = quote.current;
                    quotel.percent = quote.percent;
                    Log.i("StockDetailETFAdapter","updateQuotec current:"+quotel.current+" quotec:"+quote.current);
                    Log.i("StockDetailETFAdapter","updateQuotec percent:"+quotel.percent+" quotec:"+quote.percent);

                }
            }
        }
        // Neither this method nor sortByPercent notifies the adapter, so rows change on screen
        // only after the caller refreshes it.
        sortByPercent();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.stock_detail_etf_header, parent, false));
        } else if (viewType == 1) {
            return new StockViewHolder(inflater.inflate(R.layout.stock_detail_etf_content_item, parent, false));
        }
        // getItemViewType only returns 0 or 1, so RecyclerView never reaches this null through
        // this adapter.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int positionIn) {
        if (holder instanceof StockViewHolder) {
            int position = 0;
            if(quotes != null){
               // Subtracts the header row: with headerCount 1, adapter position 3 binds quotes
               // index 2. The header holder gets no data.
               position = positionIn - headerCount;
               ((StockViewHolder)holder).bind(quotes.get(position));
            }

        }
    }

    public int getQuoteCount(){
        return quotes==null?0:quotes.size();
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so a null or empty quote list still shows one header row.
        return headerCount + getQuoteCount();
    }

    public void setData(List<StockQuote> quotesL, StockQuote etfQuoteL){
        this.quotes = quotesL;
        this.etfQuote = etfQuoteL;
        // Sorts in place, so the list the caller passed in is reordered too.
        sortByPercent();
    }

    private void sortByPercent(){
        if(quotes != null && quotes.size()>0){
            // Collections.sort is stable, so quotes with equal percent keep their earlier order.
            // Example: percents 1.0, 2.5, 1.0 become 2.5, 1.0, 1.0, with the two 1.0 rows in their
            // original order.
            Collections.sort(quotes, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByPercent((StockQuote) lhs, (StockQuote) rhs);
                }

                public int compareByPercent(StockQuote lhs, StockQuote rhs){
                    int results = 0;
                    if(lhs.percent > rhs.percent){
                        results = -1;
                    }else if(lhs.percent < rhs.percent){
                        results = 1;
                    }
                    return results;
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 is the header, every other row is a quote
        if(position==0)
            return 0;
        return 1;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class StockViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private ImageView tagView;
        private TextView codeView;
        private TextView priceView;
        private TextView percentView;
        public StockViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            tagView = (ImageView) itemView.findViewById(R.id.stockTag);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            priceView = (TextView) itemView.findViewById(R.id.currentPrice);
            percentView = (TextView) itemView.findViewById(R.id.percent);
        }
        public void bind(final StockQuote quote){
            if(quote == null){
                return;
            }
            nameView.setText(quote.name);
            codeView.setText(quote.symbol);
            double current = quote.current;
            float percent = quote.percent;
            priceView.setText(StockUtils.formatPrice(quote.tickSize, current));
            // Price and percent use the same sign rule: a positive change uses the greater colour,
            // a negative change the less colour, and exactly zero the default text colour.
            if (percent > 0) {
                priceView.setTextColor(colorHelper.getGreaterCode());
            } else if (percent < 0) {
                priceView.setTextColor(colorHelper.getLessCode());
            }else{
                priceView.setTextColor(defaultTextColor);
            }
            percentView.setText(TextFormatter.formatSignedPercent(percent,2));
            if (percent > 0) {
                percentView.setTextColor(colorHelper.getGreaterCode());
            } else if (percent < 0) {
                percentView.setTextColor(colorHelper.getLessCode());
            }else{
                percentView.setTextColor(defaultTextColor);
            }

            // US is checked before HK. Any other type hides the tag, which a recycled row needs
            // because an earlier bind may have shown it.
            if(StockUtils.isUsStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_us);
            }else if(StockUtils.isHkStock(quote.type)){
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_hk);
            }else{
                tagView.setVisibility(View.GONE);
            }
            // A new listener on each bind makes the click open the quote bound last, passing the
            // fixed source code "0703" rather than a StockCodeMapper value.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StockDetailNavigator.openStockDetail(context, new Stock(quote),"extra_come_from_type",
                            "0703", null);
                }
            });
        }
    }
}
