/*
 * Fills an AdapterView with option strike rows: each row shows a strike price, the call side from
 * entry 0 of the row's item list and the put side from entry 1. setData supplies the rows and the
 * underlying quote together, while setQuote replaces only the quote and redraws. getView inflates
 * a row once, caches its child views in a ViewHolder tag, and fills every field on each bind. It
 * then binds tap handlers and sets a strike background and a divider, both of which compare the
 * strike with the underlying's current price. Last, it scrolls one inner child of the row to the
 * shared offset from setScrollOffset, so all rows scroll sideways together.
 */
package com.sollenex.android.stockmodule.option.adapter;

import android.content.Context;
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

/**
 * 期权合约适配器
 * 期权合约列表item
 */
public class OptionAllAdapter extends BaseAdapter {
    /**
     * One entry per strike; a null or empty list shows no rows. Each entry's item list is read by
     * index: 0 for the call side, 1 for the put side.
     */
    private List<OptionInfos> optionInfos;
    /**
     * Quote of the underlying, whose current price is compared with each row's strike; it may be
     * null, and then backgrounds and dividers are not changed.
     */
    private StockQuote stockQuote;
    private LayoutInflater inflater;
    /**
     * Resolved once from the constructor's context; the call color marks strikes below the current
     * price, the put color strikes at or above it.
     */
    private int callBackgroundColor;
    private int putBackgroundColor;
    /**
     * Read when a tap happens, not when the row is bound, so it may be set or replaced after rows
     * are on screen.
     */
    private ItemActionListener listener;
    /**
     * Horizontal offset passed to scrollTo, so it is in pixels; it is copied onto each row as that
     * row is bound.
     */
    private int scrollOffset;
    /**
     * Turns a percent change into the text color shared by a side's current price and change
     * fields.
     */
    private final PrivilegeConfig colorResolver;
    /**
     * Kept for theme color lookups in getView when a side has no data.
     */
    private Context context;

    /**
     * Callback for taps on the call half (up) or the put half (down) of a row, with the tapped
     * layout and the row's adapter position.
     */
    public interface ItemActionListener {
        void onUpClick(View view, int position);

        void onDownClick(View view, int position);
    }

