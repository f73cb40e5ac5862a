/*
 * Shows a list of industries in a RecyclerView, each row giving the industry's change, its leading
 * stock's name, and that stock's price and change, with change values colored through
 * PrivilegeConfig. setIndustries copies new data into the adapter's own list and rebinds every
 * row, while setBoardInfo stores board labels and a source that are only read when a row is
 * tapped. A tap either opens the rank table screen for that industry or opens stock detail over
 * every listed industry and reports a tracking event, depending on AppRouter.isRankTableMode().
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.IndustryInStock;
import com.sollenex.android.stockmodule.quotecenter.activity.StockRankMoreTableActivity;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndustryRankAdapter extends RecyclerView.Adapter<IndustryRankAdapter.IndustryViewHolder> {
    /**
     * Filled by copying in setIndustries, so later changes to the caller's list don't reach the
     * adapter until the next setIndustries call.
     */
    private List<IndustryInStock> industries = new ArrayList<>();

    private String boardType;
    private String boardTypeCode;
    private String source;

    /**
     * These values are read only inside the click handler, so they apply to the next tap without a
     * rebind; if never set, the tracking properties and the index-code lookup receive null.
     */
    public void setBoardInfo(String boardType, String boardTypeCode, String from) {
        this.boardType = boardType;
        this.boardTypeCode = boardTypeCode;
        this.source = from;
    }

    /**
     * Clearing before adding replaces the list rather than appending to it, and a full change is
     * notified because rows may have been added, removed or reordered.
     */
    public void setIndustries(ArrayList<IndustryInStock> industries) {
        this.industries.clear();
        this.industries.addAll(industries);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public IndustryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_rank_hot_industry_item,parent,false);
        return new IndustryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndustryViewHolder holder, int position) {
        // Binds only when the position falls inside the current list; otherwise the holder keeps
        // whatever it last showed.
        if(this.industries != null && position < industries.size()) {
            holder.bind(this.industries, position);
        }
    }

    @Override
    public int getItemCount() {
        if(this.industries == null){
            return 0;
        }else{
            return this.industries.size();
        }
    }

    class IndustryViewHolder extends RecyclerView.ViewHolder{
        TextView industryNameView;
        TextView profitView;
        TextView topStockNameView;
        TextView topStockChangeView;


        public IndustryViewHolder(View itemView) {
            super(itemView);
            this.industryNameView = itemView.findViewById(R.id.industry_name);
            this.profitView = itemView.findViewById(R.id.industry_profit);
            this.topStockNameView = itemView.findViewById(R.id.top_stock_name);
            this.topStockChangeView = itemView.findViewById(R.id.top_stock_current_change);
        }

        public void bind(List<IndustryInStock> industries, final int position){
            final IndustryInStock industry = industries.get(position);
            this.industryNameView.setText(industry.getName());

            // Two decimals plus a percent sign, with '+' prefixed only for positive values because
            // negatives already carry '-': 1.234 gives "+1.23%", -0.5 gives "-0.50%", 0 gives
            // "0.00%".
            String percentStr = String.format(Locale.CHINA, "%.2f%%", industry.getPercent());
            if(industry.getPercent() > 0){
                percentStr = "+" + percentStr;
            }

            this.profitView.setText(percentStr);
            this.topStockNameView.setText(industry.getTopStockName());

            percentStr = String.format(Locale.CHINA, "%.2f%%", industry.getTopStockPercent());
            if(industry.getTopStockPercent() > 0){
                percentStr = "+" + percentStr;
            }

            // Joins price and signed change with a space, e.g. current 12.5 with change 3.456
            // gives "12.50 +3.46%".
            String topStockChangeStr = String.format(Locale.CHINA, "%.2f %s", industry.getTopStockCurrent(), percentStr);
            this.topStockChangeView.setText(topStockChangeStr);

            // Each view is colored from its own change value, so the industry change and the
            // leading stock change can differ in color.
            this.profitView.setTextColor(PrivilegeConfig.getInstance().resolveCode(industry.getPercent()));
            this.topStockChangeView.setTextColor(PrivilegeConfig.getInstance().resolveCode(industry.getTopStockPercent()));

            // Built from every industry in display order, so the bound position indexes the tapped
            // industry when the detail list opens; it is rebuilt on each bind and captured by this
            // row's listener.
            final ArrayList<Stock> stocks = new ArrayList<>();
            for (IndustryInStock stock : industries) {
                stocks.add(new Stock(stock.getName(), stock.getCode()));
            }

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // In table mode the tap opens the rank table for this industry's code, name
                    // and class instead of the detail list, and no tracking event is sent.
                    if (AppRouter.isRankTableMode()) {
                        if (v != null && v.getContext() != null) {
                            StockRankMoreTableActivity.start(v.getContext(), industry.getCode(), industry.getName(), industry.getIndClass());
                        }
                    } else {
                        StockDetailNavigator
                                .openStockDetailList(v.getContext(), stocks, position,
                                        "extra_come_from_type", StockCodeMapper.getIndexCode(source), null);

                        // The event carries the board type and code from setBoardInfo, the
                        // industry name and the zero-based row position as a string.
                        TrackEvent event = new TrackEvent(2800, 32);
                        event.addProperty("board_type", boardType);
                        event.addProperty("board_name", industry.getName());
                        event.addProperty("number", String.valueOf(position));
                        event.addProperty("type",boardTypeCode);
                        EventFacade.report(event);
                    }
                }
            });
        }

    }
}
