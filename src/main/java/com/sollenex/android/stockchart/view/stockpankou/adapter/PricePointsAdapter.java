/*
 * Adapter that lists price levels, each row showing the price, the total traded volume and a
 * three-segment bar splitting that total into buy, flat and sell shares. The bar width uses two
 * passes. Rows are first drawn at the layout's default width. Once row 0 is bound while barWidth
 * is 0, measureBar waits for the bar to get a real width, stores that width and row 0's total as
 * the reference, and refreshes the list so every row scales against them. setEntries clears both
 * values, so each new list is measured again.
 */
package com.sollenex.android.stockchart.view.stockpankou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.view.StateLineView;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.PricePointsModel;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

//成交分布
public class PricePointsAdapter extends BaseAdapter {
    private List<PricePointsModel.EntryData> entries;
    private Context context;
    private ChartStock stock;
    /**
     * 0 means not yet measured; while it is 0, rows use the holder's default width instead of
     * scaling.
     */
    private int barWidth = 0;
    /**
     * Reference total for scaling, taken from row 0's total when the bar is measured.
     */
    private double maxTotal = 0.0;
    /**
     * Lower bound for a scaled bar, 10 dp in pixels, so a very small volume still shows a visible
     * bar.
     */
    private int minBarWidth =0;

    public PricePointsAdapter(Context context){
        this.context = context;
        minBarWidth = com.sollenex.android.commonui.theme2.DisplayUtils.dipToPxInt(10);
    };

    public void setStock(ChartStock mStock) {
        this.stock = mStock;
    }

    /**
     * Resetting the measurement makes the next bind of row 0 measure again against the new data.
     */
    public void setEntries(List<PricePointsModel.EntryData> entries) {
        barWidth = 0;
        maxTotal = 0;
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (stock == null || entries == null) return 0;
        return entries.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PricePointsViewHolder pricePointsViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stock_price_points_item, viewGroup, false);
            pricePointsViewHolder = new PricePointsViewHolder(convertView);
            convertView.setTag(pricePointsViewHolder);
        } else {
            pricePointsViewHolder = (PricePointsViewHolder) convertView.getTag();
        }
        bindItem(pricePointsViewHolder, position, entries.get(position));
        return convertView;
    }

    public void bindItem(final PricePointsViewHolder holder, int position, PricePointsModel.EntryData entryData) {
        holder.priceView.setText(ChartUtils.formatPrice(stock.getTickSize(), entryData.getPrice()));

        // A null volume counts as 0, so a side with no data adds nothing to the total.
        double buyVolume = entryData.getBuyVolume() == null ? 0.0 : entryData.getBuyVolume();
        double sellVolume = entryData.getSellVolume() == null ? 0.0 : entryData.getSellVolume();
        double flatVolume = entryData.getFlatVolume() == null ? 0.0 : entryData.getFlatVolume();
        double total = buyVolume + sellVolume+flatVolume;
        String volumeFormatted = ChartUtils.formatAmount(stock, total);
        String unit = ChartUtils.formatUnit(stock.getType());
        holder.volumeView.setText(volumeFormatted + unit);
        List<Integer> counts = new ArrayList<>();
        // A zero total gives three zero shares instead of dividing by zero.
        if(total==0){
            counts.add(0);
            counts.add(0);
            counts.add(0);
        }else {
            // Shares are truncated to whole percent and can sum below 100, e.g. buy 1, flat 1,
            // sell 1 gives 33, 33, 33. The buy, flat, sell order matches the colour order in
            // buildColors.
            counts.add((int) (buyVolume * 100.0 / total));
            counts.add((int) (flatVolume * 100.0 / total));
            counts.add((int) (sellVolume * 100.0 / total));
        }

        if (barWidth != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.stateLine.getLayoutParams();
            // Example: barWidth 300, maxTotal 1000 and total 250 give 75 px. A total of 10 gives 3
            // px, which is raised to minBarWidth.
            int tempWidth = (int) (barWidth * total / maxTotal);
            layoutParams.width = tempWidth<minBarWidth?minBarWidth:tempWidth;
            holder.stateLine.setLayoutParams(layoutParams);
        } else {
            // Restoring the saved default matters because a recycled row may still carry a scaled
            // width from an earlier bind.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.stateLine.getLayoutParams();
            layoutParams.width = holder.defaultBarWidth;
            holder.stateLine.setLayoutParams(layoutParams);
        }
        // Height, arc width, gap and corner radius are given in dp and converted to pixels on
        // every bind, then the shares and colours are applied.
        holder.stateLine.getBuilder()
                .setHeight(DisplayUtils.dpToPx(context, 4))
                .setArcWidth(DisplayUtils.dpToPx(context, 1))
                .setGap(-DisplayUtils.dpToPx(context, 1))
                .setCornerRadius(DisplayUtils.dpToPx(context, 2))
                .setData(counts, buildColors())
                .apply();
        // the first row measures the full bar width once, then all rows are redrawn relative to it
        if (position == 0 && barWidth == 0) measureBar(holder.stateLine, total);

    }



    /**
     * Posting runs the check after the view has been laid out. While the width is still 0 it posts
     * again. Once the width is known it stores the width and the total, then notifyDataSetChanged
     * rebinds every row with scaled widths.
     */
    private void measureBar(final StateLineView lineView, final double total) {
        lineView.post(new Runnable() {
            @Override
            public void run() {
                barWidth = lineView.getWidth();
                if (barWidth == 0) {
                    measureBar(lineView, total);
                } else {
                    maxTotal = total;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a new list on each call, in the same buy, flat, sell order as the shares:
     * resolveCode(1), a fixed grey, then resolveCode(-1).
     */
    private List<Integer> buildColors() {
        PrivilegeConfig config = PrivilegeConfig.getInstance();
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(config.resolveCode(1));
        colors.add(ContextCompat.getColor(context, R.color.color_888888));
        colors.add(config.resolveCode(-1));
        return colors;
    }

    public class PricePointsViewHolder {
        private TextView priceView;
        private TextView volumeView;
        private StateLineView stateLine;
        /**
         * Width from the inflated layout params, captured before any scaling, so rows can be reset
         * to it while barWidth is 0.
         */
        private int defaultBarWidth;

        public PricePointsViewHolder(View view) {
            priceView = view.findViewById(R.id.tv_price);
            volumeView = view.findViewById(R.id.tv_volume);
            stateLine = view.findViewById(R.id.state_line);
            defaultBarWidth = stateLine.getLayoutParams().width;
            // setTypeface runs before the applyToPaint calls, which take no typeface argument, so
            // the price and volume paints both get the medium typeface.
            TypefaceUtil.setTypeface(FontManager.getMediumTypeface(view.getContext()));
            TypefaceUtil.applyToPaint(priceView.getPaint());
            TypefaceUtil.applyToPaint(volumeView.getPaint());
        }
    }
}
