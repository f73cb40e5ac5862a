/*
 * Lists the stocks of one industry, one row each, with rank, name, the metric chosen by
 * indicatorKey and a bar whose width follows the stock's comparison ratio. Rows arrive through
 * addItems, and IndustryComparison supplies the metric value and the rank and value text. getView
 * reuses row views through a holder kept in the tag. On every bind it resets the text colours, the
 * bar colour and the click handler, since a reused view would otherwise keep the previous row's
 * state. Tapping a row that has a symbol opens that stock's detail page through
 * StockDetailNavigator.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.IndustryComparisonStock;
import com.sollenex.android.stockmodule.util.IndustryComparison;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class IndustryComparisonAdapter extends BaseAdapter {

    private Context context = null;
    private String indicatorKey;
    private List<IndustryComparisonStock> items = new ArrayList<>();
    private int ratioViewWidth;
    private final String pageType;

    public IndustryComparisonAdapter(Context context, String indicatorKey, String pageType) {
        this.context = context;
        this.indicatorKey = indicatorKey;
        // Bar width in pixels for a comparison ratio of 1; getView scales it by each stock's
        // ratio.
        ratioViewWidth = DisplayUtils.getDimenPixelSize(context, R.dimen.industry_comparison_ratio_view_width);
        this.pageType = pageType;
    }

    public void addItems(List<IndustryComparisonStock> newItems) {
        if (newItems == null) {
            return;
        }

        // Rows are appended and this class never removes them; a null list is ignored.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryComparisonAdapter.IndustryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.stock_list_item_industry_comparison, parent, false);
            holder = new IndustryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IndustryViewHolder) convertView.getTag();
        }

        IndustryComparisonStock item = (IndustryComparisonStock) getItem(position);
        holder.rankView.setText(IndustryComparison.formatRank(item.getComparisonRank()));
        holder.nameView.setText(item.getName());
        Double metricValue = IndustryComparison.getMetricValue(indicatorKey, item);
        holder.valueView.setText(IndustryComparison.formatMetricValue(indicatorKey, metricValue));

        ViewGroup.LayoutParams layoutParams = holder.ratioView.getLayoutParams();
        // The product is truncated, so a small ratio can round to 0. For example, a 300px width
        // and a ratio of 0.002 give 0.6, which casts to 0. If the metric is non-zero the bar is
        // forced to 1px so it stays visible, while a null or zero metric keeps 0.
        int width = (int) (ratioViewWidth * item.getComparisonRatio());
       // 避免 值不为0 却无染色
        if((metricValue != null && metricValue != 0) && width <= 1)
            layoutParams.width = 1;
       else
           layoutParams.width = width;
        holder.ratioView.setLayoutParams(layoutParams);
        // 默认的颜色值
        holder.rankView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
        // Text colours are reset on every bind, so a recycled row last shown as the page's own
        // stock does not keep the orange highlight.
        holder.nameView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
        holder.valueView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.getTheme()));

        // The own-stock highlight applies only on the "type_new_industry_compare" page; elsewhere
        // the own stock's bar is coloured like any other row.
        if (item.isSelf() && TextUtils.equals(pageType, "type_new_industry_compare")) {
            // 自己的条柱颜色不一样
            // 仅供新行业对比使用
            if(pageType != null && !TextUtils.isEmpty(pageType) && TextUtils.equals(pageType, "type_new_industry_compare")) {
                holder.ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.colorFF6D00));
                holder.rankView.setTextColor(ResourceUtil.getColor(R.color.colorFF6D00));
                holder.nameView.setTextColor(ResourceUtil.getColor(R.color.colorFF6D00));
                holder.valueView.setTextColor(ResourceUtil.getColor(R.color.colorFF6D00));
            }
        } else {
            // Bars are grey for a zero or negative metric and blue for a positive or null one.
            if ((metricValue != null && metricValue <= 0)) {
                holder.ratioView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
            } else {
                holder.ratioView.setBackgroundColor(DrawableUtil.getColor(context, R.color.primary_blue));
            }
        }

        // The click handler is set or cleared on every bind, so a recycled row never opens the
        // previous stock; rows without a symbol get no handler.
        if (convertView != null && !TextUtils.isEmpty(item.getSymbol())) {
           convertView.setOnClickListener(new DebouncedClickListener(){
               @Override
               public void onSingleClick(View v) {
                   Stock stock = new Stock(item.getSymbol());
                   StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type", StockCodeMapper.getSortCode(4), null);
               }
           });
        } else if (convertView != null) {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    private static class IndustryViewHolder {
        TextView rankView;
        TextView nameView;
        View ratioView;
        TextView valueView;

        public IndustryViewHolder(View itemView) {
            rankView = itemView.findViewById(R.id.rank);
            nameView = itemView.findViewById(R.id.stock_name);
            ratioView = itemView.findViewById(R.id.ratio_view);
            valueView = itemView.findViewById(R.id.value);

        }
    }
}
