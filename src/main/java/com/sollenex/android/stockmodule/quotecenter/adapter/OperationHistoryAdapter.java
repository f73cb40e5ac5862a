/*
 * Backs a list of operation-history rows, each showing a stock name, an optional status label, the
 * symbol, a date, a signed percent and an amount. Tapping the first column of a row opens a detail
 * screen. The caller supplies the list through setHistories and the highlighted row through
 * setSelectedPosition; neither call notifies the list, so a refresh is needed before changes show.
 * A first-column click caches up to the first 200 entries as Stock objects in StockCache, then
 * starts LongHuListDetailActivity for the clicked stock. Each bound row is scrolled horizontally
 * to scrollOffset.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.OperationHistory;
import com.sollenex.android.stockmodule.quotecenter.activity.LongHuListDetailActivity;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockQuoteManager;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationHistoryAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<OperationHistory> histories;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;
    private int scrollOffset;
    private LayoutInflater inflater;
    /**
     * Scratch lists shared by every row's click handler, cleared and refilled on each first-column
     * click.
     */
    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    public OperationHistoryAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return histories == null || histories.size() == 0 ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list.
        return histories != null && histories.size() > 0 ? histories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, or 0 when position is outside the list.
        if (histories != null && histories.size() > position) {
            return position >= 0 && position < histories.size() ?
                histories.get(position).hashCode() : position;
        }
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled. The holder is stored as the tag so that
        // recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.operation_history_detail_item, parent, false);
            RowHolder holder = new RowHolder(convertView);
            holder.firstColumnLayout = (LinearLayout) convertView.findViewById(R.id.item1_ll);
            holder.scrollArea = (LinearLayout) convertView.findViewById(R.id.scroll_area);
            holder.stockNameView = (TextView) convertView.findViewById(R.id.stockName);
            holder.statusView = convertView.findViewById(R.id.date_text_view_status);
            holder.stockCodeView = (TextView) convertView.findViewById(R.id.stockCode);
            holder.currentView = (TextView) convertView.findViewById(R.id.current_tv);
            holder.percentageView = (TextView) convertView.findViewById(R.id.percentage_tv);
            holder.changeView = (TextView) convertView.findViewById(R.id.change_tv);
            holder.currentLayout = convertView.findViewById(R.id.current_ll);
            holder.percentageLayout = convertView.findViewById(R.id.percentage_ll);
            holder.changeLayout = convertView.findViewById(R.id.change_ll);
            convertView.setTag(holder);
        }
        final RowHolder holder = (RowHolder) convertView.getTag();
        // position must be inside histories, since get is called without a bounds check.
        final OperationHistory history = histories.get(position);

        holder.stockNameView.setText(history.getName());
        // The null check comes first so a missing tag is never unboxed; only a tag of exactly 1
        // shows the status label.
        if(history.getCode_tag()!=null&&history.getCode_tag()==1){
            holder.statusView.setVisibility(View.VISIBLE);
        }else{
            holder.statusView.setVisibility(View.GONE);
        }
        holder.stockCodeView.setText(history.getSymbol());
        // getDate feeds java.util.Date, so it is read as epoch milliseconds and shown as a
        // two-digit year, month and day. The cell shows "--" when the date is absent.
        holder.currentView.setText(history!=null&&history.getDate()!=null?
            DateUtil.format(new Date(history.getDate()), "yy-MM-dd"): "--");
        String percentage = "--";

        // A null percent keeps "--" with the color for 0. Otherwise the value is formatted with
        // two decimals and colored by its own sign.
        if(history.getPercent() == null) {
            holder.percentageView.setTextColor(PrivilegeConfig.getInstance().resolveCode(0));
        } else{
            double era = history.getPercent().doubleValue();
            percentage = TextFormatter.formatSignedPercent(era, 2);
            holder.percentageView.setTextColor(PrivilegeConfig.getInstance().resolveCode(history.getPercent()));
        }

        holder.percentageView.setText(percentage);
        // Amount text and color both come from getAmt, so the color follows the amount's sign.
        holder.changeView.setText(TextFormatter.formatLargeNumber(history.getAmt()));
        holder.changeView.setTextColor(PrivilegeConfig.getInstance().resolveCode(history.getAmt()));

        holder.firstColumnLayout.setBackgroundColor(
            ResourceUtil.getThemeColor(R.attr.attr_cell_background_color, activity));
        // A new listener replaces the previous one on each bind and captures this row's history
        // and holder.
        DebouncedClickListener clicked=new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                symbols.clear();
                names.clear();
                // Only the first 200 entries are cached: with 250 rows, 200 Stock objects are
                // stored, and with 150 rows all 150 are.
                if(histories.size()>200){
                    List<OperationHistory> operations=histories.subList(0, 200);
                    for(int i=0;i<operations.size();i++){
                        symbols.add(operations.get(i).getSymbol());
                        names.add(operations.get(i).getName());
                    }
                }else {
                    for(int i=0;i<histories.size();i++){
                        symbols.add(histories.get(i).getSymbol());
                        names.add(histories.get(i).getName());
                    }
                }

                ArrayList<Stock> stocks = new ArrayList<>();
                for(int j=0;j<symbols.size();j++){
                    Stock stock =new Stock();
                    stock.setSymbol(symbols.get(j));
                    stocks.add(stock);
                }
                // names and symbols were filled in pairs, so index i in names matches the Stock
                // built from symbols at index i.
                for(int i=0;i<names.size();i++){
                    stocks.get(i).setName(names.get(i));
                }
                // The cache is filled before the activity starts. The clicked stock is passed
                // separately as "extra_stock".
                com.sollenex.stock.cache.StockCache.getInstance().setStocks(stocks);

                Intent intent = new Intent(holder.itemView.getContext(), LongHuListDetailActivity.class);
                intent.putExtra("extra_stock", new Stock(history.getName(), history.getSymbol()));
                holder.itemView.getContext().startActivity(intent);
            }
        };
        holder.firstColumnLayout.setOnClickListener(clicked);
        //当前选中的行高亮显示
        if (selectedPosition == position) {
            // The selected row gets one of two fixed colors, chosen by AppRouter.isAppReady().
            // Other rows reset to the theme cell color, which clears a highlight left on a
            // recycled view.
            if (AppRouter.isAppReady()) {
                holder.scrollArea.setBackgroundColor(Color.parseColor("#1C222E"));
            } else {
                holder.scrollArea.setBackgroundColor(Color.parseColor("#F6F7FA"));
            }
        } else {
            holder.scrollArea.setBackgroundColor(
                ResourceUtil.getThemeColor(R.attr.attr_cell_background_color, activity));
        }

        // Depends on the row layout order: the root's second child holds the horizontally
        // scrolling view as its own second child. Reordering that layout breaks this cast and
        // lookup.
        ViewGroup viewGroup = (ViewGroup) convertView;
        ViewGroup temp = (ViewGroup) viewGroup.getChildAt(1);
        View child = temp.getChildAt(1);
        // A recycled row keeps the scroll position of the row it last showed. It is moved only
        // when its offset differs from scrollOffset.
        if (child.getScrollX() != scrollOffset) {
            child.scrollTo(scrollOffset, 0);
        }
        return convertView;
    }

    public void setHistories(ArrayList<OperationHistory> histories) {
        this.histories = histories;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    private class RowHolder {

        LinearLayout firstColumnLayout;
        LinearLayout scrollArea;
        TextView stockNameView;
        TextView statusView;
        TextView stockCodeView;
        TextView currentView;
        TextView percentageView;
        TextView changeView;
        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        /**
         * Supplies the Context used to start the detail activity on click.
         */
        private View itemView;

        public RowHolder(View view) {
            itemView = view;
        }
    }
}
