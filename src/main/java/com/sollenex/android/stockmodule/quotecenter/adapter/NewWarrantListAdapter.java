/*
 * Binds a list of warrant quotes to rows of one layout for a list view. Each row has a name, a
 * code and seventeen value columns, and a nested view in each row scrolls horizontally. The caller
 * hands over the list with setData and reports the shared horizontal scroll offset with
 * onHorizontalScroll. getView fills each new or recycled row from its WarrantInfo and colours the
 * price fields with PrivilegeConfig.resolveCode of the change. It then scrolls the row's nested
 * view to the stored offset, so rows bound later line up with the others.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import com.sollenex.android.stockmodule.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.model.WarrantInfo;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

/**
 * 窝轮列表 adapter
 */

public class NewWarrantListAdapter extends BaseAdapter {

    /**
     * Inflates the row layout in getView; it is built once from the constructor's context.
     */
    private LayoutInflater inflater;
    /**
     * Used only to read the screen width when sizing the value columns.
     */
    private Context context;
    /**
     * Shared with the caller through setData, and read directly by getCount and getView; setData
     * does not notify observers, so the list redraws only when the caller triggers it.
     */
    private ArrayList<WarrantInfo> warrants;
    /**
     * Horizontal scroll position in pixels that getView applies to every row it binds; starts at
     * 0.
     */
    private int scrollOffset;

    public NewWarrantListAdapter(Context c) {
        this.inflater = LayoutInflater.from(c);
        this.context = c;
    }

    /** The rows to show; the list is kept, not copied. */
    public void setData(ArrayList<WarrantInfo> warrants) {
        // Null is allowed here: getCount then reports no rows.
        this.warrants = warrants;
    }

