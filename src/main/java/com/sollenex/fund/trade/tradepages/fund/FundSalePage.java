/*
 * Drives the sell screen for an ordinary fund on top of the shared trade-input page. Selecting a
 * pay channel fires two independent requests: one for the fund's trade rules and one for the
 * user's holding. Their results are kept in tradeFund and holdingFund and feed the min, max and
 * keep limits, the input hint and the amount warnings. When the fund supports realtime sale, a
 * list of sale options is built into chooseContainer. Its checkState and order.isRealtime decide
 * which limit and which hint text apply. Fee hints may trigger a product-info lookup that caches
 * the product type and then re-runs itself.
 */
package com.sollenex.fund.trade.tradepages.fund;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.FundOrderHandler;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.trade.tradepages.TradeInputPage;

import java.util.List;

/**
 * 普通基金卖出页
 */
@DJRouteNode(desc = "普通基金卖出页", pageId = 15, path = "/fund/sale")
public class FundSalePage extends TradeInputPage {
    /**
     * Null until the first trade-info response arrives, so every reader checks it and falls back
     * to -1 or to no hints.
     */
    TradeFundInfo tradeFund;
    /**
     * Holds one of the three state constants below and survives rebuilds of the option list. It is
     * reset to stateUnset only when a cash channel hides the options.
     */
    int checkState = -1;
    private final
    int stateSelected = 1;
    private final
    int stateUnselected = 0;
    private final
    int stateUnset = -1;
    /**
     * Stays -1 in the code shown here, and is only compared against realtimeMax when the
     * over-limit warning is chosen.
     */
    double realtimeLimit = -1;
    /**
     * Holds the last realtime_max used by getMaxAmount, so appendAmountHint can choose its warning
     * text without refetching tradeFund.
     */
    double realtimeMax = -1;

    /**
     * Written by the holding response, which then refreshes the input hint.
     */
    HoldingFund holdingFund;

    public FundSalePage(WindowController wc,
                        Bundle bundle) {
        super(wc, bundle);
        // The fiscal flag comes from the order's code_type and decides which set of pay channels
        // is loaded.
        boolean fiscal = ProductTypeManager.isFiscalType(order.code_type);
        loadPayChannels(fiscal);
    }

