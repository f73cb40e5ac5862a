/*
 * Backs a list of candidate stocks that the user ticks on or off, keeping the InterestStock list
 * in memory and redrawing each row from it. Callers load the list with setStocks or grow it with
 * addQuote, and flip a row with toggleSelected. They then read the ticked rows back through
 * hasSelected and getSelectedSymbols. Every change to the list is followed by notifyDataSetChanged
 * so the attached view redraws.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InterestStockAdapter extends BaseAdapter {

    private Context context;
    private List<InterestStock> stocks = new ArrayList<InterestStock>();
    private String groupKey;

    public InterestStockAdapter(Context context, String groupKey) {
        this.context = context;
        this.groupKey = groupKey;
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row is inflated and its child views cached in a ViewHolder tag
        // only when no old row is passed in; otherwise the cached views are reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_interest_stock, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.percentView = (TextView) convertView.findViewById(R.id.percent);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InterestStock quote = stocks.get(position);
        holder.nameView.setText(quote.getName());
        bindPercent(holder.percentView, quote.getPercent());
        // A ticked stock shows the fixed selected icon. An unticked one shows the add icon
        // resolved from the current theme attribute, so it follows the theme.
        holder.imageView.setImageResource(quote.getSelected() ? R.drawable.icon_stock_selected : ResourceUtil.getThemeResourceId(R.attr.attr_icon_stock_add, context.getTheme()));
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView percentView;
        ImageView imageView;
    }

    private void bindPercent(TextView percent, double value) {
        // The pattern prints at most two decimals and drops trailing zeros. Only positive values
        // get a plus sign, so 3.1 shows as +3.1%, 12.0 as +12% and 0 as 0%, while negatives keep
        // their own minus.
        DecimalFormat df = new DecimalFormat("####.##");
        percent.setTextColor(PrivilegeConfig.getInstance().resolveCode(value));
        if (value > 0) {
            percent.setText(String.format(Locale.CHINA, "+%s%%", df.format(value)));
        } else {
            percent.setText(String.format(Locale.CHINA, "%s%%", df.format(value)));
        }
    }

    public void toggleSelected(int position) {
        // Positions at or past the end are ignored rather than throwing.
        if (stocks.size() <= position) {
            return;
        }
        stocks.get(position).setSelected(!stocks.get(position).getSelected());
        notifyDataSetChanged();
    }

    public String getNameAt(int position) {
        // Returns an empty string instead of throwing when the position is past the end.
        if (stocks.size() <= position) {
            return "";
        }
        return stocks.get(position).getName();
    }

    public void setStocks(ArrayList<InterestStock> stocks) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up on the
        // next redraw.
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list the adapter draws from, not a copy.
     */
    public List<InterestStock> getStocks() {
        return this.stocks;
    }

    public void addQuote(StockQuote quote) {
        for (int i = 0; i < stocks.size(); i++) {
            // The symbol is the identity. A quote already in the list is only marked selected, so
            // no duplicate row is added.
            if (quote.getSymbol().equals(stocks.get(i).getSymbol())) {
                // 如果列表已经有这个股票了，直接变选中
                stocks.get(i).setSelected(true);
                notifyDataSetChanged();
                return;
            }
        }
        InterestStock interestStock = new InterestStock(quote.getSymbol(), quote.getName(), 1, quote.getCurrent(), quote.getPercent(), "");
        interestStock.setSelected(true);
        // 添加的股票直接放在列表中的第一个
        stocks.add(0, interestStock);
        notifyDataSetChanged();
    }

    public boolean hasSelected() {
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getSelected()) {
                return true;
            }
        }
        return false;
    }

    public String[] getSelectedSymbols() {
        List<String> selectedStocks = new ArrayList<>();
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getSelected()) {
                selectedStocks.add(stocks.get(i).getSymbol());
            }
        }

        // Symbols come out in list order, so newly added quotes come first; with nothing ticked
        // the array is empty.
        return selectedStocks.toArray(new String[selectedStocks.size()]);
    }
}
