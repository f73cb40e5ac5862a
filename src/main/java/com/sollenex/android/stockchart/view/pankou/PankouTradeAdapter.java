/*
 * Shows an order-book column as a list in which each entry is either a divider (type 0) or a row
 * with a name, price and volume. Every notifyDataSetChanged, including the ones from setItems,
 * setCompact and setShowAll, rebuilds displayedItems from allItems. With showAll it uses the whole
 * list; otherwise it keeps only dividers and the rows named 卖1, 买1, 借出1 and 借入1. Divider rows feed
 * a StateLineView with sold and bought volume totals summed over every item, plus two values from
 * PrivilegeConfig. Text rows read price and lot settings from the stock, so setStock must be
 * called before they bind.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.view.StateLineView;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class PankouTradeAdapter extends BaseAdapter {

    private static class LineViewHolder {

        private StateLineView lineView;

        public LineViewHolder(StateLineView lineView) {
            this.lineView = lineView;
        }
    }

    private static class WudangViewHolder {

        private TextView nameView;
        private TextView priceView;
        private TextView volumeView;

        public WudangViewHolder(View root) {
            nameView = (TextView) root.findViewById(R.id.name);
            priceView = (TextView) root.findViewById(R.id.price);
            volumeView = (TextView) root.findViewById(R.id.volume);

            TypefaceUtil.applyToTextView(nameView);
            TypefaceUtil.applyToTextView(priceView);
            TypefaceUtil.applyToTextView(volumeView);
        }

    }

    private Context context;

    /**
     * Rows currently shown. When showAll is true this is the same list instance as allItems, not a
     * copy.
     */
    private List<StockTradePankou.VerticalPankouItem> displayedItems = new ArrayList<StockTradePankou.VerticalPankouItem>();
    /**
     * Every item from the last non-empty setItems call.
     */
    private List<StockTradePankou.VerticalPankouItem> allItems = new ArrayList<StockTradePankou.VerticalPankouItem>();

    private List summaryValues =  new ArrayList<>();//显示的买卖盘的图标所对应的值

    List<Integer> volumeTotals =  new ArrayList<>();//每一个盘中显示买卖的委托量汇总值

    private boolean compact = false;
    private ChartColorUtil colorUtil;

    private boolean showAll = true;

    private boolean pendingReset = false;

    /**
     * Pixel sizes converted once from dp in the constructor: 2, 3, 4, 13 and 15 dp, in declaration
     * order.
     */
    private int smallPadding;
    private int horizontalPadding;
    private int dividerSpacing;
    private int compactRowHeight;
    private int rowHeight;
    private ChartStock chartStock;

    public PankouTradeAdapter(Context context, ChartColorUtil colorUtil) {
        this.context = context;
        this.colorUtil = colorUtil;

        smallPadding = (int) ChartUtils.dipToPx(context, 2);
        horizontalPadding = (int) ChartUtils.dipToPx(context, 3);
        dividerSpacing = (int) ChartUtils.dipToPx(context, 4);
        compactRowHeight = (int) ChartUtils.dipToPx(context, 13);
        rowHeight = (int) ChartUtils.dipToPx(context, 15);
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored, so the previous book stays on screen.
     */
    public void setItems(List<StockTradePankou.VerticalPankouItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        pendingReset = false;

        allItems.clear();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // 非full模式需要先过滤
        if (showAll) {
            // Aliasing is enough because setItems edits allItems in place and then notifies.
            displayedItems = allItems;
        } else {
            List<StockTradePankou.VerticalPankouItem> tempList = new ArrayList<StockTradePankou.VerticalPankouItem>();

            if (null != allItems) {
                for (StockTradePankou.VerticalPankouItem item : allItems) {
                    // Dividers are kept so the volume bar still shows in the reduced view.
                    if (item.type == 0 || "卖1".equals(item.name) || "买1".equals(item.name) ||
                            "借出1".equals(item.name) || "借入1".equals(item.name)) {
                        tempList.add(item);
                    }
                }
            }

            displayedItems = tempList;
        }


        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 for dividers and 1 for text rows, so
        // each kind is recycled only into its own kind.
        return 2;
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        StockTradePankou.VerticalPankouItem item = displayedItems.get(position);

        // 分隔线处理
        if (item.type == 0) {
            return 0;
        }

        // 买卖文本
        return 1;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            // 分隔线数据
            case 0: {
                LineViewHolder holder = null;
                if (convertView == null) {
                    // A divider row is a LinearLayout wrapping one StateLineView 4 dp high, with 2
                    // dp vertical and 3 dp horizontal margins.
                    convertView = new LinearLayout(context);
                    StateLineView lineView =new StateLineView(context);
                    ((LinearLayout) convertView).addView(lineView);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 4));
                    params.topMargin = params.bottomMargin = smallPadding;
                    params.rightMargin = params.leftMargin = horizontalPadding;
                    lineView.setLayoutParams(params);
                    holder = new LineViewHolder(lineView);

                    convertView.setTag(holder);
                } else {
                    holder = (LineViewHolder) convertView.getTag();
                }

                // Reconfigured on every bind so recycled dividers pick up the latest totals; the
                // gap is the corner radius negated.
                holder.lineView.getBuilder().setHeight(dividerSpacing)
                        .setCornerRadius(smallPadding).setGap(-smallPadding)
                        .setArcWidth(dividerSpacing)
                        .setData(computeVolumeTotals(),
                                getSummaryValues()).apply();
            }
            break;

            // 买卖文本
            case 1: {
                WudangViewHolder holder = null;

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_pankou_wudang, parent, false);
                    holder = new WudangViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (WudangViewHolder) convertView.getTag();
                }

                StockTradePankou.VerticalPankouItem item = displayedItems.get(position);

                holder.nameView.setText(item.name);

                // A missing price shows "--" in the colour for a zero change.
                if (item.price == null) {
                    holder.priceView.setText("--");
                    holder.priceView.setTextColor(colorUtil.colorForValue(0.0));
                } else {
                    double priceValue = item.price;
                    holder.priceView.setText(ChartUtils.formatPrice(chartStock.getTickSize(), priceValue));
                    double gap;
                    // A zero price is coloured as no change instead of as a drop of the whole last
                    // close. For example, last close 10.00 and price 10.05 give a gap of +0.05,
                    // while price 0 gives 0.
                    if (priceValue != 0) {
                        gap = priceValue - chartStock.getLastClose();
                    } else {
                        gap = 0;
                    }
                    holder.priceView.setTextColor(colorUtil.colorForValue(gap));
                }

                if (item.volume == null) {
                    holder.volumeView.setText("--");
                } else {
                    // Volume is held as a double so the lot division below is not integer
                    // division.
                    double volume = item.volume.longValue();
                    if((ChartUtils.isFuturesType(chartStock.getType())||ChartUtils.isOptionType(chartStock.getType()))&& chartStock.getLotSize()!=0){
                        // Futures and options show volume in lots, e.g. 2500 with a lot size of
                        // 100 gives 25; a lot size of 0 skips the division.
                        volume = Math.round(volume/chartStock.getLotSize());
                    }
                    holder.volumeView.setText(ChartUtils.formatVolume(volume));
                }

                // 强制重新设置一下compact状态
                if (compact) {
                    if (convertView.getPaddingTop() != 0) {
                        convertView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                    }

                    if (holder.priceView.getHeight() != compactRowHeight) {
                        holder.priceView.setHeight(compactRowHeight);
                        holder.volumeView.setHeight(compactRowHeight);
                    }
                } else {
                    if (convertView.getPaddingTop() != smallPadding) {
                        convertView.setPadding(horizontalPadding, smallPadding, horizontalPadding, smallPadding);
                    }

                    if (holder.priceView.getHeight() != rowHeight) {
                        holder.priceView.setHeight(rowHeight);
                        holder.volumeView.setHeight(rowHeight);
                    }
                }
            }
            break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * 计算卖1~卖5和买1~买5 的图标的取值
     */
    private List<Integer> getSummaryValues(){
        // Refills the shared summaryValues list in place with two entries: the resolved code for
        // -1 first, then for 1.
        PrivilegeConfig config = PrivilegeConfig.getInstance();

        summaryValues.clear();
        summaryValues.add(config.resolveCode(-1));
        summaryValues.add(config.resolveCode(1));

        return summaryValues;
    }

    /**
     * 计算买卖盘图表上的计量系数
     */
    private List<Integer> computeVolumeTotals() {
        volumeTotals.clear();
        // Either choice holds every item, since with showAll displayedItems is allItems itself.
        // The totals therefore include levels hidden by the filter.
        List<StockTradePankou.VerticalPankouItem> itemList = showAll?displayedItems:allItems;

        if(null != itemList) {
            Long boughtVolume = 0L;
            StockTradePankou.VerticalPankouItem itemBought;
            Long soldVolume = 0L;

            for (int i = 0; i < itemList.size(); ++i) {
                itemBought = itemList.get(i);

                // Dividers, null items and items without a volume add nothing. Type 1 sums into
                // boughtVolume and type 2 into soldVolume, and any other type is ignored.
                if (null == itemBought || itemBought.type == 0) {
                    continue;
                }

                if (null == itemBought.volume) {
                    continue;
                }

                if (itemBought.type == 1) {
                    boughtVolume += itemBought.volume;
                } else if (itemBought.type == 2) {
                    soldVolume += itemBought.volume;
                }
            }


            // 同比例缩小到int范围内
            Integer max = Integer.MAX_VALUE;
            // Divides both totals by 10 together until each fits in an int, keeping their ratio
            // roughly intact. For example, 5,000,000,000 and 1,000,000,000 become 500,000,000 and
            // 100,000,000.
            while (boughtVolume > max || soldVolume > max) {
                boughtVolume /= 10;
                soldVolume /= 10;
            }

            // With no volume on either side both entries become 1, an even split instead of two
            // zeros.
            if (0 == boughtVolume && 0 == soldVolume) {
                volumeTotals.add(1);
                volumeTotals.add(1);
                return volumeTotals;
            }

            // Sold total goes first, then bought; the returned list is the reused volumeTotals
            // field, cleared on every call.
            volumeTotals.add(Integer.valueOf(String.valueOf(soldVolume)));
            volumeTotals.add(Integer.valueOf(String.valueOf(boughtVolume)));
            return volumeTotals;
        }else{
            volumeTotals.add(1);
            volumeTotals.add(1);
            return volumeTotals;
        }
    }

    public void setStock(ChartStock stock) {
        this.chartStock = stock;
    }

}
