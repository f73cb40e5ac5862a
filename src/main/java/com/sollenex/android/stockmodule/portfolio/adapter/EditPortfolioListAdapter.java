/*
 * Backs an editable list of portfolio entries where each row has a checkbox, a move-to-top button
 * and a market icon. Check state lives in a caller-supplied map keyed by symbol, held by
 * reference, so the caller sees every change. Both checkbox taps and row taps write to that map
 * and call onCheckChanged. The Insertable and Swappable methods insert into and reorder the
 * backing list in place. portfolioType 1 shows stock market tags; other types show exchange-prefix
 * tags and a badge for symbols starting with "sp".
 */
package com.sollenex.android.stockmodule.portfolio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.util.StockUtils;

import java.util.HashMap;
import java.util.List;

public class EditPortfolioListAdapter extends BaseAdapter implements Insertable<PortfolioStock>, Swappable {
    private LayoutInflater inflater;
    /**
     * Must hold a Boolean for every symbol in stocks before rows are bound, because getView
     * unboxes the value into a primitive boolean.
     */
    private HashMap<String, Boolean> checkedMap;
    private List<PortfolioStock> stocks;
    private OnItemActionListener listener;
    private Context context;
    /**
     * 1 selects stock market icons in getView; any other value selects the exchange-prefix icons
     * and the badge.
     */
    private int portfolioType;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setCheckedMap(HashMap<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public List<PortfolioStock> getStocks() {
        return stocks;
    }

    public void setStocks(List<PortfolioStock> stocks) {
        this.stocks = stocks;
    }

    public void setPortfolioType(int portfolioType) {
        this.portfolioType = portfolioType;
    }

    public EditPortfolioListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        if (stocks != null) {
            return stocks.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; otherwise the position goes straight to List.get.
        if (stocks != null && stocks.size() > 0) {
            return stocks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (stocks != null && stocks.size() > position) {
            if (position >= 0 && position < stocks.size()) {
                return stocks.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_portfolio_edit, parent, false);

            EditViewHolder holder = new EditViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            holder.nameView = (TextView) convertView.findViewById(R.id.stockName);
            holder.codeView = (TextView) convertView.findViewById(R.id.stockCode);
            holder.topButton = (ImageButton) convertView.findViewById(R.id.top);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);
            holder.cubeIcon = (ImageView) convertView.findViewById(R.id.stock_cube_type_icon);
            convertView.setTag(holder);

        }
        PortfolioStock stock = stocks.get(position);
        final EditViewHolder holder = (EditViewHolder) convertView.getTag();
        holder.nameView.setText(stock.getStockName());
        holder.codeView.setText(stock.getSymbol());
        if (portfolioType == 1) {
            this.bindStockIcon(holder, stock);
        } else {
            this.bindCubeIcon(holder, stock);
        }
        // Listeners are rebound on every getView call, so a recycled row reports the position and
        // symbol of its current item.
        holder.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopClick(position);
                }
            }
        });
        final boolean checked = checkedMap.get(stock.getSymbol());
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox has already toggled itself when onClick runs, so isChecked() returns
                // the new state.
                checkedMap.put(stock.getSymbol(), holder.checkBox.isChecked());
                if (listener != null) {
                    listener.onCheckChanged();
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row toggles the checkbox by hand and records the result the same
                // way a direct checkbox click does.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                checkedMap.put(stock.getSymbol(), holder.checkBox.isChecked());
                if (listener != null) {
                    listener.onCheckChanged();
                }
            }
        });
        return convertView;
    }

    private void bindStockIcon(EditViewHolder holder, PortfolioStock stock) {
        // A row with no exchange gets no icon whatever its type; otherwise the type decides
        // between the HK, US and futures tags.
        if (TextUtils.isEmpty(stock.getExchange())) {
            holder.typeIcon.setVisibility(View.GONE);
        } else if (StockUtils.isHK(stock.getType())) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_hk);
        } else if (StockUtils.isUS(stock.getType())) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_us);
        } else if (StockUtils.isFutures(stock.getType())) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_futures);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
    }

    private void bindCubeIcon(EditViewHolder holder, PortfolioStock stock) {
        String market = stock.getExchange();
        if (TextUtils.isEmpty(market)) {
            holder.typeIcon.setVisibility(View.GONE);
        } else if (market.startsWith("ZHUS")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_us);
        } else if (market.startsWith("ZHHK")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_hk);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        if (isSpecialCode(stock.getSymbol())) {
            holder.cubeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.cubeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void add(int i, @NonNull PortfolioStock object) {
        // Inserts into the caller's list in place, then redraws.
        this.stocks.add(i, object);
        this.notifyDataSetChanged();
    }

    @Override
    public void swapItems(int originalPosition, int newPosition) {
        // Negative positions are ignored, and other out-of-range positions are left to List.get
        // and set. Example: [A, B, C] with (0, 2) stores C at 0 and keeps A, then stores A at 2,
        // giving [C, B, A].
        if (originalPosition < 0 || newPosition < 0) {
            return;
        }

        PortfolioStock stock = this.stocks.set(originalPosition, this.stocks.get(newPosition));
        notifyDataSetChanged();
        this.stocks.set(newPosition, stock);
    }

    public PortfolioStock removeAt(int index) {
        // Returns null when the index is past the end. It does not notify, so the caller must
        // trigger the redraw.
        if (stocks != null && stocks.size() > index) {
            return stocks.remove(index);
        }
        return null;
    }

    public void clearStocks() {
        // Empties the shared list in place without notifying.
        if (stocks != null && stocks.size() > 0) {
            stocks.clear();
        }
    }

    public boolean isSpecialCode(String symbol) {
        // Null-safe, and matches "sp" in any letter case, so "SP001" and "sp001" both count.
        return symbol != null && symbol.toLowerCase().startsWith("sp");
    }

    private class EditViewHolder {
        View container;
        CheckBox checkBox;
        TextView nameView;
        TextView codeView;
        ImageButton topButton;
        ImageView typeIcon;
        ImageView cubeIcon;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * onTopClick receives the row position captured when that row was last bound.
     */
    public interface OnItemActionListener {
        void onCheckChanged();

        void onTopClick(int position);
    }

}
