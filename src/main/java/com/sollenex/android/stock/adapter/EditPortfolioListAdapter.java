/*
 * Adapter for the portfolio edit list, where rows can be checked, moved to the top and reordered.
 * Selection lives in a caller-supplied map from stock code to a checked flag. getView reads that
 * map to set each checkbox, writes it back on taps and then tells the EditActionListener. The
 * Insertable and Swappable methods edit the stocks list in place for the list-animation library,
 * and hasStableIds together with hashCode-based ids keeps rows identifiable while they move. Mode
 * 1 shows market icons from the stock type; other modes use the market tag prefix and a cube icon.
 */
package com.sollenex.android.stock.adapter;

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
import com.sollenex.android.R;
import com.sollenex.android.base.util.SymbolUtil;
import com.sollenex.market.MarketUtil;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.HashMap;
import java.util.List;

public class EditPortfolioListAdapter extends BaseAdapter implements Insertable<PortfolioStock>, Swappable {
    private LayoutInflater inflater;
    private List<PortfolioStock> stocks;
    private EditActionListener listener;
    /**
     * Keyed by stock code. getView unboxes the looked-up value directly, so every code in stocks
     * needs an entry before the list draws.
     */
    private HashMap<String, Boolean> checkedMap;
    private Context context;
    /**
     * A value of 1 selects bindStockType, and any other value selects bindPortfolioTags.
     */
    private int mode;


    public void setListener(EditActionListener listener) {
        this.listener = listener;
    }

    public void setCheckedMap(HashMap<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public void setStocks(List<PortfolioStock> stocks) {
        this.stocks = stocks;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public EditPortfolioListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        // Returns null only for a null or empty list; otherwise an out-of-range position throws
        // from List.get.
        if (stocks != null && stocks.size() > 0) {
            return stocks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode is the stable id promised by hasStableIds. A negative position falls
        // back to the position itself, and a position past the end gives 0.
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
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.container  = convertView.findViewById(R.id.container);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.stockName);
            viewHolder.codeText = (TextView) convertView.findViewById(R.id.stockCode);
            viewHolder.topButton = (ImageButton) convertView.findViewById(R.id.top);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);
            viewHolder.cubeTypeIcon = (ImageView) convertView.findViewById(R.id.stock_cube_type_icon);

            convertView.setTag(viewHolder);

        }
        // The setters store references, so the list and map used here are the caller's own
        // objects.
        final PortfolioStock portfolioStock  = stocks.get(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.nameText.setText(portfolioStock.getName());
        viewHolder.codeText.setText(portfolioStock.getCode());

        if (mode == 1) {
            bindStockType(viewHolder, portfolioStock);
        } else{
            bindPortfolioTags(viewHolder, portfolioStock);
        }

        // The listener gets the position captured at bind time. Because listeners are reset on
        // every bind, a recycled row reports its current position.
        viewHolder.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopClicked(position);
                }
            }
        });

        // The checkbox is always set from the map instead of keeping the recycled row's state, so
        // reused rows show the right selection.
        boolean checked = checkedMap.get(portfolioStock.getCode());
        viewHolder.checkBox.setChecked(checked);

        // On a direct tap the checkbox has already toggled itself, so its new state is copied into
        // the map.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedMap.put(portfolioStock.getCode(),viewHolder.checkBox.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        // A tap elsewhere on the row toggles the checkbox by hand, then records and reports the
        // change the same way.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                checkedMap.put(portfolioStock.getCode(),viewHolder.checkBox.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        return convertView;
    }

    private void bindStockType(ViewHolder viewHolder, PortfolioStock portfolioStock) {
        // An empty market tag hides the icon even when the type is HK or US.
        if (TextUtils.isEmpty(portfolioStock.getMarketTag())) {
            viewHolder.typeIcon.setVisibility(View.GONE);
        } else {
            if (MarketUtil.isHK(portfolioStock.getType())) {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.typeIcon.setImageResource(R.drawable.tag_hk);
            } else if (MarketUtil.isUS(portfolioStock.getType())) {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.typeIcon.setImageResource(R.drawable.tag_us);
            } else {
                viewHolder.typeIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindPortfolioTags(ViewHolder viewHolder, PortfolioStock portfolioStock) {
        String tag = portfolioStock.getMarketTag();
        if (TextUtils.isEmpty(tag)) {
            viewHolder.typeIcon.setVisibility(View.GONE);
        } else {
            // The prefixes ZHUS and ZHHK choose the US and HK icons, and any other tag hides the
            // icon.
            if (tag.startsWith("ZHUS")) {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.typeIcon.setImageResource(R.drawable.tag_us);
            } else if (tag.startsWith("ZHHK")) {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.typeIcon.setImageResource(R.drawable.tag_hk);
            } else {
                viewHolder.typeIcon.setVisibility(View.GONE);
            }
        }

        // The cube icon is set only in this path; in mode 1 it keeps whatever visibility the
        // layout or the recycled row had.
        if (SymbolUtil.isCubeSymbol(portfolioStock.getCode())) {
            viewHolder.cubeTypeIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cubeTypeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void add(int newPosition, @NonNull PortfolioStock item) {
        // Inserts at newPosition, shifting later items down, and then redraws.
        stocks.add(newPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int originalPosition, int newPosition) {
        // Swaps in place: set returns the old item at originalPosition, which is then put at
        // newPosition. For example, [A,B,C] with positions 0 and 2 becomes [C,B,A].
        PortfolioStock item =  stocks.set(originalPosition, stocks.get(newPosition));
        notifyDataSetChanged();
        stocks.set(newPosition, item);
    }

    /**
     * Removes without notifying, so the caller must redraw. Returns null for a null list or a
     * position past the end.
     */
    public PortfolioStock removeItem(int position) {
        if (stocks != null && stocks.size() > position) {
            return stocks.remove(position);
        }
        return null;
    }

    /**
     * onTopClicked receives the row's position, and onSelectionChanged fires after the map has
     * been updated.
     */
    public interface EditActionListener {
        void onSelectionChanged();
        void onTopClicked(int index);
    }

    /**
     * Holds the row's subviews, which are looked up once per new row and reused through the tag.
     */
    private class ViewHolder {
        View container;
        CheckBox checkBox;
        TextView nameText;
        TextView codeText;
        ImageButton topButton;
        ImageView typeIcon;
        ImageView cubeTypeIcon;
    }
}
