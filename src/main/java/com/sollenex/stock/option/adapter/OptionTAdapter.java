/*
 * Feeds a ListView of option rows laid out as a T: the strike price sits in the middle, the call
 * quote (quotes index 0) fills the left half and the put quote (index 1) fills the right half, and
 * each half sits inside its own horizontal scroll view. getView binds a row through a ViewHolder,
 * tints the call half when the stock's current price is above the strike and the put half
 * otherwise, attaches click callbacks, and adds the row's two scroll views to shared lists. The
 * header scroll views join the same lists through addScrollViews, and every registered view gets
 * this adapter through setScrollView. The two public sync methods move all views on one side to
 * the same offset and all views on the other side to the mirrored offset. Contracts come in
 * through setData, while setQuote swaps the underlying price and redraws the list.
 */
package com.sollenex.stock.option.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sollenex.android.common.utils.NumberUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.quote.ClickHandler;
import com.sollenex.quote.MarketUtil;
import com.sollenex.stock.option.model.OptionContract;
import com.sollenex.stock.option.widget.SyncHorizontalScrollViewLeft;
import com.sollenex.stock.option.widget.SyncHorizontalScrollViewRight;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价表，listview适配器
 */
public class OptionTAdapter extends BaseAdapter {

    private Context context;
    private List<OptionContract> options;
    private StockQuote stockQuote;
    /**
     * Holder of the row most recently bound in getView; bindClickListeners reads this field
     * instead of taking a parameter, so it must run after getView has assigned it.
     */
    private ViewHolder holder;
    /**
     * Shared instance from ClickHandler.getInstance(); here it is used only for getChangeColor,
     * which turns a quote's percent change into a text color.
     */
    private final ClickHandler formatter;
    /**
     * Set only by addScrollViews; both sync methods dereference these headers inside their loops,
     * so addScrollViews must run before any sync call.
     */
    private HorizontalScrollView rightHeaderScrollView;
    private HorizontalScrollView leftHeaderScrollView;
    /**
     * Background tints resolved once from theme attributes in the constructor; applyHighlight
     * paints the left half with callColor and the right half with putColor.
     */
    private int callColor;
    private int putColor;
    //自定义HorizontalScrollView的集合 ，用于后面联动使用
    private List<SyncHorizontalScrollViewLeft> leftScrollViews = new ArrayList<>();
    /**
     * Together with leftScrollViews, this holds every view the sync methods move: the headers from
     * addScrollViews plus one entry for each getView call that binds data.
     */
    private List<SyncHorizontalScrollViewRight> rightScrollViews = new ArrayList<>();

    /**
     * Offset applied to the side that started the latest sync call; it is only written within this
     * class.
     */
    private int lastScrollX;
    private int lastScrollY;

    /**
     * Mirrored offset applied to the opposite side during the latest sync call.
     */
    private int syncOffsetX;
    private int syncScrollY;

    private OnOptionClickListener clickListener;

    /**
     * Static, so every adapter instance shares it; each sync call sets it to true, and nothing in
     * this class sets it back.
     */
    public static boolean scrolling = false;

