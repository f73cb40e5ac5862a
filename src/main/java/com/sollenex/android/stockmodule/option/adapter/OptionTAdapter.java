/*
 * Turns a list of OptionInfos rows into a list in which each row shows a strike price between call
 * figures on the left and put figures on the right. getView fills a cached ViewHolder and colours
 * each side's text through PrivilegeConfig from that side's percent change. It highlights the call
 * half or the put half by comparing the quote's current price with the strike, and it wires click
 * callbacks. Each row's two horizontal scroll views are collected in lists, along with the header
 * pair from bindScrollViews. The sync methods then scroll one side to a given offset and the other
 * side to the mirrored offset. setData must be called before the list is laid out, and
 * bindScrollViews before any sync call.
 */
package com.sollenex.android.stockmodule.option.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.OptionInfos;
import com.sollenex.android.stockmodule.option.widget.SyncHorizontalScrollViewLeft;
import com.sollenex.android.stockmodule.option.widget.SyncHorizontalScrollViewRight;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class OptionTAdapter extends BaseAdapter {

    private Context context;

    /**
     * Last x and y passed to a sync method, rewritten on every pass of that method's first loop.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Offset computed in a sync method's second loop: a scroll view's range minus the offset read
     * from the other side.
     */
    private int mirroredScrollX;
    private int mirroredScrollY;

    /**
     * Every scroll view registered with the adapter: header views from bindScrollViews and each
     * row's views from every getView call. Entries are only appended, so a recycled row's views
     * can appear here several times.
     */
    private List<SyncHorizontalScrollViewLeft> leftScrollViews = new ArrayList<SyncHorizontalScrollViewLeft>();
    private List<SyncHorizontalScrollViewRight> rightScrollViews = new ArrayList<SyncHorizontalScrollViewRight>();

    /**
     * Header scroll views set by bindScrollViews. The sync loops call scrollTo on them, so they
     * must be bound before a sync call runs over a non-empty list.
     */
    private HorizontalScrollView leftScrollView;
    private HorizontalScrollView rightScrollView;

    /**
     * Held by reference from setData. In each row's items, index 0 is the call side and index 1
     * the put side.
     */
    private List<OptionInfos> options;
    private StockQuote quote;

    // 高亮色
    private int callColor;
    // 高亮色
    private int putColor;

    /**
     * Set to true at the start of both sync methods. Because it is static, one flag is shared by
     * every adapter instance and by any other code that reads it.
     */
    public static boolean syncing = false;

    /**
     * Singleton that maps a percent change to a text colour in getView.
     */
    private final PrivilegeConfig colorHelper;
    /**
     * Holder of the row being bound. getView assigns it and setClickListeners reads it, so
     * setClickListeners is only valid right after that assignment.
     */
    private ViewHolder currentHolder;

    /**
     * Call / Put 两侧点击回调接口
     */
    public interface OnOptionClickListener {
        void onCallClick(View clickView, int position);
        void onPutClick(View clickView, int position);
    }

    /**
     * Checked at click time, not when listeners are attached, so a listener set after rows are
     * bound still receives clicks.
     */
    private OnOptionClickListener optionClickListener;


    /**
     * Resolves both highlight colours from the theme once. Every later bind reuses them, so theme
     * changes after construction are not picked up.
     */
    public OptionTAdapter(Context context) {
        this.context = context;
        colorHelper = PrivilegeConfig.getInstance();
        callColor = DisplayUtils.getThemeColor(R.attr.attr_bg_option_call, this.context);
        putColor = DisplayUtils.getThemeColor(R.attr.attr_bg_option_put, this.context);
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null list and an empty list.
        if (options == null || options.size() == 0)
            return 0;
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data; otherwise a position outside 0..size-1 throws
        // IndexOutOfBoundsException from List.get.
        if (options != null && options.size() > 0)
            return options.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {

        // A position at or past the size falls through to 0. A negative position reaches the inner
        // check and is returned as is, so -1 with three rows yields -1. In range, the id is the
        // row's hashCode.
        if (options != null && options.size() > position) {

            if (position < 0 || position >= options.size()) {
                return position;
            }

            return options.get(position).hashCode();
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A convertView is reused only when the row has data, and reuse relies on the tag set here
        // holding a ViewHolder.
        if (convertView == null || options == null || options.get(position) == null
                || options.get(position).getItems() == null) {
            convertView = View.inflate(context, R.layout.item_option_horizontal, null);
            currentHolder = new ViewHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ViewHolder) convertView.getTag();
        }

        // Rows with no data return a freshly inflated view, so no text or colours from a previous
        // position are shown.
        if (options == null ||
                options.get(position) == null ||
                options.get(position).getItems() == null)
            return convertView;

        currentHolder.exercisePriceText.setText(StringFormatter.trimTrailingZeros(String.valueOf(options.get(position).getPrice())));

        // These locals shadow the highlight-colour fields. Text takes a colour from the percent
        // change, or the level-one theme text colour when a side has no data. A missing call is a
        // null at index 0, while a missing put is an items list of size 1; every cell below tests
        // the same two conditions.
        int callColor = options.get(position).getItems().get(0) == null ?
                DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context) :
                colorHelper.resolveCode(options.get(position).getItems().get(0).getPercent());
        int putColor = options.get(position).getItems().size() == 1 ?
                DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context) :
                colorHelper.resolveCode(options.get(position).getItems().get(1).getPercent());
        // Each cell shows "--" for a missing side. The test is repeated per cell, so every cell of
        // the absent side is blanked.
        currentHolder.callCurrentText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(0).getCurrent()));
        currentHolder.putCurrentText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(1).getCurrent()));

        currentHolder.callChangeText.setText(options.get(position).getItems().get(0) == null ? "--" : StringFormatter.formatSignedPercent(options.get(position).getItems().get(0).getPercent(), 2));
        currentHolder.putChangeText.setText(options.get(position).getItems().size() == 1 ? "--" : StringFormatter.formatSignedPercent(options.get(position).getItems().get(1).getPercent(), 2));
        // Sets 13 as the smallest size these auto-resizing percent cells may shrink to, on every
        // bind.
        currentHolder.callChangeText.setMinTextSize(13);
        currentHolder.putChangeText.setMinTextSize(13);

        currentHolder.callCurrentText.setTextColor(callColor);
        currentHolder.putCurrentText.setTextColor(putColor);
        currentHolder.callChangeText.setTextColor(callColor);
        currentHolder.putChangeText.setTextColor(putColor);

        /*买一*/
        currentHolder.buyCallPriceText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(0).getBp1()));
        currentHolder.buyPutPriceText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(1).getBp1()));

        /*卖一*/
        currentHolder.sellCallPriceText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(0).getSp1()));
        currentHolder.sellPutPriceText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(1).getSp1()));

        /*买一卖一数量*/
        currentHolder.buyCallNumberText.setText(options.get(position).getItems().get(0) == null ? "--" : "x " + String.valueOf(options.get(position).getItems().get(0).getBc1()));

        currentHolder.buyPutNumberText.setText(options.get(position).getItems().size() == 1 ? "--" : "x " + String.valueOf(options.get(position).getItems().get(1).getBc1()));

        currentHolder.sellCallNumberText.setText(options.get(position).getItems().get(0) == null ? "--" : "x " + String.valueOf(options.get(position).getItems().get(0).getSc1()));
        currentHolder.sellPutNumberText.setText(options.get(position).getItems().size() == 1 ? "--" : "x " + String.valueOf(options.get(position).getItems().get(1).getSc1()));

        // Volume and open interest use plain String.valueOf, whereas the price cells go through
        // StockUtils.formatNumber.
        currentHolder.callAmountText.setText(options.get(position).getItems().get(0) == null ? "--" : String.valueOf(options.get(position).getItems().get(0).getVolume()));
        currentHolder.putAmountText.setText(options.get(position).getItems().size() == 1 ? "--" : String.valueOf(options.get(position).getItems().get(1).getVolume()));

        currentHolder.callOpenInterestText.setText(options.get(position).getItems().get(0) == null ? "--" : String.valueOf(options.get(position).getItems().get(0).getOpen_interest()));
        currentHolder.putOpenInterestText.setText(options.get(position).getItems().size() == 1 ? "--" : String.valueOf(options.get(position).getItems().get(1).getOpen_interest()));

        currentHolder.callIntrinsicValueText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(0).getIntrinsic_value()));

        currentHolder.putIntrinsicValueText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(1).getIntrinsic_value()));

        currentHolder.callPremiumRateText.setText(options.get(position).getItems().get(0) == null ? "--" : StringFormatter.formatPercent(options.get(position).getItems().get(0).getPremium_rate(), 2));

        currentHolder.putPremiumRateText.setText(options.get(position).getItems().size() == 1 ? "--" : StringFormatter.formatPercent(options.get(position).getItems().get(1).getPremium_rate(), 2));

        currentHolder.callLeverRateText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(0).getGearing_ratio()));

        currentHolder.putLeverRateText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatNumber(0, options.get(position).getItems().get(1).getGearing_ratio()));

        currentHolder.callImpliedVolatilityText.setText(options.get(position).getItems().get(0) == null ? "--" : StringFormatter.formatPercent(options.get(position).getItems().get(0).getImplied_volatility(), 2));

        currentHolder.putImpliedVolatilityText.setText(options.get(position).getItems().size() == 1 ? "--" : StringFormatter.formatPercent(options.get(position).getItems().get(1).getImplied_volatility(), 2));

        // The Greek columns pass 3 to StockUtils.formatDecimal, while the percentage cells pass 2
        // to StringFormatter.
        currentHolder.callDeltaText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(0).getDelta(), 3));

        currentHolder.putDeltaText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(1).getDelta(), 3));

        currentHolder.callGammaText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(0).getGamma(), 3));

        currentHolder.putGammaText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(1).getGamma(), 3));

        currentHolder.callVegaText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(0).getVega(), 3));

        currentHolder.putVegaText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(1).getVega(), 3));

        currentHolder.callThetaText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(0).getTheta(), 3));

        currentHolder.putThetaText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(1).getTheta(), 3));

        currentHolder.callRhoText.setText(options.get(position).getItems().get(0) == null ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(0).getRho(), 3));

        currentHolder.putRhoText.setText(options.get(position).getItems().size() == 1 ? "--" : StockUtils.formatDecimal(options.get(position).getItems().get(1).getRho(), 3));

        // The background highlight uses the theme colour fields, not the text-colour locals above.
        updateBackgroundColors(position, currentHolder);

        setClickListeners(position);

        // Registers this row's scroll views for syncing. This runs on every bind, including each
        // rebind of a recycled view.
        leftScrollViews.add(currentHolder.leftScroll);
        rightScrollViews.add(currentHolder.rightScroll);

        // Makes the row's scroll views call back into this adapter when they scroll.
        currentHolder.attachScrollViews();

        return convertView;

    }

    /**
     * The listeners capture this row's position, and each rebind replaces them, so a recycled view
     * reports its newest position.
     */
    private void setClickListeners(final int position) {
        currentHolder.callRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionClickListener != null)
                    optionClickListener.onCallClick(v, position);
            }
        });
        currentHolder.putRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionClickListener != null)
                    optionClickListener.onPutClick(v, position);
            }
        });
    }

    /**
     * Registers the header pair. It keeps them as the views each sync loop scrolls with y fixed at
     * 0, adds them to the sync lists, and points their callbacks at this adapter.
     */
    public void bindScrollViews(SyncHorizontalScrollViewLeft scrollView1, SyncHorizontalScrollViewRight scrollView2) {
        leftScrollView = scrollView1;
        rightScrollView = scrollView2;

        this.leftScrollViews.add(scrollView1);
        this.rightScrollViews.add(scrollView2);
        scrollView1.setScrollView(this);
        scrollView2.setScrollView(this);
    }

    /**
     * Unlike setQuote, this does not call notifyDataSetChanged, so the caller must trigger the
     * redraw. The list is stored rather than copied, so later changes to it show on the next bind.
     */
    public void setData(List<OptionInfos> option, StockQuote quote) {

        this.options = option;
        this.quote = quote;

    }

    /**
     * Redraws every visible row, which recomputes the call/put highlight against the new current
     * price.
     */
    public void setQuote(StockQuote quote) {
        this.quote = quote;
        notifyDataSetChanged();
    }

    /**
     * Calls setNoPressBollean(false) on each registered scroll view, header and row views alike.
     */
    public void resetScrollState() {
        if (leftScrollViews != null && leftScrollViews.size() > 0) {
            for (int i = 0; i < leftScrollViews.size(); i++) {
                leftScrollViews.get(i).setNoPressBollean(false);
            }
        }
        if (rightScrollViews != null && rightScrollViews.size() > 0) {
            for (int i = 0; i < rightScrollViews.size(); i++) {
                rightScrollViews.get(i).setNoPressBollean(false);
            }
        }
    }

    /**
     * A current price strictly above the strike highlights the call half; otherwise the put half
     * is highlighted. For a strike of 10, a current of 10.2 highlights the call, while 10 or 9.8
     * highlights the put. With no quote, a reused view keeps whatever backgrounds it last had.
     */
    private void updateBackgroundColors(int position, ViewHolder viewHolder) {

        double strike = options.get(position).getPrice();
        if (quote != null) {
            if (quote.current > strike) {
                viewHolder.callRoot.setBackgroundColor(callColor);
                viewHolder.putRoot.setBackgroundColor(Color.TRANSPARENT);
            } else if (quote.current <= strike) {
                viewHolder.putRoot.setBackgroundColor(putColor);
                viewHolder.callRoot.setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    /**
     * 右侧滚动到指定位置，左侧按镜像位置滚动
     *
     * @param x     滑动的 X 位置
     * @param y     滑动的 Y 位置
     * @param oldx  上次滑动的 X 位置
     * @param oldy  上次滑动的 Y 位置
     */
    public void syncScrollFromLeft(int x, int y, int oldx, int oldy) {

        // Raised before the loops and still set when this method returns.
        syncing = true;

        int i = 0;
        int maxRightScrollX = 0;
        int scrollToX2 = 0;
        // Each right view goes to x, y. The kept value is that view's scrollX read after scrollTo,
        // which the view may have clamped, and the last view in the list wins.
        for (i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setNoPressBollean(false);
            rightScrollViews.get(i).scrollTo(x, y);
            maxRightScrollX = rightScrollViews.get(i).getScrollX();
            scrollX = x;
            scrollY = y;
            // The header right view follows horizontally, with a vertical offset of 0.
            rightScrollView.scrollTo(scrollX, 0);
        }
        for (i = 0; i < leftScrollViews.size(); i++) {
            // This is the left view's scroll range: content width minus viewport width. With
            // content 900 and viewport 300 the range is 600, so a right offset of 150 puts the
            // left view at 450, the same distance from the opposite end.
            scrollToX2 = leftScrollViews.get(i).getChildAt(0).getMeasuredWidth() - leftScrollViews.get(i).getMeasuredWidth();
            leftScrollViews.get(i).setNoPressBollean(false);
            leftScrollViews.get(i).scrollTo(scrollToX2 - maxRightScrollX, y);
            mirroredScrollX = scrollToX2 - maxRightScrollX;
            mirroredScrollY = y;
            leftScrollView.scrollTo(mirroredScrollX, 0);
        }

    }

    /**
     * 左侧滚动到指定位置，右侧按镜像位置滚动
     *
     * @param x     滑动的 X 位置
     * @param y     滑动的 Y 位置
     * @param oldx  上次滑动的 X 位置
     * @param oldy  上次滑动的 Y 位置
     */
    public void syncScrollFromRight(int x, int y, int oldx, int oldy) {

        syncing = true;

        int i = 0;
        int scrollToX = 0;
        int MaxLeftScrollX = 0;
        // Same steps as syncScrollFromLeft with the roles swapped. Left views take x, y, and right
        // views take their own range minus the offset read from the last left view.
        for (i = 0; i < leftScrollViews.size(); i++) {
            // This is read after scrollTo, so it is the clamped position from this call.
            leftScrollViews.get(i).setNoPressBollean(false);
            leftScrollViews.get(i).scrollTo(x, y);
            MaxLeftScrollX = leftScrollViews.get(i).getScrollX();
            scrollX = x;
            scrollY = y;
            leftScrollView.scrollTo(scrollX, 0);
        }
        for (i = 0; i < rightScrollViews.size(); i++) {
            // A right content width of 800 in a 200-wide view gives a range of 600. A left offset
            // of 0 then puts the right views at 600, their far end.
            scrollToX = rightScrollViews.get(i).getChildAt(0).getMeasuredWidth() - rightScrollViews.get(i).getMeasuredWidth();
            rightScrollViews.get(i).setNoPressBollean(false);
            rightScrollViews.get(i).scrollTo(scrollToX - MaxLeftScrollX, y);
            mirroredScrollX = scrollToX - MaxLeftScrollX;
            mirroredScrollY = y;
            rightScrollView.scrollTo(mirroredScrollX, 0);
        }
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        optionClickListener = listener;
    }

    /**
     * Caches a row's view lookups so recycled rows skip findViewById. It is stored as the row
     * view's tag.
     */
    private class ViewHolder {

        private SyncHorizontalScrollViewLeft leftScroll;
        private SyncHorizontalScrollViewRight rightScroll;

        TextView exercisePriceText;

        // 现价
        TextView callCurrentText, putCurrentText;
        // 涨跌幅
        AutoResizeTextView callChangeText, putChangeText;

        TextView buyCallPriceText,
                buyPutPriceText,
                sellCallPriceText,
                sellPutPriceText,
                buyCallNumberText,
                buyPutNumberText,
                sellCallNumberText,
                sellPutNumberText,
                callAmountText,
                putAmountText,
                callOpenInterestText,
                putOpenInterestText,
                callIntrinsicValueText,
                putIntrinsicValueText,
                callPremiumRateText,
                putPremiumRateText,
                callLeverRateText,
                putLeverRateText,
                callImpliedVolatilityText,
                putImpliedVolatilityText,
                callDeltaText,
                putDeltaText,
                callGammaText,
                putGammaText,
                callVegaText,
                putVegaText,
                callThetaText,
                putThetaText,
                callRhoText,
                putRhoText;

        View callRoot, putRoot;

        /**
         * Relies on the row layout containing every id looked up here; a missing id would leave
         * the matching field null.
         */
        public ViewHolder(View convertView) {

            leftScroll = (SyncHorizontalScrollViewLeft) convertView.findViewById(R.id.scroll1);
            rightScroll = (SyncHorizontalScrollViewRight) convertView.findViewById(R.id.scroll2);

            exercisePriceText = (TextView) convertView.findViewById(R.id.exercise_price_tv);

            callCurrentText = (TextView) convertView.findViewById(R.id.current_call_tv);
            putCurrentText = (TextView) convertView.findViewById(R.id.current_put_tv);
            callChangeText = (AutoResizeTextView) convertView.findViewById(R.id.change_call_tv);
            putChangeText = (AutoResizeTextView) convertView.findViewById(R.id.change_put_tv);

            /*买一*/
            buyCallPriceText = (TextView) convertView.findViewById(R.id.buy_order_call_tv_price);
            buyPutPriceText = (TextView) convertView.findViewById(R.id.buy_order_put_tv_price);
            /*卖一*/
            sellCallPriceText = (TextView) convertView.findViewById(R.id.sell_order_call_tv_price);
            sellPutPriceText = (TextView) convertView.findViewById(R.id.sell_order_put_tv_price);
            /*买一卖一数量*/
            buyCallNumberText = (TextView) convertView.findViewById(R.id.buy_order_call_tv_number);
            buyPutNumberText = (TextView) convertView.findViewById(R.id.buy_order_put_tv_number);
            sellCallNumberText = (TextView) convertView.findViewById(R.id.sell_order_call_tv_number);
            sellPutNumberText = (TextView) convertView.findViewById(R.id.sell_order_put_tv_number);

            /*成交量*/
            callAmountText = (TextView) convertView.findViewById(R.id.amount_call_tv);
            putAmountText = (TextView) convertView.findViewById(R.id.amount_put_tv);

            /*持仓量*/
            callOpenInterestText = (TextView) convertView.findViewById(R.id.open_interest_call_tv);
            putOpenInterestText = (TextView) convertView.findViewById(R.id.open_interest_put_tv);

            /*内含价值*/
            callIntrinsicValueText = (TextView) convertView.findViewById(R.id.inside_value_call_tv);
            putIntrinsicValueText = (TextView) convertView.findViewById(R.id.inside_value_put_tv);

            /*溢价率*/
            callPremiumRateText = (TextView) convertView.findViewById(R.id.premium_rate_call_tv);
            putPremiumRateText = (TextView) convertView.findViewById(R.id.premium_rate_put_tv);

            /*杠杆率*/
            callLeverRateText = (TextView) convertView.findViewById(R.id.lever_rate_call_tv);
            putLeverRateText = (TextView) convertView.findViewById(R.id.lever_rate_put_tv);

            /*隐含波动率*/
            callImpliedVolatilityText = (TextView) convertView.findViewById(R.id.implied_volatility_call_tv);
            putImpliedVolatilityText = (TextView) convertView.findViewById(R.id.implied_volatility_put_tv);

            /*德尔塔*/
            callDeltaText = (TextView) convertView.findViewById(R.id.delta_call_tv);
            putDeltaText = (TextView) convertView.findViewById(R.id.delta_put_tv);

            /*伽马*/
            callGammaText = (TextView) convertView.findViewById(R.id.gamma_call_tv);
            putGammaText = (TextView) convertView.findViewById(R.id.gamma_put_tv);

            /*维加*/
            callVegaText = (TextView) convertView.findViewById(R.id.vega_call_tv);
            putVegaText = (TextView) convertView.findViewById(R.id.vega_put_tv);

            /*西塔*/
            callThetaText = (TextView) convertView.findViewById(R.id.theta_call_tv);
            putThetaText = (TextView) convertView.findViewById(R.id.theta_put_tv);

            /*罗*/
            callRhoText = (TextView) convertView.findViewById(R.id.rho_call_tv);
            putRhoText = (TextView) convertView.findViewById(R.id.rho_put_tv);

            // left_root is the call half and right_root the put half. Both receive click listeners
            // and highlight backgrounds.
            callRoot = convertView.findViewById(R.id.left_root);
            putRoot = convertView.findViewById(R.id.right_root);
        }

        /**
         * Called on each bind so the row's scroll views report to this adapter.
         */
        public void attachScrollViews() {
            leftScroll.setScrollView(OptionTAdapter.this);
            rightScroll.setScrollView(OptionTAdapter.this);
        }
    }
}
