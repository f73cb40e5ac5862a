/*
 * Feeds put option rows into a list view using the same row layout and binding as the call list,
 * differing only in which rows are highlighted: here a row is tinted when the underlying's current
 * price is below its strike. Each row's figures come from the first entry of its nested list.
 * setData stores rows and quote silently, setQuote stores a new quote and redraws, and
 * setScrollOffset records a shared horizontal offset that getView applies to every bound row.
 * After filling the texts, getView runs updateBackground and then updateDivider, both of which do
 * nothing while the quote is null.
 */
package com.sollenex.android.stockmodule.option.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.OptionInfos;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public class OptionPutAdapter extends BaseAdapter {

    /**
     * Rows for the put list; each row's getItems() must hold at least one entry because get(0) is
     * read unchecked throughout getView.
     */
    private List<OptionInfos> items;
    private LayoutInflater inflater;
    /**
     * Underlying's quote; a null value leaves row backgrounds and divider heights as the recycled
     * views last had them.
     */
    private StockQuote quote;
    private Context context;

    private final PrivilegeConfig privilegeConfig;
    /**
     * Pixel offset every row's scrollable child is moved to during binding; 0 until set.
     */
    private int scrollOffset;

    /**
     * Both theme colors are looked up once at construction; putBgColor marks rows whose strike is
     * above the underlying's price.
     */
    private int callBgColor;
    private int putBgColor;

    public OptionPutAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        this.privilegeConfig = PrivilegeConfig.getInstance();

        callBgColor = DisplayUtils.getThemeColor(R.attr.attr_bg_option_call, context);
        putBgColor = DisplayUtils.getThemeColor(R.attr.attr_bg_option_put, context);
    }

    @Override
    public int getCount() {
        // Null and empty lists both report zero rows.
        if (null != items && items.size() != 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Null for a null or empty list; otherwise List.get, which throws on an index outside the
        // list.
        if (items != null && items.size() > 0) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // In range, the id is the row object's hashCode; a negative position is returned
        // unchanged, and a null list or too-large position yields 0.
        if (null != items && items.size() > position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position).hashCode();
            } else {
                return position;
            }
        }
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The only view type is 0, so this branch runs for all positions.
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.option_call_and_put_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.exercisePriceLl = convertView.findViewById(R.id.exercise_price_ll);
                viewHolder.currentLl = convertView.findViewById(R.id.current_ll);
                viewHolder.changeLl = convertView.findViewById(R.id.change_ll);
                viewHolder.buyOrderLl = convertView.findViewById(R.id.buy_order_ll);
                viewHolder.sellOrderLl = convertView.findViewById(R.id.sell_order_ll);
                viewHolder.amountLl = convertView.findViewById(R.id.amount_ll);
                viewHolder.openInterestLl = convertView.findViewById(R.id.open_interest_ll);
                viewHolder.insideValueLl = convertView.findViewById(R.id.inside_value_ll);
                viewHolder.premiumRateLl = convertView.findViewById(R.id.premium_rate_ll);
                viewHolder.leverRateLl = convertView.findViewById(R.id.lever_rate_ll);
                viewHolder.impliedVolatilityLl = convertView.findViewById(R.id.implied_volatility_ll);
                viewHolder.deltaLl = convertView.findViewById(R.id.delta_ll);
                viewHolder.gammaLl = convertView.findViewById(R.id.gamma_ll);
                viewHolder.vegaLl = convertView.findViewById(R.id.vega_ll);
                viewHolder.thetaLl = convertView.findViewById(R.id.theta_ll);
                viewHolder.rhoLl = convertView.findViewById(R.id.rho_ll);
                viewHolder.exercisePriceTv = convertView.findViewById(R.id.exercise_price_tv);
                viewHolder.currentTv = convertView.findViewById(R.id.current_tv);
                viewHolder.changeTv = convertView.findViewById(R.id.change_tv);
                viewHolder.buyOrderTvPrice = convertView.findViewById(R.id.buy_order_tv_price);
                viewHolder.sellOrderTvPrice = convertView.findViewById(R.id.sell_order_tv_price);
                viewHolder.buyOrderTvNumber = convertView.findViewById(R.id.buy_order_tv_number);
                viewHolder.sellOrderTvNumber = convertView.findViewById(R.id.sell_order_tv_number);
                viewHolder.amountTv = convertView.findViewById(R.id.amount_tv);
                viewHolder.openInterestTv = convertView.findViewById(R.id.open_interest_tv);
                viewHolder.insideValueTv = convertView.findViewById(R.id.inside_value_tv);
                viewHolder.premiumRateTv = convertView.findViewById(R.id.premium_rate_tv);
                viewHolder.leverRateTv = convertView.findViewById(R.id.lever_rate_tv);
                viewHolder.impliedVolatilityTv = convertView.findViewById(R.id.implied_volatility_tv);
                viewHolder.deltaTv = convertView.findViewById(R.id.delta_tv);
                viewHolder.gammaTv = convertView.findViewById(R.id.gamma_tv);
                viewHolder.vegaTv = convertView.findViewById(R.id.vega_tv);
                viewHolder.thetaTv = convertView.findViewById(R.id.theta_tv);
                viewHolder.rhoTv = convertView.findViewById(R.id.rho_tv);
                viewHolder.changeAnimBg = convertView.findViewById(R.id.change_anim_bg);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                viewHolder.scrollArea = convertView.findViewById(R.id.scroll_area);
                convertView.setTag(viewHolder);
            }
            // Taken from the tag on both paths, so a newly inflated view and a recycled one bind
            // identically.
            viewHolder = (ViewHolder) convertView.getTag();
            // String.valueOf runs first, so a strike of 50.0 reaches trimTrailingZeros as "50.0".
            viewHolder.exercisePriceTv.setText(StringFormatter.trimTrailingZeros(String.valueOf(items.get(position).getPrice())));
            //涨跌色
            int color = privilegeConfig.resolveCode(items.get(position).getItems().get(0).getPercent());
            viewHolder.currentTv.setText(StockUtils.formatNumber(0.0, items.get(position).getItems().get(0).getCurrent()));
            viewHolder.changeTv.setText(StringFormatter.formatSignedPercent(items.get(position).getItems().get(0).getPercent(), 2));
            viewHolder.currentTv.setTextColor(color);
            viewHolder.changeTv.setTextColor(color);
            viewHolder.changeTv.setMinTextSize(13);
            // "--" replaces bid and ask prices and sizes when the first nested entry is null.
            viewHolder.buyOrderTvPrice.setText((items.get(position).getItems().get(0) != null) ? StockUtils.formatNumber(0.0, items.get(position).getItems().get(0).getBp1()) : "--");
            viewHolder.sellOrderTvPrice.setText((items.get(position).getItems().get(0) != null) ? StockUtils.formatNumber(0.0, items.get(position).getItems().get(0).getSp1()) : "--");
            // Sizes are shown with an "x " prefix, so an ask count of 8 reads "x 8".
            viewHolder.buyOrderTvNumber.setText((items.get(position).getItems().get(0) != null) ? "x " + items.get(position).getItems().get(0).getBc1() : "--");
            viewHolder.sellOrderTvNumber.setText((items.get(position).getItems().get(0) != null) ? "x " + items.get(position).getItems().get(0).getSc1() : "--");
            viewHolder.amountTv.setText(String.valueOf(items.get(position).getItems().get(0).getVolume()));
            viewHolder.openInterestTv.setText(String.valueOf(items.get(position).getItems().get(0).getOpen_interest()));
            viewHolder.insideValueTv.setText(StockUtils.formatNumber(0.0, items.get(position).getItems().get(0).getIntrinsic_value()));
            viewHolder.premiumRateTv.setText(StringFormatter.formatPercent(items.get(position).getItems().get(0).getPremium_rate(), 2));
            viewHolder.leverRateTv.setText(StockUtils.formatNumber(0.0, items.get(position).getItems().get(0).getGearing_ratio()));
            viewHolder.impliedVolatilityTv.setText(StringFormatter.formatPercent(items.get(position).getItems().get(0).getImplied_volatility(), 2));
            viewHolder.deltaTv.setText(StockUtils.formatDecimal(items.get(position).getItems().get(0).getDelta(), 3));
            viewHolder.gammaTv.setText(StockUtils.formatDecimal(items.get(position).getItems().get(0).getGamma(), 3));
            viewHolder.vegaTv.setText(StockUtils.formatDecimal(items.get(position).getItems().get(0).getVega(), 3));
            viewHolder.thetaTv.setText(StockUtils.formatDecimal(items.get(position).getItems().get(0).getTheta(), 3));
            viewHolder.rhoTv.setText(StockUtils.formatDecimal(items.get(position).getItems().get(0).getRho(), 3));
            // Runs after the texts; both helpers compare strikes with quote.current, the
            // background one for the put highlight and the divider one for the price boundary.
            updateBackground(position, viewHolder);
            updateDivider(position, viewHolder);
        }

        //单独处理滚动设置
        ViewGroup item = (ViewGroup) ((ViewGroup) convertView).getChildAt(1);
        // Applied to fresh and recycled rows alike so every visible row shares scrollOffset; the
        // target is the second child of the row's second child, which ties this code to the
        // layout's child order.
        View oneViewToBeScrolled = item.getChildAt(1);
        if (oneViewToBeScrolled.getScrollX() != scrollOffset) {
            oneViewToBeScrolled.scrollTo(scrollOffset, 0);
        }

        return convertView;
    }

    /**
     * A strike above the current price gets putBgColor, and one at or below it becomes
     * transparent; with current 99, a 100 strike is highlighted while a 99 strike is not.
     */
    private void updateBackground(int position, ViewHolder viewHolder) {
        double strikePrice = items.get(position).getPrice();
        if (quote != null) {
            double underlyingIndex = quote.current;
            // 标的价格低于行权价时高亮
            if (underlyingIndex >= strikePrice) {
                viewHolder.scrollArea.setBackgroundColor(Color.TRANSPARENT);
            } else if (underlyingIndex < strikePrice) {
                viewHolder.scrollArea.setBackgroundColor(putBgColor);
            }
        }
    }

    /**
     * Sets a 1-pixel divider height only on the row whose strike is below the current price while
     * the next strike is at or above it, and 0 on the others. Strikes 40, 45, 50 with current 45
     * give 1 on the 40 row and 0 on the 45 row, since 45 is not below 45. The last row has no next
     * strike and keeps its old height.
     */
    private void updateDivider(int position, ViewHolder viewHolder) {
        if (viewHolder.divider == null || quote == null) {
            return;
        }

        if (position < items.size() && position + 1 < items.size()) {
            double strikePrice = items.get(position).getPrice();
            double nextStrikePrice = items.get(position + 1).getPrice();

            if (strikePrice < quote.current && nextStrikePrice >= quote.current) {
                ViewGroup.LayoutParams layoutParams = viewHolder.divider.getLayoutParams();
                layoutParams.height = 1;
                viewHolder.divider.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = viewHolder.divider.getLayoutParams();
                layoutParams.height = 0;
                viewHolder.divider.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            return 0;
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only records the value; it takes effect as rows are rebound.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Swaps rows and quote but does not notify the list, so nothing redraws until the next
     * refresh.
     */
    public void setData(List<OptionInfos> items, StockQuote quote) {
        this.items = items;
        this.quote = quote;
    }

    /**
     * 刷新行情
     *
     * @param quote 最新行情
     */
    public void setQuote(StockQuote quote) {
        // Notifies the list so visible rows rerun the highlight and divider checks against the new
        // price.
        this.quote = quote;
        notifyDataSetChanged();
    }

    /**
     * Child views looked up once per inflated row and stored as its tag, so rebinding skips
     * findViewById.
     */
    private class ViewHolder {
        LinearLayout exercisePriceLl;
        LinearLayout currentLl;
        LinearLayout changeLl;
        LinearLayout buyOrderLl;
        LinearLayout sellOrderLl;
        LinearLayout amountLl;
        LinearLayout openInterestLl;
        LinearLayout insideValueLl;
        LinearLayout premiumRateLl;
        LinearLayout leverRateLl;
        LinearLayout impliedVolatilityLl;
        LinearLayout deltaLl;
        LinearLayout gammaLl;
        LinearLayout vegaLl;
        LinearLayout thetaLl;
        LinearLayout rhoLl;
        TextView exercisePriceTv;
        TextView currentTv;
        AutoResizeTextView changeTv;
        TextView buyOrderTvPrice;
        TextView sellOrderTvPrice;
        TextView buyOrderTvNumber;
        TextView sellOrderTvNumber;
        TextView amountTv;
        TextView openInterestTv;
        TextView insideValueTv;
        TextView premiumRateTv;
        TextView leverRateTv;
        TextView impliedVolatilityTv;
        TextView deltaTv;
        TextView gammaTv;
        TextView vegaTv;
        TextView thetaTv;
        TextView rhoTv;
        View changeAnimBg;
        View divider;
        LinearLayout scrollArea;
    }
}