    /**
     * Fires two parallel requests for the chosen channel, and nothing here orders their responses.
     * Each response path, whether success, HTTP error or response error, cancels the loading
     * delay, so the loader stops whichever request finishes.
     */
    @Override
    protected void onChannelSelected() {

        HttpSubscriber<TradeFundInfo> httpSubscriber = new HttpSubscriber<TradeFundInfo>() {
            @Override
            public void onNext(TradeFundInfo tradeFundInfo) {
                handleTradeFundInfo(tradeFundInfo);
            }

            private void handleTradeFundInfo(TradeFundInfo tradeFundInfo) {
                cancelLoadingDelay();
                // tradeFund must be stored before onChannelChanged runs, because the limit getters
                // it reaches read tradeFund.
                tradeFund = tradeFundInfo;
                // The risk level and fund name are copied into the order so that later steps, such
                // as the fee-hint click, can use them without tradeFund.
                order.orderRisk = tradeFundInfo.risk_level;
                order.fd_name = tradeFundInfo.fd_name;

                onChannelChanged();
                // Only funds with realtime support get the option list, so for other funds
                // checkState stays unset and chooseContainer is left untouched here.
                if (tradeFundInfo.support_realtime) {
                     buildSaleOptions();
                }
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                cancelLoadingDelay();
            }

            @Override
            public void onRspError(int error_code, String error_desc) {
                super.onRspError(error_code, error_desc);
                cancelLoadingDelay();
            }
        };
        // Registering the subscriber with the page ties its lifetime to the page's subscriptions.
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getTradeApi2()
                .getTradeFundInfo(order.fd_code, "024", order.channel, order.transactionAccountId, httpSubscriber);

        //get holding info
        HttpSubscriber<HoldingFund> holdingSubscriber = new HttpSubscriber<HoldingFund>() {
            @Override
            public void onNext(HoldingFund holdingFund) {
                handleHoldingFund(holdingFund);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                cancelLoadingDelay();
            }

            @Override
            public void onRspError(int error_code, String error_desc) {
                super.onRspError(error_code, error_desc);
                cancelLoadingDelay();
            }

            private void handleHoldingFund(HoldingFund fund) {
                cancelLoadingDelay();
                holdingFund = fund;
                updateInputHint();
            }
        };
        addSubscription(holdingSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getHoldingFund(order.fd_code, holdingSubscriber);
    }

    /**
     * Rebuilds the option list from scratch each time, so repeated calls never duplicate rows. The
     * list holds a header and a divider, then each sale_info entry followed by its own divider.
     * For example, two entries give five children, and only the two item rows contain a checkbox.
     */
    void buildSaleOptions() {
        if (tradeFund == null) {
            return;
        }
        chooseContainer.removeAllViews();
        chooseContainer.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        chooseContainer.addView(createHeaderView());
        chooseContainer.addView(createDividerView());
        for (int i = 0; i < tradeFund.sale_info.size(); i++) {
            TradeFundInfo.SaleInfo saleInfo = tradeFund.sale_info.get(i);
            chooseContainer.addView(createSaleItem(chooseContainer, saleInfo));
            chooseContainer.addView(createDividerView());
        }

        // The container is shown only for non-cash channels.
        if (!PayChannel.isCashChannel(order.channel)) {
            chooseContainer.setVisibility(View.VISIBLE);
        } else {
            chooseContainer.setVisibility(View.GONE);
            // This reset runs after createSaleItem has already set order.isRealtime to true. It
            // wins, so a cash channel always sells non-realtime, and the next rebuild starts again
            // from the unset default.
            checkState = -1;
            order.isRealtime = false;
        }

        // Refreshes the channel view and the input hint after the list, because building the items
        // may have changed order.isRealtime.
        onChannelChanged();
        updateInputHint();
    }

    View createSaleItem(ViewGroup parent, final TradeFundInfo.SaleInfo saleInfo) {
        final View view = ViewInflater.inflate(R.layout.cash_sale_choose_item, parent, false);

        // checkState survives rebuilds in buildSaleOptions. The first item built while unset flips it
        // to selected, so realtime is the default and later items take the selected branch.
        // Selected marks realtime items, unselected marks the others. order.isRealtime ends true
        // unless the state is unselected.
        if (checkState == stateUnset) {
            ((ImageView) view.findViewById(R.id.checkbox))
                    .setImageDrawable(ResourceUtil.getDrawable(
                            saleInfo.is_realtime ?
                                    R.drawable.common_icon_checkbox_selected
                                    : R.drawable.common_icon_checkbox
                    ));
            checkState = stateSelected;
            order.isRealtime = true;
        } else if (checkState == stateSelected) {
            ((ImageView) view.findViewById(R.id.checkbox))
                    .setImageDrawable(ResourceUtil.getDrawable(
                            saleInfo.is_realtime ?
                                    R.drawable.common_icon_checkbox_selected
                                    : R.drawable.common_icon_checkbox
                    ));
            order.isRealtime = true;
        } else {
            ((ImageView) view.findViewById(R.id.checkbox))
                    .setImageDrawable(ResourceUtil.getDrawable(
                            saleInfo.is_realtime ?
                                    R.drawable.common_icon_checkbox
                                    : R.drawable.common_icon_checkbox_selected
                    ));
            order.isRealtime = false;
        }

        ((TextView) view.findViewById(R.id.title)).setText(saleInfo.title);
        // Rows with an empty desc keep the layout's default explain text.
        if (!FundStringUtil.isEmpty(saleInfo.desc)) {
            SpannableString highlightText = new SpannableString(saleInfo.desc);
            if (!FundStringUtil.isEmpty(saleInfo.highlight)) {
                // The highlight substring is coloured at its first occurrence in desc.
                int start = saleInfo.desc.indexOf(saleInfo.highlight);
                int end = start + saleInfo.highlight.length();
                highlightText.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) view.findViewById(R.id.explain)).setText(highlightText);
            } else {
                ((TextView) view.findViewById(R.id.explain)).setText(saleInfo.desc);
            }
        }

