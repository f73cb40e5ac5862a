/*
 * Binds a list of option contracts to recycled rows of a horizontally scrollable list, one row per
 * contract, filling each row from the contract's strike and the first entry of its quote list.
 * setData supplies the contracts together with the underlying StockQuote, and setQuote later swaps
 * only the StockQuote and redraws. The StockQuote's current price drives two row effects: the
 * scroll area's tint, and a one-pixel divider on the row whose strike is below the price while the
 * next row's strike is at or above it. The dividerShown flag is state shared across getView calls
 * and is reset whenever the contracts or quote change. A shared horizontal offset from
 * setScrollOffset is re-applied to every row as it is bound, so recycled rows line up.
 */
package com.sollenex.stock.option.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.utils.NumberUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.market.ClickHandler;
import com.sollenex.market.MarketUtil;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.stock.option.model.OptionContract;

import java.util.List;

/**
 * Adapter for the call rows of an option chain.
 */
public class OptionCallAdapter extends BaseAdapter {

    /**
     * Contracts shown one per row, in list order; the divider check compares each entry with the
     * one after it. Null until setData is called, and getCount reports 0 then.
     */
    private List<OptionContract> items;
    /**
     * Underlying quote whose current field is compared against each strike; while it is null, row
     * tints are left as the recycled view had them and no divider is shown.
     */
    private StockQuote quote;
    private LayoutInflater inflater;
    // The scroll offset shared by all rows
    private int scrollOffset;
    private Context context;
    /**
     * Maps a contract's price change to the one color used for both its current price and change
     * texts.
     */
    private final ClickHandler colorProvider;
    // Row background color for calls
    private int callBgColor;
    // Row background color for puts
    private int putBgColor;
    // A flag to indicate whether we have already found the row whose exercise price
    // is below the current price while the next one is not
    private boolean dividerShown;

