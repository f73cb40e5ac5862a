/*
 * Feeds a list of option contracts into list rows, each showing one strike price with a call quote
 * column and a put quote column side by side. getView inflates one row layout, caches its child
 * views in a ViewHolder, fills every field from the contract's quotes list, then calls
 * bindClickListeners, updateBackground and updateDivider in that order. The stock quote passed to
 * setData or setQuote decides the color of the strike cell and which row gets a one-pixel divider;
 * the dividerShown flag is shared across binds to track that divider. A horizontal offset stored
 * by setScrollPosition is applied to the scrollable part of each row as getView returns it,
 * keeping the columns of all rows aligned.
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
import com.sollenex.quote.QuoteColorHelper;
import com.sollenex.quote.QuoteFormatter;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.stock.option.model.OptionContract;

import java.util.List;

/**
 * Declares one view type and stable ids, and leaves data changes to the caller. After setData the
 * caller must call notifyDataSetChanged; setQuote notifies by itself.
 */
public class OptionAllAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared QuoteColorHelper instance, used here only to turn a quote's change value into a text
     * color.
     */
    private final QuoteColorHelper dataManager;
    private LayoutInflater layoutInflater;
    /**
     * Rows in display order; getView, updateBackground and updateDivider all index this same list
     * by position.
     */
    private List<OptionContract> optionList;
    /**
     * Current price of the underlying stock, compared against each strike in updateBackground and
     * updateDivider. It may be null, and then updateBackground leaves the strike cell's background
     * as it was.
     */
    private StockQuote stockQuote;
    /**
     * Set once the crossing divider has been given height 1, so later rows in the same pass get
     * height 0; setData and setQuote clear it.
     */
    private boolean dividerShown;
    /**
     * Read when a click happens, not when listeners are bound, so a listener set after rows are
     * shown still receives clicks.
     */
    private OnOptionClickListener clickListener;
    /**
     * Background of the strike cell when the stock price is above the strike.
     */
    private int upColor;
    /**
     * Background of the strike cell when the stock price is at or below the strike.
     */
    private int downColor;
    /**
     * Horizontal offset in pixels that getView applies to each row's scrollable box.
     */
    private int scrollPosition;

    /**
     * Theme colors are resolved once here from the context's attributes, so a later theme change
     * on that context does not reach this adapter.
     */
    public OptionAllAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        dataManager = QuoteColorHelper.getInstance();
        upColor = ResourceUtil.getAttrColor(R.attr.attr_bg_option_call, this.context);
        downColor = ResourceUtil.getAttrColor(R.attr.attr_bg_option_put, this.context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the list view shows nothing
        // until setData supplies contracts.
        return optionList == null || optionList.size() == 0 ? 0 : optionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; otherwise it delegates straight to List.get
        // for the position.
        return optionList != null && optionList.size() > 0 ? optionList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions at or past the end get id 0. For example, with three contracts, position 5
        // gives 0 and position 1 gives that contract's hashCode.
        if (optionList == null || optionList.size() <= position) {
            return 0;
        }
        // A negative position falls into the first branch and is returned as its own id; any valid
        // position uses the contract's hashCode.
        return position < 0 || position >= this.optionList.size() ? position : optionList.get(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every position maps to type 0, so this branch always runs.
        if (getItemViewType(position) == 0) {
            // A view is only built when the list view has none to recycle; otherwise the recycled
            // row and its tagged holder are reused as they are.
            if (convertView == null) {
                // Inflated with attachToRoot false so that the list view itself attaches the row
                // while the parent's layout params still apply.
                convertView = layoutInflater.inflate(R.layout.option_all_list_item, parent, false);
                // Every child view is looked up once per inflated row and kept in the holder, so
                // later binds of a recycled row skip findViewById.
                ViewHolder holder = new ViewHolder();
                holder.exercisePriceLl = (LinearLayout) convertView.findViewById(R.id.exercise_price_ll);
                holder.exercisePriceTv = (TextView) convertView.findViewById(R.id.exercise_price_tv);
                holder.optionAllListItemUp = (LinearLayout) convertView.findViewById(R.id.option_all_list_item_up);
                holder.optionAllListItemDown = (LinearLayout) convertView.findViewById(R.id.option_all_list_item_down);

                holder.directionCallTv = (TextView) convertView.findViewById(R.id.direction_call_tv);
                holder.directionPutTv = (TextView) convertView.findViewById(R.id.direction_put_tv);
                holder.currentCallTv = (TextView) convertView.findViewById(R.id.current_call_tv);
                holder.currentPutTv = (TextView) convertView.findViewById(R.id.current_put_tv);
                holder.changeCallTv = (AutoResizeTextView) convertView.findViewById(R.id.change_call_tv);
                holder.changePutTv = (AutoResizeTextView) convertView.findViewById(R.id.change_put_tv);
                holder.buyOrderCallTvPrice = (TextView) convertView.findViewById(R.id.buy_order_call_tv_price);
                holder.buyOrderPutTvPrice = (TextView) convertView.findViewById(R.id.buy_order_put_tv_price);
                holder.sellOrderCallTvPrice = (TextView) convertView.findViewById(R.id.sell_order_call_tv_price);
                holder.sellOrderPutTvPrice = (TextView) convertView.findViewById(R.id.sell_order_put_tv_price);
                holder.buyOrderCallTvNumber = (TextView) convertView.findViewById(R.id.buy_order_call_tv_number);
                holder.buyOrderPutTvNumber = (TextView) convertView.findViewById(R.id.buy_order_put_tv_number);
                holder.sellOrderCallTvNumber = (TextView) convertView.findViewById(R.id.sell_order_call_tv_number);
                holder.sellOrderPutTvNumber = (TextView) convertView.findViewById(R.id.sell_order_put_tv_number);
                holder.amountCallTv = (TextView) convertView.findViewById(R.id.amount_call_tv);
                holder.amountPutTv = (TextView) convertView.findViewById(R.id.amount_put_tv);
                holder.openInterestCallTv = (TextView) convertView.findViewById(R.id.open_interest_call_tv);
                holder.openInterestPutTv = (TextView) convertView.findViewById(R.id.open_interest_put_tv);
                holder.insideValueCallTv = (TextView) convertView.findViewById(R.id.inside_value_call_tv);
                holder.insideValuePutTv = (TextView) convertView.findViewById(R.id.inside_value_put_tv);

                holder.premiumRateCallTv = (TextView) convertView.findViewById(R.id.premium_rate_call_tv);
                holder.premiumRatePutTv = (TextView) convertView.findViewById(R.id.premium_rate_put_tv);
                holder.leverRateCallTv = (TextView) convertView.findViewById(R.id.lever_rate_call_tv);
                holder.leverRatePutTv = (TextView) convertView.findViewById(R.id.lever_rate_put_tv);
                holder.impliedVolatilityCallTv = (TextView) convertView.findViewById(R.id.implied_volatility_call_tv);
                holder.impliedVolatilityPutTv = (TextView) convertView.findViewById(R.id.implied_volatility_put_tv);
                holder.deltaCallTv = (TextView) convertView.findViewById(R.id.delta_call_tv);
                holder.deltaPutTv = (TextView) convertView.findViewById(R.id.delta_put_tv);
                holder.gammaCallTv = (TextView) convertView.findViewById(R.id.gamma_call_tv);
                holder.gammaPutTv = (TextView) convertView.findViewById(R.id.gamma_put_tv);
                holder.vegaCallTv = (TextView) convertView.findViewById(R.id.vega_call_tv);
                holder.vegaPutTv = (TextView) convertView.findViewById(R.id.vega_put_tv);
                holder.thetaCallTv = (TextView) convertView.findViewById(R.id.theta_call_tv);
                holder.thetaPutTv = (TextView) convertView.findViewById(R.id.theta_put_tv);
                holder.rhoCallTv = (TextView) convertView.findViewById(R.id.rho_call_tv);
                holder.rhoPutTv = (TextView) convertView.findViewById(R.id.rho_put_tv);
                holder.changeAnimBg = convertView.findViewById(R.id.change_anim_bg);
                holder.divider = convertView.findViewById(R.id.divider);
                // The holder travels with the view, which lets the lookup below work for both new
                // and recycled rows.
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // If the list, the contract or its quotes list is null, no field is rewritten, so a
            // recycled row keeps the previous contract's text; the scroll offset below is still
            // applied.
            if (optionList != null && optionList.get(position) != null && optionList.get(position).getQuotes() != null) {
                // The strike, a double, is turned into a string first and then passed to
                // NumberUtils.formatNumber for display.
                holder.exercisePriceTv.setText(NumberUtils.formatNumber(String.valueOf(optionList.get(position).getExercisePrice())));
                // index 0 holds the call quote, index 1 (if present) the put quote
                int color_call = optionList.get(position).getQuotes().get(0) == null ?
                        ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context)
                        : dataManager.getChangeColor(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getChange());
                // The put side checks the list size rather than null. For example, a quotes list
                // of size 1 gives the neutral level-1 text color and "--" in every put field,
                // while size 2 colors the put from quote 1's change.
                int color_put = optionList.get(position).getQuotes().size() == 1 ?
                        ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context)
                        : dataManager.getChangeColor(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getChange());

                // Every call field below follows one pattern: "--" when quote 0 is null, otherwise
                // a value from quote 0, cast to OptionContract.Detail.Quote.
                holder.currentCallTv.setText(
                        optionList.get(position).getQuotes().get(0) == null ? "--" :
                                QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getCurrent()));
                // Every put field below follows one pattern: "--" when the quotes list has a
                // single entry, otherwise a value from quote 1.
                holder.currentPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getCurrent()));
                holder.changeCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        NumberUtils.formatChangePercent(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getChange(), 2));
                holder.changePutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        NumberUtils.formatChangePercent(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getChange(), 2));
                // Price and change share one color per side, so both move together when a quote
                // flips between rising and falling.
                holder.currentCallTv.setTextColor(color_call);
                holder.currentPutTv.setTextColor(color_put);
                holder.changeCallTv.setTextColor(color_call);
                holder.changePutTv.setTextColor(color_put);
                // Sets a lower limit on the text size that the change fields can auto-resize down
                // to, reapplied on every bind.
                holder.changeCallTv.setMinTextSize(13);
                holder.changePutTv.setMinTextSize(13);

                holder.buyOrderCallTvPrice.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getBuyPrice()));
                holder.buyOrderPutTvPrice.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getBuyPrice()));
                holder.sellOrderCallTvPrice.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getSellPrice()));
                holder.sellOrderPutTvPrice.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getSellPrice()));
                // Order volumes are prefixed with "x " and shown unformatted, beside the matching
                // bid or ask price above.
                holder.buyOrderCallTvNumber.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        "x " + String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getBuyVolume()));
                holder.buyOrderPutTvNumber.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        "x " + String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getBuyVolume()));
                holder.sellOrderCallTvNumber.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        "x " + String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getSellVolume()));
                holder.sellOrderPutTvNumber.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        "x " + String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getSellVolume()));
                // Amount and open interest are shown with String.valueOf only, without the
                // grouping or rounding used by the price fields.
                holder.amountCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getAmount()));
                holder.amountPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getAmount()));
                holder.openInterestCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getOpenInterest()));
                holder.openInterestPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        String.valueOf(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getOpenInterest()));
                holder.insideValueCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getInsideValue()));
                holder.insideValuePutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getInsideValue()));

                // Premium rate and implied volatility are passed through
                // NumberUtils.formatPercent, while lever rate is shown with the price formatter.
                holder.premiumRateCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        NumberUtils.formatPercent(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getPremiumRate(), 2));
                holder.premiumRatePutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        NumberUtils.formatPercent(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getPremiumRate(), 2));
                holder.leverRateCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getLeverRate()));
                holder.leverRatePutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatPrice(0.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getLeverRate()));
                holder.impliedVolatilityCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        NumberUtils.formatPercent(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getImpliedVolatility(), 2));
                holder.impliedVolatilityPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        NumberUtils.formatPercent(((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getImpliedVolatility(), 2));
                // Delta, gamma, vega, theta and rho all go through QuoteFormatter.formatDecimal
                // with the same first argument.
                holder.deltaCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getDelta()));
                holder.deltaPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getDelta()));
                holder.gammaCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getGamma()));
                holder.gammaPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getGamma()));
                holder.vegaCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getVega()));
                holder.vegaPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getVega()));
                holder.thetaCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getTheta()));
                holder.thetaPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getTheta()));
                holder.rhoCallTv.setText(optionList.get(position).getQuotes().get(0) == null ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(0)).getRho()));
                holder.rhoPutTv.setText(optionList.get(position).getQuotes().size() == 1 ? "--" :
                        QuoteFormatter.formatDecimal(3.0, ((OptionContract.Detail.Quote) optionList.get(position).getQuotes().get(1)).getRho()));

                // Listeners are rebuilt on every bind, so a recycled row reports its current
                // position rather than the position it was first built for.
                bindClickListeners(holder.optionAllListItemUp, holder.optionAllListItemDown, position);
                // Runs after the text fields, and only when the guard above passed, because it
                // reads the strike of optionList.get(position).
                updateBackground(position, holder);
                // Relies on dividerShown, so how it turns out depends on the order in which rows
                // are bound.
                updateDivider(position, holder);
            }
        }
        // keep the horizontally scrollable part of every row at the shared scroll offset
        ViewGroup wrapper = (ViewGroup) convertView;
        // Assumes a fixed layout shape: the second child of the row root is a container whose
        // second child is the horizontally scrollable box. Reordering those children in
        // option_all_list_item would scroll the wrong view or fail at the cast.
        View lineBox = ((ViewGroup) wrapper.getChildAt(1)).getChildAt(1);
        // The offset is only applied when it differs, which avoids a redundant scrollTo for rows
        // already at the shared position.
        if (lineBox.getScrollX() != scrollPosition) {
            lineBox.scrollTo(scrollPosition, 0);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches give 0, matching the single type declared by getViewTypeCount.
        return optionList != null && optionList.size() > 0 ? 0 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view that the ids from getItemId, derived from each contract's hashCode,
        // can be used to keep track of rows between data changes.
        return true;
    }

    /**
     * Only stores the offset and does not notify, so rows that are already bound take the new
     * offset the next time getView runs for them.
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next bind.
     * This does not notify but resets dividerShown. Call notifyDataSetChanged afterwards to redraw.
     */
    public void setData(List<OptionContract> optionList, StockQuote stockQuote) {
        this.optionList = optionList;
        this.stockQuote = stockQuote;
        dividerShown = false;
    }

    /**
     * Replaces only the stock quote and keeps the contract list. It clears dividerShown before
     * redrawing so that the divider can move to the row that matches the new price.
     */
    public void setQuote(StockQuote quote) {
        stockQuote = quote;
        dividerShown = false;
        notifyDataSetChanged();
    }

    /**
     * Both halves of a row get fresh anonymous listeners that capture the view and the position,
     * which replaces any listener left from an earlier bind.
     */
    private void bindClickListeners(final View upView, final View downView, final int position) {
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the click do nothing, without any error.
                if (clickListener != null) {
                    clickListener.onUpClick(upView, position);
                }
            }
        });
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The down half reports through onDownClick, with the same view and position
                    // pair as the up half.
                    clickListener.onDownClick(downView, position);
                }
            }
        });
    }

    /**
     * Colors the strike cell by comparing the stock price with the strike. For example, with the
     * price at 50, a strike of 45 gets upColor and strikes of 50 or 55 get downColor. A null quote
     * matches neither branch, so the background stays as it was.
     */
    private void updateBackground(int position, ViewHolder holder) {
        double exercisePrice = optionList.get(position).getExercisePrice();
        if (stockQuote != null && stockQuote.current > exercisePrice) {
            holder.exercisePriceLl.setBackgroundColor(upColor);
        } else if (stockQuote != null && stockQuote.current <= exercisePrice) {
            holder.exercisePriceLl.setBackgroundColor(downColor);
        }
    }

    /**
     * Gives height 1 to the divider of the first row whose strike is below the stock price while
     * the next row's strike is at or above it, and height 0 to every other row's divider. Rows
     * with no divider view are skipped.
     */
    private void updateDivider(int position, ViewHolder holder) {
        if (holder.divider == null) {
            return;
        }
        // The last row has no next strike, so neither branch runs and its divider keeps whatever
        // height it had before.
        if (position < optionList.size() && position + 1 < optionList.size()) {
            double nowPos = optionList.get(position).getExercisePrice();
            double nextPos = optionList.get(position + 1).getExercisePrice();
            // For example, with strikes 40, 45, 50 and 55 and a price of 48, position 1 matches
            // because 45 < 48 and 50 >= 48, so its divider gets height 1 and dividerShown is set.
            if (nowPos < stockQuote.current && nextPos >= stockQuote.current && !dividerShown) {
                ViewGroup.LayoutParams params = holder.divider.getLayoutParams();
                // LayoutParams height is in pixels, so this draws a one-pixel line, and height 0
                // below hides it.
                params.height = 1;
                holder.divider.setLayoutParams(params);
                // setData and setQuote clear this flag so the divider can follow a new price.
                dividerShown = true;
            } else {
                ViewGroup.LayoutParams params = holder.divider.getLayoutParams();
                params.height = 0;
                holder.divider.setLayoutParams(params);
            }
        }
    }

    /**
     * Passing null turns off click reporting, since the handlers check for null before calling.
     */
    public void setOnOptionClickListener(OnOptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for taps on the two halves of a row, with the tapped half and the row's position.
     */
    public interface OnOptionClickListener {
        /**
         * Called with the optionAllListItemUp view of the tapped row.
         */
        void onUpClick(View view, int position);

        /**
         * Called with the optionAllListItemDown view of the tapped row.
         */
        void onDownClick(View view, int position);
    }

    /**
     * Holds one row's child views, created once per inflated row and stored in its tag. Each field
     * pairs with one findViewById in getView, so a new view added to the row layout needs both a
     * field here and a lookup there.
     */
    private class ViewHolder {
        LinearLayout exercisePriceLl;
        LinearLayout optionAllListItemUp;
        LinearLayout optionAllListItemDown;
        TextView exercisePriceTv;
        TextView directionCallTv;
        TextView directionPutTv;
        TextView currentCallTv;
        TextView currentPutTv;
        AutoResizeTextView changeCallTv;
        AutoResizeTextView changePutTv;
        TextView buyOrderCallTvPrice;
        TextView buyOrderPutTvPrice;
        TextView sellOrderCallTvPrice;
        TextView sellOrderPutTvPrice;
        TextView buyOrderCallTvNumber;
        TextView buyOrderPutTvNumber;
        TextView sellOrderCallTvNumber;
        TextView sellOrderPutTvNumber;
        TextView amountCallTv;
        TextView amountPutTv;
        TextView openInterestCallTv;
        TextView openInterestPutTv;
        TextView insideValueCallTv;
        TextView insideValuePutTv;
        TextView premiumRateCallTv;
        TextView premiumRatePutTv;
        TextView leverRateCallTv;
        TextView leverRatePutTv;
        TextView impliedVolatilityCallTv;
        TextView impliedVolatilityPutTv;
        TextView deltaCallTv;
        TextView deltaPutTv;
        TextView gammaCallTv;
        TextView gammaPutTv;
        TextView vegaCallTv;
        TextView vegaPutTv;
        TextView thetaCallTv;
        TextView thetaPutTv;
        TextView rhoCallTv;
        TextView rhoPutTv;
        View changeAnimBg;
        View divider;
    }
}