    public OptionTAdapter(Context mContext) {
        this.context = mContext;
        this.formatter = ClickHandler.getInstance();
        // Colors are resolved against the given context, so a theme change needs a new adapter to
        // pick up new tints.
        callColor = ResourceUtil.resolveColor(R.attr.attr_bg_option_call, context);
        putColor = ResourceUtil.resolveColor(R.attr.attr_bg_option_put, context);
    }


    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (options == null || options.size() == 0)
            return 0;
        else
            return options.size();// 返回数组的长度
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; any other position goes straight to List.get,
        // which throws for an index outside the list.
        if (options != null && options.size() > 0) {
            return options.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the contract's hashCode, so two equal contracts share an id; a null list or a
        // position at or past the end gives 0.
        if (options != null && options.size() > position) {
            if (position < 0 || position >= options.size())
                return position;
            return options.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated and given a holder only when the list has no recycled view; a
        // recycled view brings its holder back through the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_option_horizontal, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Rows whose contract or quotes list is null return the recycled view unchanged. The
        // quotes list needs at least one entry, because get(0) is read below without a size check.
        if (options != null && options.get(position) != null && options.get(position).getQuotes() != null) {
            holder.exercisePriceTv.setText(NumberUtils.formatNumber(String.valueOf(options.get(position).getStrikePrice())));

            // Call fields show "--" when entry 0 is null, and put fields show "--" when the list
            // holds only the call. Each side's price and change text share one color, taken from
            // that side's percent change or, when missing, from the level-1 text color attribute.
            int callPriceColor = options.get(position).getQuotes().get(0) == null ? ResourceUtil.resolveColor(R.attr.attr_text_level1_color, context) : formatter.getChangeColor(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getPercent());
            int putPriceColor = options.get(position).getQuotes().size() == 1 ? ResourceUtil.resolveColor(R.attr.attr_text_level1_color, context) : formatter.getChangeColor(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getPercent());
            holder.currentCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getCurrent()));
            holder.currentPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getCurrent()));
            holder.changeCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : NumberUtils.formatChangePercent(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getPercent(), 2));
            holder.changePutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : NumberUtils.formatChangePercent(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getPercent(), 2));
            // The minimum size is applied to both auto-resizing change fields on every bind, not
            // only at inflation.
            holder.changeCallTv.setMinTextSize(13f);
            holder.changePutTv.setMinTextSize(13f);
            holder.currentCallTv.setTextColor(callPriceColor);
            holder.currentPutTv.setTextColor(putPriceColor);
            holder.changeCallTv.setTextColor(callPriceColor);
            holder.changePutTv.setTextColor(putPriceColor);
            holder.buyOrderCallPriceTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getBidPrice()));
            holder.buyOrderPutPriceTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getBidPrice()));
            holder.sellOrderCallPriceTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getAskPrice()));
            holder.sellOrderPutPriceTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getAskPrice()));
            holder.buyOrderCallNumberTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : "x \ufe0f" + String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getBidVolume()));
            // Volume cells put a marker before the raw number, so a bid volume of 25 shows as "x
            // 25".
            holder.buyOrderPutNumberTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : "x " + String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getBidVolume()));
            holder.sellOrderCallNumberTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : "x " + String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getAskVolume()));
            holder.sellOrderPutNumberTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : "x\ufe0f " + String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getAskVolume()));
            // Amount and open interest go through String.valueOf, with no price or percent
            // formatter, so they show the raw numeric text.
            holder.amountCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getAmount()));
            holder.amountPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getAmount()));
            holder.openInterestCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getOpenInterest()));
            holder.openInterestPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : String.valueOf(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getOpenInterest()));
            holder.insideValueCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getInsideValue()));
            holder.insideValuePutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getInsideValue()));
            holder.premiumRateCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : NumberUtils.formatPercent(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getPremiumRate(), 2));
            holder.premiumRatePutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : NumberUtils.formatPercent(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getPremiumRate(), 2));
            holder.leverRateCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getLeverRate()));
            holder.leverRatePutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatPrice(0.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getLeverRate()));
            holder.impliedVolatilityCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : NumberUtils.formatPercent(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getImpliedVolatility(), 2));
            holder.impliedVolatilityPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : NumberUtils.formatPercent(((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getImpliedVolatility(), 2));
            // The five Greeks (delta, gamma, vega, theta, rho) share one formatter call with the
            // same first argument for both sides.
            holder.deltaCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getDelta()));
            holder.deltaPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getDelta()));
            holder.gammaCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getGamma()));
            holder.gammaPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getGamma()));
            holder.vegaCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getVega()));
            holder.vegaPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getVega()));
            holder.thetaCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getTheta()));
            holder.thetaPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getTheta()));
            holder.rhoCallTv.setText(options.get(position).getQuotes().get(0) == null ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(0)).getRho()));
            holder.rhoPutTv.setText(options.get(position).getQuotes().size() == 1 ? "--" : MarketUtil.formatDecimal(3.0, ((OptionContract.Detail.Quote) options.get(position).getQuotes().get(1)).getRho()));

            // Highlighting, click binding and scroll registration come after the text, inside the
            // null check, so they run only for rows whose data could be bound.
            applyHighlight(position, holder);

            bindClickListeners(position);

            // Each bound row adds its two scroll views to the shared lists, so later sync calls
            // move them together with the headers and the other rows.
            leftScrollViews.add(holder.leftScrollView);
            rightScrollViews.add(holder.rightScrollView);

            // Hands this adapter to the row's two scroll views through setScrollView, the same
            // call addScrollViews makes for the headers.
            holder.bindScrollViews();
        }


        return convertView;
    }


    /**
     * Each call replaces both click listeners on the current holder and captures this position, so
     * a recycled row reports its new position. clickListener is read only when a click happens, so
     * a listener set after binding still gets clicks.
     */
    private void bindClickListeners(final int position) {
        holder.leftRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLeftClick(v, position);
                }
            }
        });

        holder.rightRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightClick(v, position);
                }
            }
        });
    }


    /* 初始化组件 */
    private class ViewHolder {

        TextView exercisePriceTv;
        TextView currentCallTv;
        TextView currentPutTv;
        AutoResizeTextView changeCallTv;
        AutoResizeTextView changePutTv;
        TextView buyOrderCallPriceTv;
        TextView buyOrderPutPriceTv;
        TextView sellOrderCallPriceTv;
        TextView sellOrderPutPriceTv;
        TextView buyOrderCallNumberTv;
        TextView buyOrderPutNumberTv;
        TextView sellOrderCallNumberTv;
        TextView sellOrderPutNumberTv;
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

        private SyncHorizontalScrollViewLeft leftScrollView;
        private SyncHorizontalScrollViewRight rightScrollView;
        View leftRootView;
        View rightRootView;



        /**
         * Looks up every cell once per inflated row. The casts expect item_option_horizontal to
         * use SyncHorizontalScrollViewLeft at scroll1, SyncHorizontalScrollViewRight at scroll2,
         * and AutoResizeTextView for both change fields.
         */
        public ViewHolder(View view) {
            leftScrollView = (SyncHorizontalScrollViewLeft) view.findViewById(R.id.scroll1);
            rightScrollView = (SyncHorizontalScrollViewRight) view.findViewById(R.id.scroll2);
            exercisePriceTv = (TextView) view.findViewById(R.id.exercise_price_tv);
            currentCallTv = (TextView) view.findViewById(R.id.current_call_tv);
            currentPutTv = (TextView) view.findViewById(R.id.current_put_tv);
            changeCallTv = (AutoResizeTextView) view.findViewById(R.id.change_call_tv);
            changePutTv = (AutoResizeTextView) view.findViewById(R.id.change_put_tv);
            buyOrderCallPriceTv = (TextView) view.findViewById(R.id.buy_order_call_tv_price);
            buyOrderPutPriceTv = (TextView) view.findViewById(R.id.buy_order_put_tv_price);
            sellOrderCallPriceTv = (TextView) view.findViewById(R.id.sell_order_call_tv_price);
            sellOrderPutPriceTv = (TextView) view.findViewById(R.id.sell_order_put_tv_price);
            buyOrderCallNumberTv = (TextView) view.findViewById(R.id.buy_order_call_tv_number);
            buyOrderPutNumberTv = (TextView) view.findViewById(R.id.buy_order_put_tv_number);
            sellOrderCallNumberTv = (TextView) view.findViewById(R.id.sell_order_call_tv_number);
            sellOrderPutNumberTv = (TextView) view.findViewById(R.id.sell_order_put_tv_number);
            amountCallTv = (TextView) view.findViewById(R.id.amount_call_tv);
            amountPutTv = (TextView) view.findViewById(R.id.amount_put_tv);
            openInterestCallTv = (TextView) view.findViewById(R.id.open_interest_call_tv);
            openInterestPutTv = (TextView) view.findViewById(R.id.open_interest_put_tv);
            insideValueCallTv = (TextView) view.findViewById(R.id.inside_value_call_tv);
            insideValuePutTv = (TextView) view.findViewById(R.id.inside_value_put_tv);
            premiumRateCallTv = (TextView) view.findViewById(R.id.premium_rate_call_tv);
            premiumRatePutTv = (TextView) view.findViewById(R.id.premium_rate_put_tv);
            leverRateCallTv = (TextView) view.findViewById(R.id.lever_rate_call_tv);
            leverRatePutTv = (TextView) view.findViewById(R.id.lever_rate_put_tv);
            impliedVolatilityCallTv = (TextView) view.findViewById(R.id.implied_volatility_call_tv);
            impliedVolatilityPutTv = (TextView) view.findViewById(R.id.implied_volatility_put_tv);
            deltaCallTv = (TextView) view.findViewById(R.id.delta_call_tv);
            deltaPutTv = (TextView) view.findViewById(R.id.delta_put_tv);
            gammaCallTv = (TextView) view.findViewById(R.id.gamma_call_tv);
            gammaPutTv = (TextView) view.findViewById(R.id.gamma_put_tv);
            vegaCallTv = (TextView) view.findViewById(R.id.vega_call_tv);
            vegaPutTv = (TextView) view.findViewById(R.id.vega_put_tv);
            thetaCallTv = (TextView) view.findViewById(R.id.theta_call_tv);
            thetaPutTv = (TextView) view.findViewById(R.id.theta_put_tv);
            rhoCallTv = (TextView) view.findViewById(R.id.rho_call_tv);
            rhoPutTv = (TextView) view.findViewById(R.id.rho_put_tv);

            // These roots are the click targets for the two halves and the views whose background
            // applyHighlight sets.
            leftRootView = view.findViewById(R.id.left_root);
            rightRootView = view.findViewById(R.id.right_root);
        }



        /**
         * Relies on the enclosing adapter instance, so the holder can only exist inside an
         * OptionTAdapter.
         */
        public void bindScrollViews() {
            leftScrollView.setScrollView(OptionTAdapter.this);
            rightScrollView.setScrollView(OptionTAdapter.this);
        }


    }

    /*绑定list 的scrollView*/
    public void addScrollViews(SyncHorizontalScrollViewLeft leftView, SyncHorizontalScrollViewRight rightView) {
        // The headers become the targets of the direct header scrolls in the sync methods and are
        // also added to the shared lists, so the list loops move them as well.
        leftHeaderScrollView = leftView;
        rightHeaderScrollView = rightView;
        this.leftScrollViews.add(leftView);
        this.rightScrollViews.add(rightView);

        leftView.setScrollView(this);
        rightView.setScrollView(this);
    }

    /**
     * Stores the references only and, unlike setQuote, does not call notifyDataSetChanged, so the
     * caller has to trigger the refresh.
     */
    public void setData(List<OptionContract> data, StockQuote quote) {
        this.options = data;
        this.stockQuote = quote;
    }

    /**
     * Redraws every visible row, which reruns applyHighlight against the new current price.
     */
    public void setQuote(StockQuote quote) {
        this.stockQuote = quote;
        notifyDataSetChanged();
    }


    //恢复锁状态
    public void resetScrollLocks() {

        // Calls setNoPressBollean(false) on every registered view on both sides, headers included;
        // the same call is made on each view during the sync loops.
        if (leftScrollViews != null
                && leftScrollViews.size() > 0) {
            for (int i = 0; i < leftScrollViews.size(); i++) {
                leftScrollViews.get(i).setNoPressBollean(false);
            }
        }

        if(rightScrollViews != null
                && rightScrollViews.size() > 0) {
            for(int i = 0; i < rightScrollViews.size(); i++) {
                rightScrollViews.get(i).setNoPressBollean(false);
            }
        }
    }

    /*改变背景色*/
    private void applyHighlight(int position, ViewHolder holder) {
        // Tints the call half when the current price is above the strike and the put half
        // otherwise, and clears the other half. With a current price of 10.5, a strike of 10 tints
        // the left half, while strikes of 10.5 or 11 tint the right half. With no stockQuote, both
        // backgrounds stay as they are.
        double strikeX = options.get(position).getStrikePrice();
        if (stockQuote != null) {
            if (stockQuote.current > strikeX) {
                holder.leftRootView.setBackgroundColor(callColor);
                holder.rightRootView.setBackgroundColor(Color.TRANSPARENT);
            } else if (stockQuote.current <= strikeX) {
                holder.rightRootView.setBackgroundColor(putColor);
                holder.leftRootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /*右==>左 联动*/
    public void syncFromRightScroll(int l, int t, int oldl, int oldt) {
        // Moves every right-side view, header included, to (l, t), then moves every left-side view
        // to the mirror of that offset. This makes the two halves scroll in opposite directions
        // around the strike column.
        scrolling = true;
        int offsetX = 0;
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setNoPressBollean(false);
            rightScrollViews.get(i).scrollTo(l, t);
            // getScrollX is read after scrollTo, so offsetX is where the last right view in the
            // list settled, which can be less than l if the view limits its own range.
            offsetX = rightScrollViews.get(i).getScrollX();

            lastScrollX = l;
            lastScrollY = t;

            // Headers scroll on x only; y stays 0 so header rows never move vertically.
            rightHeaderScrollView.scrollTo(l, 0);
        }
        for (int j = 0; j < leftScrollViews.size(); j++) {

            // Each view's scroll range is its child's measured width minus its own measured width,
            // so both must already be measured. For example, a child width of 600 and a view width
            // of 400 give a maxScrollX of 200.
            int childWidth = leftScrollViews.get(j).getChildAt(0).getMeasuredWidth();//内部childView的宽度
            int lSVWidth = leftScrollViews.get(j).getMeasuredWidth();//leftscrollview的宽度
            int maxScrollX = childWidth - lSVWidth;//leftscrollview可以滚动的最大距离
            leftScrollViews.get(j).setNoPressBollean(false);
            // Mirrors the offset across the range: with maxScrollX 200 and a right offset of 50,
            // the left views go to 150. A right offset of 0 puts the left side at its far end.
            int distanceX = (maxScrollX - offsetX);
            leftScrollViews.get(j).scrollTo(distanceX, t);
            syncOffsetX = distanceX;
            syncScrollY = t;

            // Receives the last mirrored distance computed in this loop, so if left views differ
            // in width, the header follows the last one in the list.
            leftHeaderScrollView.scrollTo(distanceX, 0);
        }
    }

    /*左==>右 联动*/
    public void syncFromLeftScroll(int l, int t, int oldl, int oldt) {
        // Same as syncFromRightScroll with the roles reversed: all left views move to (l, t), and
        // all right views, header included, move to the mirrored offset.
        scrolling = true;
        int offsetX = 0;
        for (int i = 0; i < leftScrollViews.size(); i++) {
            // offsetX is read before this view is scrolled, so after the loop it holds the
            // position the last left view had before this call, not l.
            offsetX = leftScrollViews.get(i).getScrollX();
            leftScrollViews.get(i).setNoPressBollean(false);
            leftScrollViews.get(i).scrollTo(l, t);

            lastScrollX = l;
            lastScrollY = t;

            leftHeaderScrollView.scrollTo(l, 0);
        }
        for (int j = 0; j < rightScrollViews.size(); j++) {
            int childWidth = rightScrollViews.get(j).getChildAt(0).getMeasuredWidth();//内部childView的宽度
            int rSVWidth = rightScrollViews.get(j).getMeasuredWidth();//rightscrollview的宽度
            int maxScrollX = childWidth - rSVWidth;//rightscrollview可以滚动的最大距离
            rightScrollViews.get(j).setNoPressBollean(false);
            // Using the same example, a right range of 200 and a left offset of 50 put the right
            // views at 150.
            int distanceX = (maxScrollX - offsetX);
            rightScrollViews.get(j).scrollTo(distanceX, t);
            syncOffsetX = distanceX;
            syncScrollY = t;
            rightHeaderScrollView.scrollTo(distanceX, 0);
        }
    }


    /**
     * Replaces any previous listener; passing null makes both halves ignore clicks, because the
     * click handlers check for null.
     */
    public void setOnOptionClickListener(OnOptionClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Receives taps on the two halves of a row: onLeftClick for the call side and onRightClick for
     * the put side, each with the row's adapter position.
     */
    public interface OnOptionClickListener {
        /**
         * 左边点击事件
         */
        void onLeftClick(View view, int position);

        /**
         * 右边点击事件
         */
        void onRightClick(View view, int position);
    }
}