    /**
     * Theme colors are resolved once here, so a theme change after construction is not reflected
     * by this adapter.
     */
    public OptionCallAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        colorProvider = ClickHandler.getInstance();
        // resolve the row background colors from the theme
        callBgColor = ResourceUtil.resolveColor(R.attr.attr_bg_option_call, this.context);
        putBgColor = ResourceUtil.resolveColor(R.attr.attr_bg_option_put, this.context);
    }

    /**
     * Null and empty lists both give 0, so the list asks for no rows before setData supplies
     * contracts.
     */
    public int getCount() {
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    /**
     * Null for a null or empty list; otherwise the index goes straight to List.get, which throws
     * IndexOutOfBoundsException when it is out of range.
     */
    public Object getItem(int i) {
        return (items == null || items.size() <= 0) ? null : items
                .get(i);
    }

    /**
     * With a null list, or an index at or past the end, the id is 0; a negative index is returned
     * as is; otherwise it is the contract's hashCode. E.g. with 3 items: 5 gives 0, -1 gives -1, 1
     * gives items.get(1).hashCode().
     */
    public long getItemId(int i) {
        return (items == null || items.size() <= i) ? 0 : (i < 0 || i >= items.size()) ? i : items.get(i).hashCode();
    }

    /**
     * Declaring ids stable lets the list match rows across data changes by the hashCode ids from
     * getItemId.
     */
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // getItemViewType returns 0 for every position, so this branch always runs.
        if (getItemViewType(position) == 0) {
            // Nothing to recycle: inflate the row layout, which the put adapter uses too, and
            // cache its child views in a ViewHolder stored as the tag, so later binds of this view
            // skip the findViewById lookups.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.option_call_and_put_list_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.exercisePriceLayout = (LinearLayout) contentView.findViewById(R.id.exercise_price_ll);
                viewHolder.currentLayout = (LinearLayout) contentView.findViewById(R.id.current_ll);
                viewHolder.changeLayout = (LinearLayout) contentView.findViewById(R.id.change_ll);
                viewHolder.buyOrderLayout = (LinearLayout) contentView.findViewById(R.id.buy_order_ll);
                viewHolder.sellOrderLayout = (LinearLayout) contentView.findViewById(R.id.sell_order_ll);
                viewHolder.amountLayout = (LinearLayout) contentView.findViewById(R.id.amount_ll);
                viewHolder.openInterestLayout = (LinearLayout) contentView.findViewById(R.id.open_interest_ll);
                viewHolder.insideValueLayout = (LinearLayout) contentView.findViewById(R.id.inside_value_ll);
                viewHolder.premiumRateLayout = (LinearLayout) contentView.findViewById(R.id.premium_rate_ll);
                viewHolder.leverRateLayout = (LinearLayout) contentView.findViewById(R.id.lever_rate_ll);
                viewHolder.impliedVolatilityLayout = (LinearLayout) contentView.findViewById(R.id.implied_volatility_ll);
                viewHolder.deltaLayout = (LinearLayout) contentView.findViewById(R.id.delta_ll);
                viewHolder.gammaLayout = (LinearLayout) contentView.findViewById(R.id.gamma_ll);
                viewHolder.vegaLayout = (LinearLayout) contentView.findViewById(R.id.vega_ll);
                viewHolder.thetaLayout = (LinearLayout) contentView.findViewById(R.id.theta_ll);
                viewHolder.rhoLayout = (LinearLayout) contentView.findViewById(R.id.rho_ll);

                viewHolder.exercisePriceText = (TextView) contentView.findViewById(R.id.exercise_price_tv);
                viewHolder.currentText = (TextView) contentView.findViewById(R.id.current_tv);
                viewHolder.changeText = (AutoResizeTextView) contentView.findViewById(R.id.change_tv);

                viewHolder.buyPriceText = (TextView) contentView.findViewById(R.id.buy_order_tv_price);
                viewHolder.sellPriceText = (TextView) contentView.findViewById(R.id.sell_order_tv_price);
                viewHolder.buyNumberText = (TextView) contentView.findViewById(R.id.buy_order_tv_number);
                viewHolder.sellNumberText = (TextView) contentView.findViewById(R.id.sell_order_tv_number);
                viewHolder.amountText = (TextView) contentView.findViewById(R.id.amount_tv);
                viewHolder.openInterestText = (TextView) contentView.findViewById(R.id.open_interest_tv);
                viewHolder.insideValueText = (TextView) contentView.findViewById(R.id.inside_value_tv);
                viewHolder.premiumRateText = (TextView) contentView.findViewById(R.id.premium_rate_tv);
                viewHolder.leverRateText = (TextView) contentView.findViewById(R.id.lever_rate_tv);
                viewHolder.impliedVolatilityText = (TextView) contentView.findViewById(R.id.implied_volatility_tv);
                viewHolder.deltaText = (TextView) contentView.findViewById(R.id.delta_tv);
                viewHolder.gammaText = (TextView) contentView.findViewById(R.id.gamma_tv);
                viewHolder.vegaText = (TextView) contentView.findViewById(R.id.vega_tv);
                viewHolder.thetaText = (TextView) contentView.findViewById(R.id.theta_tv);
                viewHolder.rhoText = (TextView) contentView.findViewById(R.id.rho_tv);

                viewHolder.changeAnimBg = contentView.findViewById(R.id.change_anim_bg);
                viewHolder.divider = contentView.findViewById(R.id.divider);
                viewHolder.scrollArea = (LinearLayout) contentView.findViewById(R.id.scroll_area);
                contentView.setTag(viewHolder);
            }

            // Every view reaching here, new or recycled, carries the ViewHolder tag set when it
            // was inflated; each field below is rewritten on every bind because a recycled view
            // still shows its previous row's values.
            ViewHolder holder = (ViewHolder) contentView.getTag();

            holder.exercisePriceText.setText(NumberUtils.formatNumberText(String.valueOf(items.get(position).getExercisePrice())));
            // The change of the contract's first quote selects one color, applied below to both
            // the current price and change texts so they always match.
            int changeColor = colorProvider.getChangeColor(items.get(position).getQuotes().get(0).getChange());
            holder.currentText.setText(MarketUtil.formatPrice(0, items.get(position).getQuotes().get(0).getCurrent()));
            holder.changeText.setText(NumberUtils
                .formatChange(items.get(position).getQuotes().get(0).getChange(), 2));

            holder.currentText.setTextColor(changeColor);
            holder.changeText.setTextColor(changeColor);
            holder.changeText.setMinTextSize(13f);

            // The "--" text is chosen when the contract's first quote entry is null; otherwise the
            // bid and ask prices come from it.
            holder.buyPriceText.setText(items.get(position).getQuotes().get(0) == null
                ? "--"
                : MarketUtil.formatPrice(0, items.get(position).getQuotes().get(0).getBuyPrice()));
            holder.sellPriceText.setText(items.get(position).getQuotes().get(0) == null
                ? "--"
                : MarketUtil.formatPrice(0, items.get(position).getQuotes().get(0).getSellPrice()));

            // prefix the order volumes with 'x'
            holder.buyNumberText.setText(items.get(position).getQuotes().get(0) == null
                ? "--"
                : "x " + String.valueOf(items.get(position).getQuotes().get(0).getBuyVolume()));
            holder.sellNumberText.setText(items.get(position).getQuotes().get(0) == null
                ? "--"
                : "x " +String.valueOf(items.get(position).getQuotes().get(0).getSellVolume()));

            // Amount and open interest are shown as String.valueOf of the raw values, with no
            // number formatting.
            holder.amountText.setText(String.valueOf((items.get(position).getQuotes().get(0).getAmount())));
            holder.openInterestText.setText(String.valueOf((items.get(position).getQuotes().get(0).getOpenInterest())));
            holder.insideValueText.setText(MarketUtil.formatPrice(0, items.get(position).getQuotes().get(0).getInsideValue()));
            // Premium rate and implied volatility are the two fields formatted as percentages; the
            // Greeks below go through formatDecimal.
            holder.premiumRateText.setText(NumberUtils.formatPercent(items.get(position).getQuotes().get(0).getPremiumRate(), 2));
            holder.leverRateText.setText(MarketUtil.formatPrice(0, items.get(position).getQuotes().get(0).getLeverRate()));
            holder.impliedVolatilityText.setText(NumberUtils.formatPercent(items.get(position).getQuotes().get(0).getImpliedVolatility(), 2));
            holder.deltaText.setText(MarketUtil.formatDecimal(3.0, items.get(position).getQuotes().get(0).getDelta()));
            holder.gammaText.setText(MarketUtil.formatDecimal(3.0, items.get(position).getQuotes().get(0).getGamma()));
            holder.vegaText.setText(MarketUtil.formatDecimal(3.0, items.get(position).getQuotes().get(0).getVega()));
            holder.thetaText.setText(MarketUtil.formatDecimal(3.0, items.get(position).getQuotes().get(0).getTheta()));
            holder.rhoText.setText(MarketUtil.formatDecimal(3.0, items.get(position).getQuotes().get(0).getRho()));

            // 更新购、行权的背景色
            updateRowBackground(position, holder);

            // Reads both this contract's and the next contract's strike, so this row's divider
            // depends on its neighbour and on whether an earlier bind since the last reset already
            // set dividerShown.
            updateDividerHeight(position, holder);
        }

        // 滑动内容区
        View scroll = ((ViewGroup) contentView).getChildAt(1);
        // The view to scroll is the second child of the row's second child, so the row layout must
        // keep that nesting or these casts and lookups fail.
        scroll = ((ViewGroup) scroll).getChildAt(1);
        // A recycled row keeps the scroll position of its previous row; re-applying the shared
        // offset keeps every visible row scrolled alike, and the check skips scrollTo when it
        // already matches.
        if (scroll.getScrollX() != scrollOffset)
            scroll.scrollTo(scrollOffset, 0);

        return contentView;
    }

    // Highlights rows whose exercise price is below the current price
    private void updateRowBackground(int position, ViewHolder holder) {
        // E.g. with current 9.8, strike 9.5 gets callBgColor, while strike 10.0, or exactly 9.8,
        // gets color 0, which is fully transparent and clears a tint left on a recycled row.
        double singleExercisePrice = items.get(position).getExercisePrice();
        // With no quote neither branch runs, so a recycled view keeps whatever tint it had.
        if (quote != null) {
            if (quote.current > singleExercisePrice) {
                holder.scrollArea
                        .setBackgroundColor(callBgColor);
            } else if (quote.current <= singleExercisePrice) {
                holder.scrollArea.setBackgroundColor(0);
            }
        }
    }

    /**
     * Rows without a following contract, including the last one, are left untouched. A match is a
     * strike below the current price followed by one at or above it, e.g. 9.5 then 10.0 with
     * current 9.8. Only this method sets dividerShown; setData and setQuote clear it so the
     * divider can follow a new price.
     */
    private void updateDividerHeight(int position, ViewHolder holder) {
        // Layouts without a divider view skip the check entirely.
        if (holder.divider == null) return;
        // Only rows with a following contract are checked; the last row's divider keeps whatever
        // height its recycled view had.
        if (position < items.size() && position + 1 < items.size()) {
            double singleExercisePriceThis = items.get(position).getExercisePrice();
            double singleExercisePriceNext = items.get(position + 1).getExercisePrice();
            // Without a quote no row matches.
            if (quote != null && (singleExercisePriceThis < quote.current) && (singleExercisePriceNext >= quote.current) && (!dividerShown)) {
                // A height of 1 pixel makes the divider visible; setting the flag then keeps any
                // other row bound afterwards from also getting one.
                ViewGroup.LayoutParams params = holder.divider
                        .getLayoutParams();
                params.height = 1;
                holder.divider.setLayoutParams(params);
                dividerShown = true;
            } else {
                ViewGroup.LayoutParams params = holder.divider
                        .getLayoutParams();
                // Height 0 hides the divider, which also clears one left on a recycled view from
                // an earlier row.
                params.height = 0;
                holder.divider.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return 0, so every row uses the single view type that getViewTypeCount
        // declares.
        if (items != null && items.size() > 0)
            return 0;
        else
            return 0;
    }

    /**
     * Must agree with getItemViewType: types run from 0 to this count minus 1, and only 0 is ever
     * returned.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Only stores the offset; nothing here redraws, so rows pick it up when next bound in getView.
     */
    public void setScrollOffset(int scroll) {
        scrollOffset = scroll;
    }

    /**
     * Replaces contracts and quote together and restarts the divider search, but does not call
     * notifyDataSetChanged, so a list already showing rows is not redrawn by this call alone.
     */
    public void setData(List<OptionContract> items, StockQuote stockQuote) {
        this.items = items;
        quote = stockQuote;
        dividerShown = false;
    }

    /**
     * Keeps the contracts, swaps the quote, restarts the divider search and redraws, so tints and
     * the divider row are recomputed against the new current price.
     */
    public void setQuote(StockQuote stockQuote) {
        quote = stockQuote;
        dividerShown = false;
        notifyDataSetChanged();
    }

    /**
     * Caches one inflated row's child views; created once per inflated view and kept as its tag.
     */
    private class ViewHolder {

        LinearLayout scrollArea;
        LinearLayout exercisePriceLayout;
        LinearLayout currentLayout;
        LinearLayout changeLayout;
        LinearLayout buyOrderLayout;
        LinearLayout sellOrderLayout;
        LinearLayout amountLayout;
        LinearLayout openInterestLayout;
        LinearLayout insideValueLayout;
        LinearLayout premiumRateLayout;
        LinearLayout leverRateLayout;
        LinearLayout impliedVolatilityLayout;
        LinearLayout deltaLayout;
        LinearLayout gammaLayout;
        LinearLayout vegaLayout;
        LinearLayout thetaLayout;
        LinearLayout rhoLayout;
        AutoResizeTextView changeText;

        View changeAnimBg;
        View divider;

        TextView exercisePriceText;
        TextView currentText;
        TextView buyPriceText;
        TextView sellPriceText;
        TextView buyNumberText;
        TextView sellNumberText;
        TextView amountText;
        TextView openInterestText;
        TextView insideValueText;
        TextView premiumRateText;
        TextView leverRateText;
        TextView impliedVolatilityText;
        TextView deltaText;
        TextView gammaText;
        TextView vegaText;
        TextView thetaText;

        TextView rhoText;
    }
}