        // Tapping a row makes it the only checked one. It copies the row's is_realtime into the
        // order and records checkState so later rebuilds keep the choice. It clears every checkbox
        // in the container, skipping the header and dividers, which have none, and then checks
        // this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.isRealtime = saleInfo.is_realtime;
                checkState = order.isRealtime ? stateSelected : stateUnselected;
                for (int i = 0; i < chooseContainer.getChildCount(); i++) {
                    View item = chooseContainer.getChildAt(i);
                    if (item.findViewById(R.id.checkbox) != null) {
                        ((ImageView) item.findViewById(R.id.checkbox))
                                .setImageDrawable(ResourceUtil
                                        .getDrawable(R.drawable.common_icon_checkbox));
                    }
                }
                ((ImageView) view.findViewById(R.id.checkbox))
                        .setImageDrawable(ResourceUtil.getDrawable(R.drawable.common_icon_checkbox_selected));
                // Both refreshes run after the order flag changes, so the limits and hints reflect
                // the new sale mode.
                onChannelChanged();
                updateInputHint();
            }
        });
        return view;
    }

    /**
     * Builds a full-width divider one pixel line tall, sized for a LinearLayout parent.
     */
    View createDividerView() {
        View divider = new View(mWindowController.getHostActivity());
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px)));
        return divider;
    }

    /**
     * Builds the left-aligned section title with a fixed 35dp height. The text size is given in
     * raw pixels because the dimension is already resolved to pixels.
     */
    View createHeaderView() {
        TextView headerView = new TextView(mWindowController.getHostActivity());
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16));
        headerView.setText("转出方式");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_35dp));
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
        headerView.setLayoutParams(layoutParams);
        return headerView;
    }

    /**
     * The fund's detail hints appear only for non-realtime sale. Realtime sale and a missing
     * tradeFund both return null.
     */
    @Override
    protected List<String> getHints() {
        if (tradeFund != null && !order.isRealtime) {
            return tradeFund.detail;
        } else {
            return null;
        }
    }

    @Override
    protected void updatePayTips() {
        if (order != null && Action.isSale(order.action) && PayChannel.isCashChannel(order.channel)) {
            payTips.setVisibility(View.VISIBLE);
            payTips.setText("卖出基金转入现金宝，不放过每一天的收益");
        } else if (order != null && ProductTypeManager.isMfProduct(order.fd_code) && tradeFund != null && tradeFund.support_realtime) {
            payTips.setVisibility(View.VISIBLE);
            String format = ResourceUtil.getString(R.string.quick_sale_tips);
            String subStr = ResourceUtil.getString(R.string.quick_sale_protocol);

            // Only the substring matching the protocol resource is clickable. It is drawn in the
            // support colour without underline, and its tap highlight is made transparent.
            SpannableString spannableString = new SpannableString(format);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                    ds.setUnderlineText(false);
                    payTips.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
                }

                @Override
                public void onClick(View widget) {
                    RouteManager.getInstance().openUrlSimple(mWindowController, "https://broker.example/article/524.html");
                }
            }, format.indexOf(subStr), format.indexOf(subStr) + subStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is required for the ClickableSpan to receive taps.
            payTips.setMovementMethod(LinkMovementMethod.getInstance());

            payTips.setText(spannableString);
        } else {
            payTips.setVisibility(View.GONE);
        }
    }

    /**
     * For a money fund with realtime support on a non-cash channel, the builder is emptied and
     * nothing else is added. Every other case gets the parent's hints.
     */
    @Override
    protected void appendHints(SpannableStringBuilder textBuilder) {
        if (ProductTypeManager.isMfType(ProductTypeManager.getProductType(order.fd_code))
                && tradeFund != null && tradeFund.support_realtime && !PayChannel.isCashChannel(payChannel.getChannel(order.channel))) {
            textBuilder.clear();
        } else {
            super.appendHints(textBuilder);
        }
    }

    @Override
    protected void appendFeeHint(SpannableStringBuilder builder) {
        // getProductTypeOrDefault returns "info" while the real type is still unknown. In that
        // case the fee hint is deferred to loadProductInfo, which re-enters this method once the
        // type is cached.
        Logger.log("货基赎回", ProductTypeManager.getProductTypeOrDefault(order.fd_code));

        if (ProductTypeManager.getProductTypeOrDefault(order.fd_code).equalsIgnoreCase("info")) {
            loadProductInfo(builder, order.fd_code);
            return;
        }

        // The redemption-fee line is added only when the fund is neither a money fund nor a fiscal
        // product.
        if (isRedeemFeeApplicable()) {
            String feeTitle = "\u00B7 ";
            builder.append(feeTitle);
            String feeHint = "若持有时间少于7日，基金公司将收取1.5%赎回费，详情参考 交易规则";
            SpannableString span = new SpannableString(feeHint);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                    ds.setUnderlineText(false);
                    contentText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));

                }

                @Override
                public void onClick(View view) {
                    onFeeHintClick();
                }
            };
            // Offsets 30 to 34 cover exactly the last four characters of feeHint, the trade-rules
            // words after the space. Changing the hint text means recounting these offsets.
            span.setSpan(clickableSpan, 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
            builder.append("\n");
        }
    }

    /**
     * Both checks use the cached product type, so the answer can change after loadProductInfo
     * stores a new type.
     */
    private boolean isRedeemFeeApplicable() {
        return !ProductTypeManager.isMfType(ProductTypeManager.getProductType(order.fd_code))
                && !ProductTypeManager.isFiscalType(ProductTypeManager.getProductType(order.fd_code));
    }

    /**
     * Network errors are ignored here, leaving the fee hint without the fee line. Response errors
     * fall through to the base subscriber.
     */
    private void loadProductInfo(final SpannableStringBuilder builder, String code) {
        HttpSubscriber<ProductInfo.Info> httpSubscriber = new HttpSubscriber<ProductInfo.Info>() {
            @Override
            public void onNext(ProductInfo.Info info) {
                handleProductInfo(info);
            }

            private void handleProductInfo(ProductInfo.Info info) {
                // Incomplete responses are dropped before caching, so an empty code or type is
                // never stored and appendFeeHint is not re-run.
                if (info == null || FundStringUtil.isEmpty(info.code) || FundStringUtil.isEmpty(info.type)) {
                    return;
                }
                //更新产品类型
                ProductTypeManager.putProductType(info.code, info.type);
                //重新call appendFeeHint
                appendFeeHint(builder);
            }

            @Override
            public void onHttpError(VolleyError e) {
            }
        };
        FundHttpManager.getInstance().getTradeApi2().requestProductInfo(code, httpSubscriber);
    }

    @Override
    public int getPageID() {
        // Returns the same id as the route annotation's pageId.
        return 15;
    }

    /**
     * 可卖出份额
     */
    @Override
    protected double getMaxAmount() {
        // Returns -1, the not-available marker, while the channel list or the selected channel is
        // missing. A known channel with zero volume returns 0 at once.
        if (payChannel == null || FundStringUtil.isEmpty(order.channel)) {
            return -1;
        }
        PayChannel.Channel channel = payChannel.getChannel(order.channel);
        double channelVolume = 0;
        // A channel id not found in payChannel leaves channelVolume at 0 instead of returning
        // early.
        if (channel != null) {
            channelVolume = payChannel.getChannel(order.channel).volume;
            if (0 == channelVolume) {
                return 0;
            }
        }
        // Realtime sale is capped by the fund's realtime maximum, which is also cached for
        // appendAmountHint. For example, a channel volume of 1000 and realtime_max of 500 give
        // 500, while a non-realtime sale gives the full 1000.
        if (order.isRealtime && tradeFund != null && tradeFund.realtime_max != -1) {
            realtimeMax = tradeFund.realtime_max;
            return Math.min(channelVolume, realtimeMax);
        }
        return channelVolume;
    }

    @Override
    protected double getMinAmount() {
        if (tradeFund != null) {
            // The minimum comes straight from tradeFund. Without it, -1 tells callers there is no
            // minimum yet.
            return tradeFund.min;
        }
        return -1;
    }

    @Override
    protected double getMinKeep() {
        if (tradeFund != null) {
            return tradeFund.minHold;
        }
        return -1;
    }

    @Override
    protected double getDailyLimit() {
        // This getter and the three below always return -1, the same no-value marker the other
        // getters use, so no daily limit or rate applies to this sale.
        return -1;
    }

    @Override
    protected double getDailyRemain() {
        return -1;
    }

    @Override
    protected double getFeeRate() {
        return -1;
    }

    @Override
    protected double getDiscountRate() {
        return -1;
    }

    @Override
    protected String getInputHintText() {
        // Money funds get their own hints. With realtime selected and a realtime cap, the hint
        // shows the smaller of the cap and the channel volume. Otherwise it shows getMaxAmount.
        // Other fund types use the parent's hint.
        if (ProductTypeManager.isMfType(ProductTypeManager.getProductType(order.fd_code))) {
            if (checkState == stateSelected && tradeFund != null && tradeFund.realtime_max != -1) {
                double tmp = Math.min(tradeFund.realtime_max, payChannel.getChannel(order.channel).volume);
                return String.format(ResourceUtil.getString(R.string.mf_quick_sale_max_hint), FundStringUtil.formatNumber(tmp));
            } else {
                return String.format(ResourceUtil.getString(R.string.hint_sale_limit_channel_max), FundStringUtil.formatNumber(getMaxAmount()));
            }
        } else {
            return super.getInputHintText();
        }
    }

    @Override
    protected void submitOrder() {
        // Submission is handed entirely to the shared order handler's sell flow.
        FundOrderHandler.getInstance().sell(order, mWindowController);
    }

    /**
     * Non-money funds use the parent's checks. For money funds the branches are tried in order,
     * and only the first match applies. Take max 100, min 1 and keep 10: an input of 150 is over
     * the max and disables confirm, and 100 sells everything and enables it. An input of 0.5 is
     * below the minimum, and 95 would leave 5 below the keep, so both disable confirm. With max 8,
     * any partial sale below 8 must become a full sale. Inputs matching no branch leave confirm
     * unchanged here.
     */
    @Override
    protected void appendAmountHint(double inputAmount, SpannableStringBuilder builder) {
        if (!ProductTypeManager.isMfType(ProductTypeManager.getProductType(order.fd_code))) {
            super.appendAmountHint(inputAmount, builder);
            return;
        } else {
            // Empty or zero input gives no warning at all.
            if (inputAmount <= 0) {
                return;
            }
            if (getMaxAmount() != -1 && inputAmount > getMaxAmount()) {
                String s = FundStringUtil.formatNumber(getMaxAmount());
                String spanStr;
                Logger.log("max = " + s);
                // Picks between the channel-maximum wording and the realtime-limit resource, using
                // the realtime flag and the cached realtimeMax.
                if (!order.isRealtime || realtimeMax >= realtimeLimit || realtimeMax <= -1) {
                    spanStr = "该渠道最多可卖出" + s + "份";
                } else {
                    spanStr = String.format(ResourceUtil.getString(R.string.warning_sale_limit_realtime_max), s);
                }
                SpannableString span = new SpannableString(spanStr);
                span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        span.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Only the number inside the message gets the medium typeface, found by its first
                // occurrence in the text.
                span.setSpan(new CustomTypefaceSpan(spanStr, FontUtils.getMediumTypeface(getHostActivity())), spanStr.indexOf(s),
                        spanStr.indexOf(s) + s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
                setConfirmEnabled(false);
            } else if (getMaxAmount() != -1 && inputAmount == getMaxAmount()) {
                setConfirmEnabled(true);
            } else if (getMinKeep() != -1 && inputAmount < getMaxAmount() && getMaxAmount() < getMinKeep() + getMinAmount()) {
                SpannableString span = new SpannableString("卖出后剩余份额低于基金最低保留份额，请您全部卖出");
                span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        span.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
                setConfirmEnabled(false);
            } else if (getMinKeep() != -1 && inputAmount < getMinAmount() && getMaxAmount() >= getMinKeep() + getMinAmount()) {
                // The minimum is shown with two decimals, for example 1 becomes "1.00", and that
                // same string is located for the bold span.
                String s = String.format("%.2f", getMinAmount());
                String spanStr = "最低卖出份额" + s + "份 ";
                SpannableString span = new SpannableString(spanStr);
                span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        span.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan(spanStr, FontUtils.getMediumTypeface(getHostActivity())), spanStr.indexOf(s),
                        spanStr.indexOf(s) + s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
                setConfirmEnabled(false);
            } else if (getMinKeep() != -1 && inputAmount > getMinAmount()
                    && getMaxAmount() >= getMinKeep() + getMinAmount() && getMaxAmount() - inputAmount < getMinKeep()) {
                SpannableString span = new SpannableString("卖出后剩余份额低于基金最低保留份额，请您全部卖出");
                span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        span.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
                setConfirmEnabled(false);
            }
        }
    }

    @Override
    protected void initPaymentView() {
        // The parent must build the views first, since the lines below change views it creates.
        super.initPaymentView();
        saleToView.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.confirm_sale);
        ((TextView) inputContainer.findViewById(R.id.item_title)).setText("卖出份额");
    }

    /**
     * After the parent's handling, it reports the click event and then opens page 114 with the
     * fund's code, name and an id of 1. The name comes from the order, which handleTradeFundInfo
     * fills.
     */
    @Override
    protected void onFeeHintClick() {
        super.onFeeHintClick();
        //数据上报
        EventManager.getInstance().report(new DJEvent(10602, 1));

        Bundle bundle = new Bundle();
        bundle.putString("key_code", order.fd_code);
        bundle.putString("key_name", order.fd_name);
        bundle.putInt("id", 1);
        RouteManager.getInstance().openPage(mWindowController, 114, bundle);
    }
}