    /**
     * Needs a themed context: the two strike background colors are resolved here and do not follow
     * a later theme change.
     */
    public OptionAllAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        this.colorResolver = PrivilegeConfig.getInstance();
        this.callBackgroundColor = DisplayUtils.getThemeColor(R.attr.attr_bg_option_call, context);
        this.putBackgroundColor = DisplayUtils.getThemeColor(R.attr.attr_bg_option_put, context);
    }

    /**
     * A null list and an empty list both give zero rows.
     */
    @Override
    public int getCount() {
        if (optionInfos == null || optionInfos.size() == 0) {
            return 0;
        }
        return optionInfos.size();
    }

    /**
     * Returns null for a null or empty list; otherwise position must lie inside the list, since
     * List.get throws for an index outside it.
     */
    @Override
    public Object getItem(int position) {
        if (optionInfos == null || optionInfos.size() <= 0) {
            return null;
        }
        return optionInfos.get(position);
    }

    /**
     * Example with three rows: position 1 gives that entry's hashCode, position 3 gives 0, and
     * position -1 passes both checks unmatched and gives -1.
     */
    @Override
    public long getItemId(int position) {
        if (optionInfos == null || optionInfos.size() <= position) {
            return 0;
        }
        if (position >= 0 && position < optionInfos.size()) {
            return optionInfos.get(position).hashCode();
        }
        return position;
    }

    /**
     * Must agree with getItemViewType: there is a single type, so every recycled view has the same
     * layout.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Both branches yield 0, the only type declared by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (optionInfos == null || optionInfos.size() <= 0) {
            return 0;
        }
        return 0;
    }


    /**
     * The ids reported are the entries' hash codes, taken from getItemId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is always 0, so the branch below always runs.
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                // Inflated only when no recycled view is offered; the holder built here is stored
                // as the view's tag, so later binds of this view skip every findViewById lookup.
                convertView = inflater.inflate(R.layout.option_all_list_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.exercisePriceLl = convertView.findViewById(R.id.exercise_price_ll);
                viewHolder.exercisePriceTv = convertView.findViewById(R.id.exercise_price_tv);
                viewHolder.upLayout = convertView.findViewById(R.id.option_all_list_item_up);
                viewHolder.downLayout = convertView.findViewById(R.id.option_all_list_item_down);

                viewHolder.directionCallTv = convertView.findViewById(R.id.direction_call_tv);
                viewHolder.directionPutTv = convertView.findViewById(R.id.direction_put_tv);

                viewHolder.currentCallTv = convertView.findViewById(R.id.current_call_tv);
                viewHolder.currentPutTv = convertView.findViewById(R.id.current_put_tv);

                viewHolder.changeCallTv = convertView.findViewById(R.id.change_call_tv);
                viewHolder.changePutTv = convertView.findViewById(R.id.change_put_tv);


                viewHolder.buyOrderCallPrice = convertView.findViewById(R.id.buy_order_call_tv_price);
                viewHolder.buyOrderPutPrice = convertView.findViewById(R.id.buy_order_put_tv_price);
                viewHolder.sellOrderCallPrice = convertView.findViewById(R.id.sell_order_call_tv_price);
                viewHolder.sellOrderPutPrice = convertView.findViewById(R.id.sell_order_put_tv_price);
                viewHolder.buyOrderCallNumber = convertView.findViewById(R.id.buy_order_call_tv_number);
                viewHolder.buyOrderPutNumber = convertView.findViewById(R.id.buy_order_put_tv_number);
                viewHolder.sellOrderCallNumber = convertView.findViewById(R.id.sell_order_call_tv_number);
                viewHolder.sellOrderPutNumber = convertView.findViewById(R.id.sell_order_put_tv_number);


                viewHolder.amountCall = convertView.findViewById(R.id.amount_call_tv);
                viewHolder.amountPut = convertView.findViewById(R.id.amount_put_tv);

                viewHolder.openInterestCall = convertView.findViewById(R.id.open_interest_call_tv);
                viewHolder.openInterestPut = convertView.findViewById(R.id.open_interest_put_tv);

                viewHolder.insideValueCall = convertView.findViewById(R.id.inside_value_call_tv);
                viewHolder.insideValuePut = convertView.findViewById(R.id.inside_value_put_tv);

                viewHolder.premiumRateCall = convertView.findViewById(R.id.premium_rate_call_tv);
                viewHolder.premiumRatePut = convertView.findViewById(R.id.premium_rate_put_tv);

                viewHolder.leverRateCall = convertView.findViewById(R.id.lever_rate_call_tv);
                viewHolder.leverRatePut = convertView.findViewById(R.id.lever_rate_put_tv);

                viewHolder.impliedVolatilityCall = convertView.findViewById(R.id.implied_volatility_call_tv);
                viewHolder.impliedVolatilityPut = convertView.findViewById(R.id.implied_volatility_put_tv);

                viewHolder.deltaCall = convertView.findViewById(R.id.delta_call_tv);
                viewHolder.deltaPut = convertView.findViewById(R.id.delta_put_tv);

                viewHolder.gammaCall = convertView.findViewById(R.id.gamma_call_tv);
                viewHolder.gammaPut = convertView.findViewById(R.id.gamma_put_tv);

                viewHolder.vegaCall = convertView.findViewById(R.id.vega_call_tv);
                viewHolder.vegaPut = convertView.findViewById(R.id.vega_put_tv);

                viewHolder.thetaCall = convertView.findViewById(R.id.theta_call_tv);
                viewHolder.thetaPut = convertView.findViewById(R.id.theta_put_tv);

                viewHolder.rhoCall = convertView.findViewById(R.id.rho_call_tv);
                viewHolder.rhoPut = convertView.findViewById(R.id.rho_put_tv);

                viewHolder.changeAnimBg = convertView.findViewById(R.id.change_anim_bg);
                viewHolder.divider = convertView.findViewById(R.id.divider);

                convertView.setTag(viewHolder);
            }
            // Recycled views carry the holder set when they were inflated above. The guard below
            // needs a row and its item list, and that list must hold at least one entry, because
            // index 0 is read without a size check. A null entry at index 0 shows "--" on every
            // call field, and a list of size 1 shows "--" on every put field.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            //防止空指针异常
            if (optionInfos != null && optionInfos.get(position) != null && optionInfos.get(position).getItems() != null) {

                // 行权价
                holder.exercisePriceTv.setText(StringFormatter.trimTrailingZeros(String.valueOf(optionInfos.get(position).getPrice())));

                //涨跌幅颜色赋值
                int callColor = optionInfos.get(position).getItems().get(0) == null ?
                        DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context) :
                        colorResolver.resolveCode(optionInfos.get(position).getItems().get(0).getPercent());

                // The call color above falls back to the theme's level-one text color when entry 0
                // is null; the put color does so when only one entry exists. Otherwise each comes
                // from colorResolver applied to that entry's percent change.
                int putColor = optionInfos.get(position).getItems().size() == 1 ?
                        DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context) :
                        colorResolver.resolveCode(optionInfos.get(position).getItems().get(1).getPercent());

                // 买涨现价
                holder.currentCallTv.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(0).getCurrent()));
                // 买跌现价
                holder.currentPutTv.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(1).getCurrent()));
                // 买涨涨跌幅
                holder.changeCallTv.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StringFormatter.formatSignedPercent(optionInfos.get(position).getItems().get(0).getPercent(), 2));
                // 买跌涨跌幅
                holder.changePutTv.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StringFormatter.formatSignedPercent(optionInfos.get(position).getItems().get(1).getPercent(), 2));

                // A side's price and its change always get the same color.
                holder.currentCallTv.setTextColor(callColor);
                holder.currentPutTv.setTextColor(putColor);

                holder.changeCallTv.setTextColor(callColor);
                holder.changePutTv.setTextColor(putColor);

                // Set again on every bind, so a recycled row keeps the same lower bound when the
                // change text is auto-resized.
                holder.changeCallTv.setMinTextSize(13);
                holder.changePutTv.setMinTextSize(13);


                // 买涨：买一价
                holder.buyOrderCallPrice.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(0).getBp1()));
                // 买跌：买一价
                holder.buyOrderPutPrice.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(1).getBp1()));
                // 买涨：卖一价
                holder.sellOrderCallPrice.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(0).getSp1()));
                // 买跌：卖一价
                holder.sellOrderPutPrice.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(1).getSp1()));

                // 买涨：买入手数
                holder.buyOrderCallNumber.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : "x \uFE0F" +
                        String.valueOf(optionInfos.get(position).getItems().get(0).getBc1()));
                // 买跌：买入手数
                holder.buyOrderPutNumber.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : "x " + String.valueOf(optionInfos.get(position).getItems().get(1).getBc1()));
                // 买涨：卖出手数
                holder.sellOrderCallNumber.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : "x " + String.valueOf(optionInfos.get(position).getItems().get(0).getSc1()));
                // 买跌：卖出手数
                holder.sellOrderPutNumber.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : "x\uFE0F " + String.valueOf(optionInfos.get(position).getItems().get(1).getSc1()));

                // 买涨：成交量
                holder.amountCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : String.valueOf(optionInfos.get(position).getItems().get(0).getVolume()));
                // 买跌：成交量
                holder.amountPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : String.valueOf(optionInfos.get(position).getItems().get(1).getVolume()));
                // 买涨：持仓量
                holder.openInterestCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : String.valueOf(optionInfos.get(position).getItems().get(0).getOpen_interest()));
                // 买跌：持仓量
                holder.openInterestPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : String.valueOf(optionInfos.get(position).getItems().get(1).getOpen_interest()));
                // 买涨：内在价值
                holder.insideValueCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(0).getIntrinsic_value()));
                // 买跌：内在价值
                holder.insideValuePut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(1).getIntrinsic_value()));
                // 买涨：溢价率
                holder.premiumRateCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StringFormatter.formatPercent(optionInfos.get(position).getItems().get(0).getPremium_rate(), 2));
                // 买跌：溢价率
                holder.premiumRatePut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StringFormatter.formatPercent(optionInfos.get(position).getItems().get(1).getPremium_rate(), 2));
                // 买涨：杠杆比
                holder.leverRateCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(0).getGearing_ratio()));
                // 买跌：杠杆比
                holder.leverRatePut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0.0, optionInfos.get(position).getItems().get(1).getGearing_ratio()));
                // 买涨：隐含波动率
                holder.impliedVolatilityCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StringFormatter.formatPercent(optionInfos.get(position).getItems().get(0).getImplied_volatility(), 2));
                // 买跌：隐含波动率
                holder.impliedVolatilityPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StringFormatter.formatPercent(optionInfos.get(position).getItems().get(1).getImplied_volatility(), 2));
                // 买涨：delta
                holder.deltaCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(0).getDelta(), 3));
                // 买跌：delta
                holder.deltaPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(1).getDelta(), 3));
                // 买涨：gamma
                holder.gammaCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(0).getGamma(), 3));
                // 买跌：gamma
                holder.gammaPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(1).getGamma(), 3));
                // 买涨：vega
                holder.vegaCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(0).getVega(), 3));
                // 买跌：vega
                holder.vegaPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(1).getVega(), 3));
                // 买涨：theta
                holder.thetaCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(0).getTheta(), 3));
                // 买跌：theta
                holder.thetaPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(1).getTheta(), 3));
                // 买涨：rho
                holder.rhoCall.setText(optionInfos.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(0).getRho(), 3));
                // 买跌：rho
                holder.rhoPut.setText(optionInfos.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(optionInfos.get(position).getItems().get(1).getRho(), 3));

                // 绑定点击事件
                bindClickListeners(holder.upLayout, holder.downLayout, position);
                // 背景变色
                updateBackground(position, holder);
                // 更新分割线
                updateDivider(position, holder);
            }

        }

        // 同步横向滚动偏移量
        View currentFocusedChild = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1))
                .getChildAt(1);
        // Runs for every row, even when the data guard above skipped filling it. The view scrolled
        // is the second child of the row's second child, so the row layout must keep that nesting.
        // The check skips scrollTo when the row already sits at the shared offset.
        if (currentFocusedChild.getScrollX() != scrollOffset) {
            currentFocusedChild.scrollTo(scrollOffset, 0);
        }
        return convertView;
    }

    /**
     * Only the boundary row's divider gets height 1; the others get 0. Without a divider view the
     * method does nothing.
     */
    private void updateDivider(int position, ViewHolder holder) {
        if (holder.divider == null || stockQuote == null) {
            return;
        }
        // The last row has no next strike, so its divider height is never touched, and a recycled
        // view keeps whatever height it had before. The test below picks out a single row only
        // when strikes ascend down the list.
        if (position < optionInfos.size() && position + 1 < optionInfos.size()) {
            double currentItemVal = optionInfos.get(position).getPrice();
            // Strikes come from getPrice, the same value shown as the row's exercise price.
            double nextItemVal = optionInfos.get(position + 1).getPrice();
            // This matches the row whose strike is below the underlying's current price while the
            // next strike is at or above it. For example, with strikes 9.5 and 10.0 and a current
            // price of 9.8, it matches the 9.5 row. Without a quote the divider is left as it was.
            if (currentItemVal < stockQuote.current && nextItemVal >= stockQuote.current) {
                // Setting the params again makes the view lay out with the new height; 1 here is
                // one pixel.
                ViewGroup.LayoutParams params = holder.divider.getLayoutParams();
                params.height = 1;
                holder.divider.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = holder.divider.getLayoutParams();
                params.height = 0;
                holder.divider.setLayoutParams(params);
            }
        }
    }


    /**
     * 绑定点击事件
     */
    private void bindClickListeners(final View upLayout, final View downLayout, final int position) {
        // Listeners are set again on every bind because a recycled layout would otherwise keep a
        // listener holding its old position. Example: a view first bound at position 2 and rebound
        // at position 7 reports 7 after this call.
        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (OptionAllAdapter.this.listener != null) {
                    OptionAllAdapter.this.listener.onUpClick(upLayout, position);
                }
            }
        });

        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OptionAllAdapter.this.listener != null) {
                    OptionAllAdapter.this.listener.onDownClick(downLayout, position);
                }
            }
        });
    }

    /**
     * Called only from getView inside its data guard, so the list and row are non-null. Example
     * with current price 9.8: strike 9.5 gets callBackgroundColor, while strikes 9.8 and 10.0 get
     * putBackgroundColor. With no quote the background is left as it was, so a recycled row keeps
     * its earlier color. A NaN current price matches neither branch.
     */
    private void updateBackground(int position, ViewHolder holder) {
        double currentItemVal = optionInfos.get(position).getPrice();
        if (stockQuote != null) {
            if (stockQuote.current > currentItemVal) {
                holder.exercisePriceLl.setBackgroundColor(callBackgroundColor);
            } else if (stockQuote.current <= currentItemVal) {
                holder.exercisePriceLl.setBackgroundColor(putBackgroundColor);
            }
        }
    }

    /**
     * 设置横向滚动偏移量
     */
    public void setScrollOffset(int scrollOffset) {
        // Only stores the value; rows already on screen take it up when next bound, for example
        // after notifyDataSetChanged or setQuote.
        this.scrollOffset = scrollOffset;
    }


    /**
     * Stores the list reference and the quote without notifying, so the caller must call
     * notifyDataSetChanged before the list redraws with them.
     */
    public void setData(List<OptionInfos> optionInfos, StockQuote stockQuote) {
        this.optionInfos = optionInfos;
        this.stockQuote = stockQuote;
    }

    /**
     * Unlike setData, this redraws at once, which runs the background and divider checks again
     * against the new current price.
     */
    public void setQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        notifyDataSetChanged();
    }


    /**
     * Passing null turns row taps into no-ops.
     */
    public void setActionListener(ItemActionListener lis) {
        this.listener = lis;
    }

    /**
     * 期权合约列表项视图持有者
     */
    private class ViewHolder {
        /**
         * Filled once per inflated row in getView and reused on each later bind of that view.
         */
        public LinearLayout exercisePriceLl;
        public TextView exercisePriceTv;
        public LinearLayout upLayout;
        public LinearLayout downLayout;

        public TextView directionCallTv;
        public TextView directionPutTv;

        public TextView currentCallTv;
        public TextView currentPutTv;

        /**
         * These are AutoResizeTextViews so that getView can give the change text a minimum size.
         */
        public AutoResizeTextView changeCallTv;
        public AutoResizeTextView changePutTv;

        public TextView buyOrderCallPrice;
        public TextView buyOrderPutPrice;
        public TextView sellOrderCallPrice;
        public TextView sellOrderPutPrice;
        public TextView buyOrderCallNumber;
        public TextView buyOrderPutNumber;
        public TextView sellOrderCallNumber;
        public TextView sellOrderPutNumber;

        public TextView amountCall;
        public TextView amountPut;

        public TextView openInterestCall;
        public TextView openInterestPut;

        public TextView insideValueCall;
        public TextView insideValuePut;

        public TextView premiumRateCall;
        public TextView premiumRatePut;

        public TextView leverRateCall;
        public TextView leverRatePut;

        public TextView impliedVolatilityCall;
        public TextView impliedVolatilityPut;

        public TextView deltaCall;
        public TextView deltaPut;

        public TextView gammaCall;
        public TextView gammaPut;

        public TextView vegaCall;
        public TextView vegaPut;

        public TextView thetaCall;
        public TextView thetaPut;

        public TextView rhoCall;
        public TextView rhoPut;

        public View changeAnimBg;
        /**
         * updateDivider switches its height between 0 and 1; it may be null, and updateDivider
         * then does nothing.
         */
        public View divider;
    }



}