    /** The list's horizontal offset, which rows bound later scroll to. */
    public void onHorizontalScroll(int scrollOffset) {
        // Only stores the value; rows already on screen keep their position until getView binds
        // them again.
        this.scrollOffset = scrollOffset;
    }


    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView is not asked for a row in
        // either case.
        if (warrants == null || warrants.size() == 0) {
            return 0;
        }
        return warrants.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // ArrayList.get.
        if (warrants == null || !(warrants.size() > 0)) {
            return null;
        }
        return warrants.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Any position at or past the end, and any position while the list is null, gets id 0.
        if (warrants == null || !(warrants.size() > i)) {
            return 0;
        } else {
            // Only a negative position reaches the inner else, and its id is the position itself,
            // e.g. -1 returns -1.
            if (i >= 0 && i < warrants.size()) {
                // In range, the id is the element's hashCode, so the id follows the object rather
                // than its position.
                return warrants.get(i).hashCode();
            } else {
                return i;
            }
        }

    }

    @Override
    public int getViewTypeCount() {
        // Every row uses new_warrrant_list_item, so any convertView can be reused with its cached
        // holder.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view that the ids from getItemId, which are the element hash codes,
        // identify the same item across data changes.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WarrantViewHolder holder = null;

        // A new row is inflated without being attached to parent. Its views are looked up once and
        // cached in a WarrantViewHolder that is stored as the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_warrrant_list_item, parent, false);
            holder = new WarrantViewHolder();
            holder.stockName = convertView
                    .findViewById(R.id.stockName);
            holder.stockCode = convertView
                    .findViewById(R.id.stockCode);
            holder.currentText = convertView
                    .findViewById(R.id.current_tv);
            holder.percentageText = convertView
                    .findViewById(R.id.percentage_tv);
            holder.changeText = convertView
                    .findViewById(R.id.change_tv);
            holder.yearPercentText = convertView
                    .findViewById(R.id.year_percent_tv);
            holder.amountText = convertView
                    .findViewById(R.id.amount_tv);
            holder.turnoverRateText = convertView
                    .findViewById(R.id.turnover_rate_tv);
            holder.amplitudeText = convertView
                    .findViewById(R.id.amplitude_tv);
            holder.item9Text = convertView.findViewById(R.id.item9);
            holder.item10Text = convertView.findViewById(R.id.item10);
            holder.item11Text = convertView.findViewById(R.id.item11);
            holder.item12Text = convertView.findViewById(R.id.item12);
            holder.item13Text = convertView.findViewById(R.id.item13);
            holder.item14Text = convertView.findViewById(R.id.item14);
            holder.item15Text = convertView.findViewById(R.id.item15);
            holder.item16Text = convertView.findViewById(R.id.item16);
            holder.item17Text = convertView.findViewById(R.id.item17);
            holder.item18Text = convertView.findViewById(R.id.item18);

            holder.currentLayout = convertView
                    .findViewById(R.id.current_ll);
            holder.percentageLayout = convertView
                    .findViewById(R.id.percentage_ll);
            holder.changeLayout = convertView
                    .findViewById(R.id.change_ll);
            holder.yearPercentLayout = convertView
                    .findViewById(R.id.year_percent_ll);
            holder.amountLayout = convertView
                    .findViewById(R.id.amount_ll);
            holder.turnoverRateLayout = convertView
                    .findViewById(R.id.turnover_rate_ll);
            holder.amplitudeLayout = convertView
                    .findViewById(R.id.amplitude_ll);
            holder.item9Layout = (LinearLayout) convertView.findViewById(R.id.item9_ll);
            holder.item10Layout = (LinearLayout) convertView.findViewById(R.id.item10_ll);
            holder.item11Layout = (LinearLayout) convertView.findViewById(R.id.item11_ll);
            holder.item12Layout = (LinearLayout) convertView.findViewById(R.id.item12_ll);
            holder.item13Layout = (LinearLayout) convertView.findViewById(R.id.item13_ll);
            holder.item14Layout = (LinearLayout) convertView.findViewById(R.id.item14_ll);
            holder.item15Layout = (LinearLayout) convertView.findViewById(R.id.item15_ll);
            holder.item16Layout = (LinearLayout) convertView.findViewById(R.id.item16_ll);
            holder.item17Layout = (LinearLayout) convertView.findViewById(R.id.item17_ll);
            holder.item18Layout = (LinearLayout) convertView.findViewById(R.id.item18_ll);

            convertView.setTag(holder);
        }


        // Read back from the tag on both paths, so a recycled row reuses the lookups made when it
        // was first inflated.
        holder = (WarrantViewHolder) convertView.getTag();

        // Each value column gets half of the screen width left after 150dp. For example, a 1080px
        // screen at density 3 loses 450px, leaving 630px, so each column is 315px.
        float screenWidth = DisplayUtils.getScreenWidthCompat(context) - DisplayUtils.dipToPxFloat(150);
        int width = (int) (screenWidth / 2);

        // Widths are set on every bind, not only at inflation, so recycled rows get them too; all
        // seventeen layouts share the same width.
        holder.currentLayout.getLayoutParams().width = width;
        holder.percentageLayout.getLayoutParams().width = width;
        holder.changeLayout.getLayoutParams().width = width;
        holder.yearPercentLayout.getLayoutParams().width = width;
        holder.amountLayout.getLayoutParams().width = width;
        holder.turnoverRateLayout.getLayoutParams().width = width;
        holder.amplitudeLayout.getLayoutParams().width = width;
        holder.item9Layout.getLayoutParams().width = width;
        holder.item10Layout.getLayoutParams().width = width;
        holder.item11Layout.getLayoutParams().width = width;
        holder.item12Layout.getLayoutParams().width = width;
        holder.item13Layout.getLayoutParams().width = width;
        holder.item14Layout.getLayoutParams().width = width;
        holder.item15Layout.getLayoutParams().width = width;
        holder.item16Layout.getLayoutParams().width = width;
        holder.item17Layout.getLayoutParams().width = width;
        holder.item18Layout.getLayoutParams().width = width;

        // No null or range check here; getView relies on the list view asking only for positions
        // below getCount.
        WarrantInfo warrant = warrants.get(position);

        TextView stockNameTV = holder.stockName;
        stockNameTV.setText(warrant.getName());
        TextView stockCodeTV = holder.stockCode;
        // 无实时行情权限时，延时行情在代码后标注"延时"
        if (!UserPrivilegeManager.getInstance().isRealtime()) {
            if (warrant.isDelay()) {
                stockCodeTV.setText(String.format("%s 延时", warrant.getSymbol()));
            } else {
                stockCodeTV.setText(warrant.getSymbol());
            }
        } else {
            stockCodeTV.setText(warrant.getSymbol());
        }

        // Every row gets the same tag_hk drawable to the left of the code, with 10px of padding
        // before the text.
        Drawable drawable = ResourceUtil.getDrawable(R.drawable.tag_hk);
        stockCodeTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        stockCodeTV.setCompoundDrawablePadding(10);

        TextView currentTV = holder.currentText;
        // Passed to StockUtils.formatPrice as is; the change column below uses the same value.
        double mode = 3.0;
        currentTV.setText(StockUtils.formatPrice(mode, warrant.getCurrent()));

        // Current price, percentage and change all take their colour from the change, so the three
        // always match.
        holder.currentText.setTextColor(PrivilegeConfig.getInstance().resolveCode(warrant.getChg()));

        // 涨跌幅
        double percentage = warrant.getPercent();
        holder.percentageText.setTextColor(PrivilegeConfig.getInstance().resolveCode(warrant.getChg()));
        holder.percentageText.setText(TextFormatter.formatSignedPercent(percentage, 2));

        //涨跌
        holder.changeText.setText(StockUtils.formatPrice(3.0,
                warrant.getChg()));
        holder.changeText.setTextColor(PrivilegeConfig.getInstance().resolveCode(warrant.getChg()));

        // 成交量
        holder.yearPercentText.setText(TextFormatter.formatLargeNumber(warrant.getVolume()));

        // 成交额
        holder.amountText.setText(TextFormatter.formatLargeNumber(warrant.getAmount()));

        // turnoverRateText shows the expiry date and amplitudeText the strike price, and
        // yearPercentText above shows the volume; the field names do not match what they display.
        holder.turnoverRateText.setText(DateUtil.formatDate(warrant.getExpirationDate())); // 到期日
        holder.amplitudeText.setText(StockUtils.formatDecimal(3.0,
                warrant.getStrikePrice())); // 行使价

        // The ratio columns (items 9 to 12 and item 15) use formatPercentOrDash with two decimals,
        // while the gearing, leverage and conversion columns use formatDecimal with 0.
        holder.item9Text.setText(TextFormatter.formatPercentOrDash(warrant.getOutstandingRatio(), 2)); // 街货比
        holder.item10Text.setText(TextFormatter.formatPercentOrDash(warrant.getPremiumRate(), 2)); // 溢价率
        holder.item11Text.setText(TextFormatter.formatPercentOrDash(warrant.getMoneyness(), 2)); // 价内/价外
        holder.item12Text.setText(TextFormatter.formatPercentOrDash(warrant.getImpliedVolatility(), 2)); // 引伸波幅
        holder.item13Text.setText(StockUtils.formatDecimal(0, warrant.getEffectiveGearing())); // 实际杠杆

        // 收回价
        double bearCallPrice = warrant.getCallPrice();
        holder.item14Text.setText(StockUtils.formatDecimal(3.0,
                bearCallPrice));

        // 距收回价
        double distanceCallRate = warrant.getDistanceCallRate();
        holder.item15Text.setText(TextFormatter.formatPercentOrDash(distanceCallRate, 2));

        holder.item16Text.setText(StockUtils.formatDecimal(0, warrant.getGearingRatio())); // 杠杆比
        holder.item17Text.setText(StockUtils.formatDecimal(0, warrant.getConversionRatio())); // 换股比
        // A delta of 0 shows "--"; any other value goes through String.valueOf without rounding,
        // so 0.4567 shows as 0.4567.
        holder.item18Text.setText(String.valueOf(warrant.getDelta() == 0 ? "--" : warrant
                .getDelta()));

        // 改变滚动的位置

        ViewGroup parentView = (ViewGroup) convertView;
        // The scrolling view is found by position, as the second child of the root's second child,
        // so reordering the row layout changes which view scrolls.
        View scrollView = ((ViewGroup) (parentView.getChildAt(1))).getChildAt(1);
        int currX = scrollView.getScrollX();
        // Scrolls only when the row is off the shared offset, e.g. a recycled row left at 200
        // moves back to a current offset of 0.
        if (currX != scrollOffset) {
            scrollView.scrollTo(scrollOffset, 0);
        }

        return convertView;
    }


    /**
     * Created once per inflated row and kept as that row's tag; getView fills each field with
     * findViewById.
     */
    private class WarrantViewHolder {
        // 名称 代码
        TextView stockName;
        TextView stockCode;
        // 现价 涨跌幅 涨跌
        TextView currentText;
        TextView percentageText;
        TextView changeText;
        // 成交量 成交额 到期日 行使价
        TextView yearPercentText;
        TextView amountText;
        TextView turnoverRateText;
        TextView amplitudeText;
        // 街货比 溢价率 价内/价外 引伸波幅
        TextView item9Text;
        TextView item10Text;
        TextView item11Text;
        TextView item12Text;
        // 实际杠杆 收回价 距收回价 杠杆比
        TextView item13Text;
        TextView item14Text;
        TextView item15Text;
        TextView item16Text;
        // 换股比 Delta
        TextView item17Text;
        TextView item18Text;

        /**
         * Column containers whose width getView resets on every bind; the item layouts below are
         * cast to LinearLayout when they are looked up.
         */
        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        // 成交量 成交额
        LinearLayout yearPercentLayout;
        LinearLayout amountLayout;
        // 到期日 行使价
        LinearLayout turnoverRateLayout;
        LinearLayout amplitudeLayout;

        LinearLayout item9Layout;
        LinearLayout item10Layout;
        LinearLayout item11Layout;
        LinearLayout item12Layout;
        // 实际杠杆 收回价 距收回价 杠杆比
        LinearLayout item13Layout;
        LinearLayout item14Layout;
        LinearLayout item15Layout;
        LinearLayout item16Layout;
        // 换股比 Delta
        LinearLayout item17Layout;
        LinearLayout item18Layout;
    }

}
