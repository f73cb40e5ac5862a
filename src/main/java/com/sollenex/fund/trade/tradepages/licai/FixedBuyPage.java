/*
 * Builds a page for buying a fixed-income product by converting shares out of an existing holding,
 * on top of the shared trade input page. Creating the alternate view starts a holdings request.
 * Its response tags each holding with its account, picks the first one, binds the sale and target
 * rows, and asks for that pair's conversion limits, which set minAmount, maxAmount and minHold.
 * Typed amounts go through a text watcher into updateWarning, which sets the convert button's
 * state and shows any limit warning followed by detail lines. The convert button fills
 * transformOrder from the selected holding and dispatches it; channel selection loads
 * TradeFundInfo, which feeds the fee, limit and income getters, and submitOrder sends the
 * inherited order as a FixedOrder.
 */
package com.sollenex.fund.trade.tradepages.licai;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.TransformFundInfo;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.trade.tradepages.TradeInputPage;
import com.sollenex.fund.trade.ui.widget.MFTransformSelectorView;
import com.logging.core.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 理财产品转换转入界面
 */
@DJRouteNode(desc = "理财产品购买", path = "/licai/buy", pageId = 67)
public class FixedBuyPage extends TradeInputPage implements MFTransformSelectorView.SelectWayListener {

    View pageView;
    private View itemTitle;
    MFTransformSelectorView selectorView;
    LinearLayout outLayout;
    TextView saleFundName;
    TextView saleCode;
    TextView buyFundName;
    TextView buyCode;
    Button saleButton;
    EditText moneyInput;
    TextView allAmountView;
    TextView transformContentText;
    View deleteView;
    /**
     * Holdings grouped by account from the holdings response; also passed to the selector when it
     * is first created.
     */
    List<TradeAccountHolding> holdingList;
    TradeAccountHoldings holdings;
    TradeFundInfo fundInfo;
    /**
     * Conversion order built on this page, separate from the inherited order; the convert button
     * dispatches it.
     */
    TransformOrder transformOrder;
    /**
     * Holding currently chosen as the conversion source, set by the holdings response or by
     * onWaySelected; null while nothing is held.
     */
    TradeAccountHolding.Holding holding;
    private List<String> detailList;
    private long queryDate;
    private TextView unitView;
    private View channelCard;
    private View transformInputContainer;
    private View transformRateContainer;

    /**
     * volume is the chosen holding's volume, copied in bindHoldings; minHold, minAmount and
     * maxAmount come from the conversion info response and stay 0 until it arrives.
     */
    double volume = 0, minHold = 0, minAmount = 0, maxAmount = 0;

    public FixedBuyPage(WindowController wc, Bundle arguments) {
        super(wc, arguments);
    }

