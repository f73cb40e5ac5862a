/*
 * Binds a list of Stock search results to rows, colouring the first case-insensitive occurrence of
 * the keyword in each name. It marks each row whose symbol is in the subscribed set.
 * setStocksWithSubscribed replaces the list and that set in one step and refreshes the view.
 * setKeyword only stores the keyword, which takes effect when rows are next drawn. The click
 * listener reads onStockSelectListener at tap time, so a listener set after binding still gets the
 * taps.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of stock search results on the interest and guide screens: each row shows the name (the
 * searched keyword in colour) and the symbol; a tap hands the stock to the listener. Rows whose
 * symbol is already among the chosen interest stocks show the selected mark and take no tap.
 */
public class InterestSearchAdapter extends BaseAdapter {

    public interface OnStockSelectListener {
        void onStockSelected(Stock stock);
    }

    private final Context context;
    /**
     * Held as passed, not copied, and never null, since setStocksWithSubscribed turns null into an
     * empty list.
     */
    private List<Stock> stocks = new ArrayList<Stock>();
    /**
     * Symbols of the chosen interest stocks; a row counts as chosen when its stock's symbol is in
     * here.
     */
    private final Set<String> subscribed = new HashSet<String>();
    /**
     * May be null or empty; names are then shown without colour.
     */
    private String keyword;
    private OnStockSelectListener onStockSelectListener;

    public InterestSearchAdapter(Context context) {
        this.context = context;
    }

    public OnStockSelectListener getOnStockSelectListener() {
        return onStockSelectListener;
    }

    public void setOnStockSelectListener(OnStockSelectListener listener) {
        this.onStockSelectListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStocks(List<Stock> stocks) {
        // A null chosen list clears the subscribed set, so plain setStocks also removes every
        // selected mark.
        setStocksWithSubscribed(stocks, null);
    }

    public void setStocksWithSubscribed(List<Stock> stocks, List<InterestStock> chosen) {
        this.stocks = stocks == null ? new ArrayList<Stock>() : stocks;
        // Cleared before refilling, so marks from an earlier call don't linger.
        subscribed.clear();
        if (chosen != null) {
            for (InterestStock stock : chosen) {
                subscribed.add(stock.getSymbol());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Stock getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every view field and the click listener are set again below,
        // so nothing carries over from the previous row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_interest_search, null);
        }
        final Stock stock = stocks.get(position);
        // Computed once per bind and captured by the click listener, so a tap acts on the state at
        // bind time until the next refresh.
        final boolean chosen = subscribed.contains(stock.getSymbol());
        ((TextView) convertView.findViewById(R.id.name)).setText(highlight(stock.getName()));
        ((TextView) convertView.findViewById(R.id.symbol)).setText(stock.getSymbol());
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(chosen ? R.drawable.icon_stock_selected : ResourceUtil.getThemeResourceId(R.attr.attr_icon_stock_add, context.getTheme()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a chosen row, or with no listener set, does nothing.
                if (!chosen && onStockSelectListener != null) {
                    onStockSelectListener.onStockSelected(stock);
                }
            }
        });
        return convertView;
    }

    private CharSequence highlight(String name) {
        // A null name returns null, which a TextView shows as empty text.
        if (name == null || TextUtils.isEmpty(keyword)) {
            return name;
        }
        // Only the first case-insensitive match is coloured. For example, name "Ping An Bank" with
        // keyword "an" gives start 5, so characters 5 to 6 ("An") are coloured and any later match
        // stays plain.
        int start = name.toLowerCase().indexOf(keyword.toLowerCase());
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        // The span is as long as the keyword, and EXCLUSIVE_EXCLUSIVE keeps text inserted at its
        // edges from taking the colour.
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
