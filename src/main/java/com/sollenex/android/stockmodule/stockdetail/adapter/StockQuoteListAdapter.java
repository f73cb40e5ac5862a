/*
 * Backs a plain list of stock names in which one position is highlighted in bold blue and the
 * others use the theme's level-2 text colour. setSelectedPosition and moveSelection change the
 * highlighted index and call notifyDataSetChanged, and getView reads that index when it inflates
 * each row.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public class StockQuoteListAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first row is highlighted until a selection is set.
     */
    private int selectedPosition;
    private final List<StockQuote> quotes;
    private Context context;
    private int selectedColor;
    private int normalColor;

    /**
     * The context must be an Activity, because it is cast to read the theme colour.
     */
    public StockQuoteListAdapter(Context context, List<StockQuote> quotes) {
        this.context = context;
        this.quotes = quotes;
        this.normalColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, (Activity) context);
        this.selectedColor = ResourceUtil.getColor(R.color.primary_blue);
    }

    @Override
    public int getCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        final StockQuote quote = quotes.get(i);
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_big_chart_stock_list, viewgroup, false);
        textView.setText(quote.name);

        boolean selected = selectedPosition == i;
        textView.setTextColor(selected ? selectedColor : normalColor);
        if (selected) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }

        return textView;
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Moves by diff and wraps only to the opposite end, not by modulo. Example: with five quotes,
     * 4 plus 1 gives 0, 0 minus 1 gives 4, and 3 plus 3 gives 0. A diff of 0 returns the current
     * index without notifying.
     */
    public int moveSelection(int diff) {
        if (diff == 0) {
            return selectedPosition;
        }
        selectedPosition = selectedPosition + diff;
        if (selectedPosition < 0) {
            selectedPosition = quotes.size() - 1;
        }
        if (selectedPosition > quotes.size() - 1) {
            selectedPosition = 0;
        }
        setSelectedPosition(selectedPosition);
        return selectedPosition;
    }

}