    @Override
    public void visible() {
        super.visible();
        // Runs the user check after the base class has made the page visible, passing the
        // inherited order.
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    @Override
    protected void appendAmountInfo(double sale, SpannableStringBuilder sb) {
        // Income is only estimated for FixedOrder instances; other order types add nothing.
        if (!(order instanceof FixedOrder)) {
            return;
        }
        FixedOrder fixedOrder = (FixedOrder) order;
        double incomeYeild = fixedOrder.income_yeild;
        // Shown only once the amount reaches the channel minimum and a positive yield is known.
        // Example: income_yeild 3.5 and sale 20000 give 3.5 * 20000 / 10000 = 7.0, which is then
        // formatted and coloured.
        if (sale > 0 && sale >= this.getMinAmount() && incomeYeild > 0) {
            String maxYield = FundStringUtil.formatNumber(incomeYeild * sale / 10000.0);

            SpannableString ss = new SpannableString("预计到期后可获收益：" + maxYield + "元" + "（收益为预估值，实际以到账为准）\n");
            // Colours just the formatted amount, found by locating it in the line just built.
            ss.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                    ss.toString().indexOf(maxYield),
                    ss.toString().indexOf(maxYield) + maxYield.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(ss);
        }
    }

    @Override
    protected void appendAmountWarning(double sale, SpannableStringBuilder sb, boolean overSale) {
        // Always passes true for overSale, whatever the caller passed.
        super.appendAmountWarning(sale, sb, true);
    }

    @Override
    protected void onChannelSelected() {
        // Loads the fund info for the newly selected channel; every outcome dismisses the loading
        // indicator.
        final HttpSubscriber<TradeFundInfo> subscriber = new HttpSubscriber<TradeFundInfo>() {
            @Override
            public void onNext(TradeFundInfo fundInfo) {
                handleFundInfo(fundInfo);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                dismissLoading();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoading();
            }

            public void handleFundInfo(TradeFundInfo fundInfo) {
                dismissLoading();
                if (null != fundInfo) {
                    FixedBuyPage.this.fundInfo = fundInfo;
                    order.orderRisk = fundInfo.risk_level;
                    order.fd_name = fundInfo.fd_name;
                    // Copies risk level, name and minimum into the inherited order so the shared
                    // input checks use this channel's values.
                    order.minMount = fundInfo.min;
                }
                // Runs even when the response body is null, so the page still refreshes with
                // whatever fundInfo it held before.
                onChannelChanged();
                updateInputHint();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(
                order.fd_code,
                order.action,
                order.channel,
                order.transactionAccountId,
                subscriber);
    }

    @Override
    protected void updateTips(String defValue) {
        super.updateTips(defValue);
    }

    @Override
    protected View createAlternateView(final ViewGroup container) {
        // The conversion layout replaces the base input view; its rate row is hidden at once.
        pageView = ViewInflater.inflate(R.layout.transform_page, container, false);
        View rateContainer = pageView.findViewById(R.id.rate_container);
        // transformRateContainer refers to this same hidden view.
        rateContainer.setVisibility(View.GONE);

        ImageView rightIcon = (ImageView) pageView.findViewById(R.id.right_icon);
        // Arrow shown on the sale row to mark it as tappable for choosing another holding.
        rightIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.common_icon_arrow));
        unitView = (TextView) pageView.findViewById(R.id.tv_unit);
        itemTitle = pageView.findViewById(R.id.item_title);
        channelCard = pageView.findViewById(R.id.transform_channel_card);
        transformInputContainer = pageView.findViewById(R.id.input_container);
        transformRateContainer = pageView.findViewById(R.id.rate_container);
        // transformOrder must exist before the holdings response writes origin_type.
        if (transformOrder == null) {
            transformOrder = new TransformOrder();
        }

        // Called last, so pageView is already set when the response arrives; handleHoldings drops
        // the result if pageView is null.
        loadHoldings();
        return pageView;
    }

    @Override
    protected void initPaymentView() {
        super.initPaymentView();
        // Relabels the inherited payment row and forces both it and the fund name to be shown.
        saleToView.setText("支付方式");
        saleToView.setVisibility(View.VISIBLE);
        fundNameView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void submitOrder() {
        // Sends the inherited order through the buy path; the cast fails for any order that is not
        // a FixedOrder.
        OrderSubmitter.getInstance().placeBuyOrder((FixedOrder) order, mWindowController);
    }

    private void loadHoldings() {
        final HttpSubscriber<TradeAccountHoldings> holdingsSubscriber = new HttpSubscriber<TradeAccountHoldings>() {
            @Override
            public void onNext(TradeAccountHoldings holdings) {
                handleHoldings(holdings);
            }

            public void handleHoldings(TradeAccountHoldings fundHoldings) {
                // A null response, or one that arrives before the view exists, changes nothing.
                if (null == fundHoldings || pageView == null) {
                    return;
                }
                FixedBuyPage.this.holdings = fundHoldings;
                transformOrder.origin_type = "mf";
                if (fundHoldings.items != null && fundHoldings.items.size() > 0) {
                    // Each holding gets its account id from its group, so a holding chosen later
                    // carries the account it belongs to.
                    FixedBuyPage.this.holdingList = fundHoldings.items;
                    for (TradeAccountHolding fundHolding : FixedBuyPage.this.holdingList) {
                        for (TradeAccountHolding.Holding holding : fundHolding.list) {
                            holding.transactionAccountId = fundHolding.transactionAccountId;
                        }
                    }
                    // select the first holding found in any account
                    for (TradeAccountHolding fundHolding : FixedBuyPage.this.holdingList) {
                        // Accounts with no holdings are skipped; the first holding of the first
                        // non-empty account becomes the source, and its conversion limits are
                        // requested against the target fund.
                        Iterator<TradeAccountHolding.Holding> iterator = fundHolding.list.iterator();
                        if (!iterator.hasNext()) {
                            continue;
                        }
                        FixedBuyPage.this.holding = iterator.next();
                        FixedBuyPage.this.loadTransformInfo(FixedBuyPage.this.holding.fdCode, FixedBuyPage.this.holdings.targetFdCode, FixedBuyPage.this.holding.transactionAccountId);
                        break;
                    }
                    if (FixedBuyPage.this.holding != null) {
                        // Keeps the inherited order on the same account as the chosen holding.
                        order.transactionAccountId = FixedBuyPage.this.holding.transactionAccountId;
                    }
                }
                // Bound even with no items, so the empty-state texts and disabled controls still
                // appear.
                bindHoldings(FixedBuyPage.this.holdings);
            }
        };
        addSubscription(holdingsSubscriber);
        FundHttpManager.getInstance().getFeedApi().fetchHbPayChannels(order.fd_code, order.action, holdingsSubscriber);
    }

    /**
     * Looks the views up again on each call, because onWaySelected rebinds after the user changes
     * holding.
     */
    private void bindHoldings(TradeAccountHoldings fundHoldings) {

        String buyFdName = fundHoldings.targetFdName;
        String buyFdCode = fundHoldings.targetFdCode;

        String saleFdCode = "";
        // Defaults to the no-holding message and an empty code, used when no holding has been
        // chosen.
        String saleFd = ResourceUtil.getString(R.string.no_transform_type_msg);

        outLayout = (LinearLayout) pageView.findViewById(R.id.ll_out);
        saleFundName = (TextView) pageView.findViewById(R.id.sale_fund_name);
        saleCode = (TextView) pageView.findViewById(R.id.sale_code);
        buyFundName = (TextView) pageView.findViewById(R.id.buy_fund_name);
        buyCode = (TextView) pageView.findViewById(R.id.buy_code);
        saleButton = (Button) pageView.findViewById(R.id.sale);
        moneyInput = (EditText) pageView.findViewById(R.id.input_money);
        transformContentText = (TextView) pageView.findViewById(R.id.content_text);
        allAmountView = (TextView) pageView.findViewById(R.id.all_amount);
        deleteView = pageView.findViewById(R.id.delete);

        // With a holding, its name, code and volume are shown and the row opens the selector;
        // otherwise the volume line and arrow are hidden and the row ignores taps.
        if (this.holding != null && holdingList != null && holdingList.size() > 0) {
            saleFd = this.holding.fdName;
            saleFdCode = this.holding.fdCode;
            // Only set here, so with no holding volume keeps its earlier value, 0 at first.
            volume = this.holding.volume;
            outLayout.setClickable(true);
            outLayout.setOnClickListener(selectorClickListener);
        } else {
            saleCode.setVisibility(View.GONE);
            outLayout.setClickable(false);
            pageView.findViewById(R.id.right_icon).setVisibility(View.GONE);
        }
        saleFundName.setText(saleFd);

        String formatVolume = String.format("可转出%s份", FundStringUtil.formatNumber(volume));
        saleCode.setText(formatVolume);

        buyFundName.setText(buyFdName);
        buyCode.setText(buyFdCode);

        // Zero volume disables the fill-all link and the button and shows the no-holding hint;
        // otherwise the hint uses maxAmount, which is 0 until the conversion info arrives and then
        // replaces this hint.
        if (volume <= 0) {
            allAmountView.setClickable(false);
            allAmountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            String hintTxt = ResourceUtil.getString(R.string.no_trans_holding_msg);
            SpannableString ss = new SpannableString(hintTxt);
            ss.setSpan(new AbsoluteSizeSpan(18, true), 0, hintTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            moneyInput.setHint(ss);
            saleButton.setEnabled(false);
        } else {
            allAmountView.setClickable(true);
            allAmountView.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            String hintTxt = "最多可转出" + FundStringUtil.formatNumber(maxAmount) + "份";
            SpannableString ss = new SpannableString(hintTxt);
            ss.setSpan(new AbsoluteSizeSpan(18, true), 0, hintTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            moneyInput.setHint(ss);
            saleButton.setEnabled(true);
        }


        moneyInput.addTextChangedListener(moneyWatcher);
        saleButton.setOnClickListener(buyClickListener);
        allAmountView.setOnClickListener(allAmountClickListener);
        deleteView.setOnClickListener(clearClickListener);

        // Greys the sale name when no real holding is shown, such as the default no-holding
        // message.
        if (FundStringUtil.isEmpty(saleFdCode) || FundStringUtil.isEmpty(saleFd)) {
            saleFundName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }

    }

    private void loadTransformInfo(String outCode, String buyCode, String accountId) {
        // Without both a source and a target code no request is sent, and the limits keep their
        // old values.
        if (FundStringUtil.isEmpty(outCode) || FundStringUtil.isEmpty(buyCode)) {
            return;
        }
        final HttpSubscriber<TransformFundInfo> transformSubscriber = new HttpSubscriber<TransformFundInfo>() {
            @Override
            public void onNext(TransformFundInfo fundInfo) {
                handleTransformInfo(fundInfo);
            }

            public void handleTransformInfo(TransformFundInfo fundInfo) {
                detailList = fundInfo.detail;
                // Normally set up in createAlternateView; this covers a response arriving without
                // it.
                if (transformOrder == null) {
                    transformOrder = new TransformOrder();
                }
                queryDate = fundInfo.queryDate;
                transformOrder.orderRisk = fundInfo.riskLevel;
                transformOrder.fd_name = fundInfo.fdName;
                transformOrder.target_code = fundInfo.targetFdCode;
                transformOrder.target_name = fundInfo.targetFdName;
                transformOrder.target_type = order.code_type;
                queryDate = fundInfo.queryDate;
                transformOrder.orderRisk = fundInfo.riskLevel;
                // These limits drive updateWarning and the fill-all link.
                minAmount = fundInfo.min;
                maxAmount = fundInfo.max;
                minHold = fundInfo.minHold;
                String hintTxt = "最多可转出" + FundStringUtil.formatNumber(maxAmount) + "份";
                SpannableString ss = new SpannableString(hintTxt);
                ss.setSpan(new AbsoluteSizeSpan(18, true), 0, hintTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                moneyInput.setHint(ss);

                // A negative risk level from the server is treated as level 1.
                if (transformOrder.orderRisk < 0) {
                    transformOrder.orderRisk = 1;
                }
                // Re-checks whatever is already typed so the warnings follow the new limits.
                updateWarning(moneyInput.getText()
                        .toString());
            }
        };
        addSubscription(transformSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getTransformFundInfo(
                outCode,
                buyCode,
                accountId,
                transformSubscriber);
    }

    private View.OnClickListener selectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Brings the mask and its layout to the front so the selector draws over the page;
            // clearing focus hides the input's editing state.
            rootView.bringChildToFront(maskView);
            rootView.bringChildToFront(maskLayout);
            if (moneyInput.hasFocus()) {
                moneyInput.clearFocus();
            }
            // The selector is built once, with the holding list and multi_account flag as they are
            // at the first tap, and reused for later taps.
            if (selectorView == null) {
                selectorView = new MFTransformSelectorView(getHostActivity(), holdingList, holdings.multi_account,
                        maskView, FixedBuyPage.this);
                selectorView.setSelectWayListener(FixedBuyPage.this);
                maskLayout.addView(selectorView.getView());
            }
            selectorView.show();
        }
    };

    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                // Double.valueOf throws on empty or non-numeric input, and a null holding throws
                // too; the catch below logs it and nothing is dispatched.
                transformOrder.count = Double.valueOf(moneyInput.getText()
                        .toString());
                transformOrder.origin_code = holding.fdCode;
                transformOrder.origin_name = holding.fdName;
                transformOrder.fd_code = holding.fdCode;

                transformOrder.transactionAccountId = holding.transactionAccountId;
                // Marks the order as checked before handing it to the dispatcher.
                transformOrder.hasCheck = true;
                OrderDispatcher.getInstance().placeOrder(transformOrder, mWindowController);
            } catch (Exception e) {
                Logger.d(e);
            }

        }
    };

    private View.OnClickListener allAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // currentVolume also updates the button; with no held volume nothing is filled.
            double v = currentVolume();
            if (v <= 0) {
                return;
            }
            // Fills the smaller of maxAmount and the held volume, with two decimals: 1234.5 becomes "1234.50".
            String volume = String.format(Locale.US, "%.2f", Double.valueOf(Math.min(maxAmount, v)));
            moneyInput.setText(volume);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            moneyInput.setText("");
        }
    };

    private TextWatcher moneyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // In beforeTextChanged the sequence is the old text, so the button is disabled when
            // the old text was empty; updateWarning may enable it again after the change.
            String value = charSequence.toString();
            if (FundStringUtil.isEmpty(value)) {
                saleButton.setEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field hides both the unit label and the clear icon; any text shows the
            // clear icon.
            if (TextUtils.isEmpty(editable)) {
                unitView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            try {
                // Parsing fails on empty or non-numeric text, so the unit label is only updated
                // for real numbers.
                double amount = Double.valueOf(editable.toString());
                updateUnitLabel(amount);

            } catch (Exception e) {
                Logger.d(e);
            }
            // Runs for every edit, including empty text, so warnings and the button state always
            // follow the field.
            updateWarning(editable.toString());

        }
    };

    private void updateWarning(String value) {
        // Also sets the button state; without a chosen holding with positive volume the method
        // stops and leaves the warning text unchanged.
        double balance = currentVolume();
        if (balance <= 0) {
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        double moneyValue = 0;
        try {
            // Text that is not a number counts as 0, which disables the button below.
            moneyValue = Double.valueOf(value);
        } catch (Exception e) {
            Logger.d(e);
        }

        if (moneyValue > 0) {
            // A positive amount enables the button only once conversion info gave a positive
            // maximum and the holding has volume.
            if (maxAmount > 0 && volume > 0) {
                saleButton.setEnabled(true);
            }
        } else {
            saleButton.setEnabled(false);
        }

        // The three checks run in order and each clears the builder, so the last one that matches
        // is the only warning shown. Example: volume 1000, minAmount 10, maxAmount 800, minHold
        // 100: 5 gives the minimum warning, 950 gives the maximum warning against 800.
        if (!TextUtils.isEmpty(value)
                && moneyValue < minAmount) {
            sb.clear();
            String warnMsg = "转换份额不小于" + FundStringUtil.formatNumber(minAmount) + "份";
            SpannableString ss = new SpannableString(warnMsg);
            ss.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0,
                    ss.toString()
                            .length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(ss);
            saleButton.setEnabled(false);
        }

        if (moneyValue > Math.min(maxAmount, volume)) {
            sb.clear();
            // The message shows the smaller of maxAmount and volume, the same bound the check
            // compares against.
            String warnMsg = "最多可转出" + FundStringUtil.formatNumber(Math.min(maxAmount, volume)) + "份";
            SpannableString ss =
                    new SpannableString(warnMsg);
            ss.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0,
                    ss.toString()
                            .length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(ss);
            saleButton.setEnabled(false);
        }

        // A partial conversion must leave at least minHold. Example: volume 1000, maxAmount 2000,
        // minHold 100, input 950 leaves 50, so this warning replaces the others and the button is
        // disabled; converting all 1000 leaves 0 and passes.
        if (!TextUtils.isEmpty(value)
                && volume > 0
                && (volume - moneyValue) > 0
                && (volume - moneyValue) < minHold) {
            sb.clear();
            String warnMsg = "剩余份额低于最小保留份额，需全部转出";
            SpannableString ss = new SpannableString(warnMsg);
            ss.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0,
                    ss.toString().length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            sb.append(ss);
            saleButton.setEnabled(false);
        }


        // Detail lines from the conversion info follow any warning after a blank line, each
        // prefixed with a dot and ended with a newline.
        if (detailList != null && detailList.size() > 0) {
            if (!FundStringUtil.isEmpty(sb)) {
                sb.append('\n');
            }
            for (String s : detailList) {
                sb.append("·" + s + "\n");
            }
        }

        // Enables tapping on link spans in the text.
        transformContentText.setMovementMethod(LinkMovementMethod.getInstance());
        transformContentText.setText(sb);

    }


    @Override
    protected double getFeeRate() {
        // Every getter below returns -1, or null for hints, until the channel fund info has
        // loaded.
        if (fundInfo == null) {
            return -1;
        }
        return fundInfo.realRate;
    }

    @Override
    protected double getDiscountRate() {
        if (fundInfo == null) {
            return -1;
        }
        return fundInfo.feeRate;
    }

    @Override
    protected List<String> getHints() {
        if (fundInfo == null) {
            return null;
        }
        return fundInfo.detail;
    }

    @Override
    protected double getMaxAmount() {
        if (fundInfo == null) {
            return -1;
        }
        // The tighter of the single-order maximum and the daily limit. Example: max 50000 and
        // dailyLimit 20000 give 20000.
        return Math.min(fundInfo.max, fundInfo.dailyLimit);
    }

    @Override
    protected double getMinAmount() {
        if (fundInfo == null) {
            return -1;
        }
        return fundInfo.min;
    }

    @Override
    protected double getDailyRemain() {
        if (fundInfo == null) {
            return -1;
        }
        // Left for today, worked out by FeeCalculator from the daily limit and what has been used.
        return FeeCalculator.remainingLimit(fundInfo.dailyLimit, fundInfo.dailyUsed);
    }

    @Override
    protected double getDailyLimit() {
        if (fundInfo == null) {
            return -1;
        }

        return fundInfo.dailyLimit;
    }

    @Override
    public void onWaySelected(TradeAccountHolding.Holding holding) {
        // Rebinds the rows for the new holding, moves focus back to the amount field, then loads
        // that holding's conversion limits.
        this.holding = holding;
        bindHoldings(holdings);
        if (!moneyInput.hasFocus() || !moneyInput.isFocusable()) {
            moneyInput.setFocusable(true);
            moneyInput.requestFocus();
        }
        if (holdingList != null && holdingList.size() > 0) {
            loadTransformInfo(this.holding.fdCode, holdings.targetFdCode, this.holding.transactionAccountId);
        }
    }

    @Override
    public void onDismissed() {
        // Puts focus back on the amount field when the selector closes without a choice.
        if (!moneyInput.hasFocus() || !moneyInput.isFocusable()) {
            moneyInput.setFocusable(true);
            moneyInput.requestFocus();
        }
    }

    /**
     * Returns the chosen holding's volume, or 0 without a list or holding; it enables the button
     * only for a positive volume and disables it otherwise.
     */
    private double currentVolume() {
        double volume = 0;
        if (holdingList != null && holdingList.size() > 0 && holding != null) {
            if (this.holding.volume > 0) {
                volume = this.holding.volume;
                saleButton.setEnabled(true);
            } else {
                saleButton.setEnabled(false);
            }
        } else {
            saleButton.setEnabled(false);
        }
        return volume;
    }

    private void updateUnitLabel(double amount) {
        // Below 10000 the label is hidden. Higher amounts pick a unitNames entry by thresholds of
        // 1E04, 1E05, 1E06, 1E07 and 1E08. Example: 250000 is at least 100000 but under 1E06, so
        // it uses unitNames[1].
        if (amount >= 10000.0) {
            unitView.setVisibility(View.VISIBLE);
            if (amount >= 1E08) {
                unitView.setText(unitNames[4]);
            } else if (amount >= 1E07) {
                unitView.setText(unitNames[3]);
            } else if (amount >= 1E06) {
                unitView.setText(unitNames[2]);
            } else if (amount >= 100000.0) {
                unitView.setText(unitNames[1]);
            } else {
                unitView.setText(unitNames[0]);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) unitView.getLayoutParams();
            // The label sits below the channel card, input and rate rows, plus twice a 10-unit
            // dimension and 30 more pixels. Horizontally it starts at the input's left plus one
            // digit's width, minus 40.
            params.topMargin = (int) (
                    channelCard.getHeight() + transformInputContainer.getHeight() + transformRateContainer.getHeight() + 2 * FundViewUtils.getDimension(getHostActivity(), 10) + 30);
            params.leftMargin = (int) (moneyInput.getLeft() + FontUtils.measureTextWidth(moneyInput.getPaint(), "1") - 40);
            unitView.requestLayout();
        } else {
            unitView.setVisibility(View.GONE);
        }
    }

    @Override
    protected double getMinKeep() {
        // -1 is returned here whatever the holding.
        return -1;
    }

    @Override
    protected void appendHints(SpannableStringBuilder sb) {
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared on the route annotation.
        return 67;
    }

    /**
     * Link span drawn without an underline in the support colour, which opens its URL through the
     * route manager when tapped.
     */
    class URLSpanNoUnderline extends URLSpan {

        FixedBuyPage page;

        protected URLSpanNoUnderline() {
            // Created with no URL.
            super((String) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        }

        @Override
        public void onClick(View widget) {
            RouteManager.getInstance()
                    .openUrlSimple(page.mWindowController, getURL());
        }
    }

}
