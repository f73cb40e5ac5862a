/*
 * Runs the page for reserving a redemption of an asset-management product, either as a new sale or
 * as a change to an existing reservation, depending on the "key_action" bundle value. The
 * constructor copies the incoming PeOrder into a PEBookRsp.Item, which is the state the page edits
 * and finally submits. Selecting a channel fetches TradeFundInfo, which supplies the limits, the
 * input hint, the product name and the preview and warning text. That text is recomputed on every
 * edit of the share input. On first display the page loads the redemption calculation tip and, for
 * new sales, the next execution date. Confirm sends either an item change or a new PeOrder with
 * action "025" through PeOrderHandler.
 */
package com.sollenex.fund.trade.tradepages.zg;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.model.trade.SaleCalculateTip;
import com.sollenex.fund.commonlib.ui.dialog.ExplainDialog;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.Date;
import java.util.List;

/**
 * Page id 209 here matches the value returned by getPageID.
 */
@DJRouteNode(desc = "资管-预约赎回", pageId = 209, path = "/zg/sale")
public class ZgSalePage extends BaseTradePage2 {

    TextView tvWarn;
    View rootView;
    EditText inputMoney;
    TextView productName;
    TextView productTime;
    TextView tvSaleWarn;
    TextView tvError;
    ImageView ivDelete;
    TextView tvUnit;
    Button btnBuy;
    TextView tvExplain;
    /**
     * Stays null until the fund-info request in onChannelSelected succeeds. While it is null, most
     * amount getters return -1 and updateSummary does nothing.
     */
    TradeFundInfo fundInfo;
    /**
     * Indexed by order of magnitude in afterTextChanged: index 0 for at least 10,000, up to index
     * 4 for at least 100,000,000.
     */
    String unitNames[] = new String[]{"万", "十万", "百万", "千万", "亿"};

    /**
     * Either "sale" (the default) or "modify". It picks the title, the submit path, and whether
     * the next execution date is queried.
     */
    private String action;
    private TextView tvAllIn;
    /**
     * Built only when a bundle is given. It carries the code, account, channel and volume through
     * to submission.
     */
    private PEBookRsp.Item bookItem; //预约信息
    private SaleCalculateTip calculateTip; //计算规则

    /**
     * The inherited order field is cast to PeOrder, so constructing this page with any other order
     * type throws ClassCastException.
     */
    public ZgSalePage(WindowController root, Bundle bundle) {

        super(root, bundle);
        if (bundle == null) {
            return;
        }
        action = bundle.getString("key_action", "sale");
        PeOrder peOrder = (PeOrder) order;
        bookItem = new PEBookRsp.Item();
        bookItem.action = peOrder.action;
        bookItem.next_execute_date_ts = peOrder.nextExecuteDateTs;
        bookItem.fd_code = peOrder.planCode;
        // Plan orders carry the code in planCode; when that is empty, the plain fund code is used
        // instead.
        if (NumberFormatUtils.isEmptyString(bookItem.fd_code)) {
            bookItem.fd_code = peOrder.fd_code;
        }
        bookItem.fd_name = peOrder.planName;
        bookItem.invest_id = peOrder.investId;
        bookItem.volume = peOrder.volume;
        bookItem.channel = peOrder.channel;
        bookItem.transactionAccountId = peOrder.transactionAccountId;
        // The override below shows saleToView after the base class has set up the payment area.
        initPaymentView();
    }

    private void initViews(ViewGroup container) {
        // Inflated without attaching, because createPaymentView hands rootView back to the caller.
        rootView = ViewInflater.inflate(R.layout.pe_book_sale_page, container, false);
        inputMoney = (EditText) rootView.findViewById(R.id.input_money);
        btnBuy = (Button) rootView.findViewById(R.id.buy);
        tvUnit = (TextView) rootView.findViewById(R.id.tv_unit);
        ivDelete = (ImageView) rootView.findViewById(R.id.delete);
        tvError = (TextView) rootView.findViewById(R.id.tv_error);
        tvAllIn = (TextView) rootView.findViewById(R.id.tv_all_in);
        tvExplain = (TextView) rootView.findViewById(R.id.explain);
        tvWarn = (TextView) rootView.findViewById(R.id.tv_warn);
        productName = (TextView) rootView.findViewById(R.id.product_name);
        productTime = (TextView) rootView.findViewById(R.id.product_time);
        tvSaleWarn = (TextView) rootView.findViewById(R.id.tv_sale_warn);

        InputFilter[] filters = {new AmountInputFilter()};
        inputMoney.setFilters(filters);

        tvAllIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Fills in the channel-capped getMaxAmount(), or fundInfo.max when no channel is
                // selected. The text watcher then validates the value.
                if (fundInfo != null) {
                    double max = getMaxAmount();
                    inputMoney.setText(FundStringUtil.formatPlain(max == -1 ? fundInfo.max : max));

                }

            }
        });

        inputMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "250000" is at least 100,000 but below 1,000,000, so the unit shows
                // unitNames[1]. Empty or non-numeric text throws inside Double.valueOf and leaves
                // the unit label as it was.
                String money = s.toString();
                ivDelete.setVisibility(NumberFormatUtils.isEmptyString(money) ? View.GONE : View.VISIBLE);
                try {
                    double value = Double.valueOf(money);
                    if (value >= 10000) {
                        tvUnit.setVisibility(View.VISIBLE);
                        if (value >= 100000000) {
                            tvUnit.setText(unitNames[4]);
                        } else if (value >= 10000000) {
                            tvUnit.setText(unitNames[3]);
                        } else if (value >= 1000000) {
                            tvUnit.setText(unitNames[2]);
                        } else if (value >= 100000) {
                            tvUnit.setText(unitNames[1]);
                        } else {
                            tvUnit.setText(unitNames[0]);
                        }
                    } else {
                        tvUnit.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }
                // Runs on every change, including programmatic setText from the "all" link, the
                // delete icon and the volume prefill.
                updateSummary(money);
            }

        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputMoney.setText("");
                // Hidden here explicitly because empty text makes Double.valueOf throw in the
                // watcher, so the watcher would not hide the unit itself.
                tvUnit.setVisibility(View.GONE);
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the inherited account cards have loaded.
                if (accountCards == null) {
                    return;
                }
                if (TextUtils.isEmpty(inputMoney.getText().toString())) {
                    Toast.makeText(getHostActivity(), "请输入份额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The share count comes from getBuyAmount, which yields 0 when the text cannot be
                // parsed.
                bookItem.count = getBuyAmount();
                bookItem.hasCheck = true;
                bookItem.hasCheckRisk = true;
                // In "modify" mode the existing reservation is changed with the currently selected
                // channel. In any other mode a fresh redemption order with action "025" is built
                // from the edited item.
                if (action.equals("modify")) {

                    bookItem.hasCheck = true;
                    bookItem.hasCheckRisk = true;
                    bookItem.channel = selectedChannel.channel;
                    PeOrderHandler.getInstance().submitItemChange(bookItem, mWindowController);
                } else {
                    PeOrder saleOrder = new PeOrder();
                    saleOrder.action = "025";
                    saleOrder.fd_code = bookItem.fd_code;
                    saleOrder.fd_name = bookItem.fd_name;
                    saleOrder.planName = bookItem.fd_name;
                    saleOrder.planCode = bookItem.fd_code;
                    saleOrder.count = bookItem.count;
                    saleOrder.channel = selectedChannel.channel;
                    // Taken from the original order; the constructor copied the same value into
                    // bookItem.
                    saleOrder.transactionAccountId = order.transactionAccountId;
                    saleOrder.investId = bookItem.invest_id;
                    saleOrder.nextExecuteDateTs = bookItem.next_execute_date_ts;
                    PeOrderHandler.getInstance().submitSale(saleOrder, mWindowController);
                }


            }
        });
        btnBuy.setText(ResourceUtil.getString(R.string.confirm));
        // Prefills the reserved volume to two decimals when one exists. Until fund info arrives
        // the summary stays empty; handleFundInfo then re-runs it through updateSummaryFromInput.
        if (0d != bookItem.volume) {
            inputMoney.setText(String.format("%.2f", bookItem.volume));
        }
        productName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

        tvSaleWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip arrives asynchronously from loadCalculateTip, so taps before that
                // response do nothing.
                if (calculateTip != null) {
                    showRedeemCalcExplain();
                }
            }
        });
    }

    private void showRedeemCalcExplain() {
        ExplainDialog explainDialog = new ExplainDialog(getHostActivity());
        explainDialog.addCard("预估赎回金额计算方法", calculateTip.getTitle(),calculateTip.getDesc());
        explainDialog.show();
    }

    @Override
    protected void initPaymentView() {
        super.initPaymentView();
        saleToView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createPaymentView(ViewGroup parentContainer) {
        initViews(parentContainer);

        return rootView;
    }

    @Override
    protected View createAlternateView(ViewGroup parentContainer) {
        // Only the payment view is used; there is no alternate view.
        return null;
    }

    /**
     * Re-evaluates whatever is already typed against limits that have just changed.
     */
    private void updateSummaryFromInput() {
        updateSummary(inputMoney.getText().toString());
    }

    @Override
    protected void onChannelChanged() {
    }

    @Override
    protected void onChannelSelected() {
        // Whether the request succeeds, fails with an HTTP error or fails with a response error,
        // hideLoading is called, so the spinner cannot stay up after any of these outcomes.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object fundInfoResponse) {
                handleFundInfo((TradeFundInfo) fundInfoResponse);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                ZgSalePage.this.hideLoading();
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                ZgSalePage.this.hideLoading();
            }

            void handleFundInfo(TradeFundInfo fundInfo) {
                ZgSalePage.this.hideLoading();
                // On a null response the previous fundInfo is kept, but the summary, hint and name
                // are still refreshed.
                if (fundInfo != null) {
                    ZgSalePage.this.fundInfo = fundInfo;
                    bookItem.orderRisk = fundInfo.risk_level;
                    bookItem.fd_name = fundInfo.fd_name;
                    bookItem.plan_name = fundInfo.fd_name;
                    bookItem.minMount = fundInfo.min;
                }
                // fundInfo is assigned first so that the summary, the hint (via getMaxAmount) and
                // the name all read the new values.
                updateSummaryFromInput();
                refreshHint();
                showProductName();
            }

        };
        addSubscription(subscriber);
        // The query is keyed by fund code, action, channel and account, so each channel selection
        // can return different limits.
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(bookItem.fd_code, bookItem.action, bookItem.channel, bookItem.transactionAccountId, subscriber);


    }

    private void showProductName() {
        // The name is hidden when bookItem or its name is missing; otherwise the name from fund
        // info or the order is shown.
        if (bookItem == null || NumberFormatUtils.isEmptyString(bookItem.fd_name)) {
            productName.setVisibility(View.GONE);
        } else {
            productName.setText(bookItem.fd_name);
        }
    }

    private void refreshHint() {
        inputMoney.setHint(getInputHintText());
    }

    /**
     * Empty or unparseable text counts as 0, which shows "--" placeholders and disables confirm.
     * Nothing is updated while fundInfo is null.
     */
    private void updateSummary(String money) {
        double amount = 0;
        if (!NumberFormatUtils.isEmptyString(money)) {
            try {
                amount = Double.valueOf(money);
            } catch (Exception e) {
                Logger.d(e);
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (fundInfo != null) {
            appendAmountPreview(amount, builder);
            tvWarn.setText(builder);

            SpannableStringBuilder errorBuilder = new SpannableStringBuilder();
            appendWarning(amount, errorBuilder);
            // The error line appears only when appendWarning wrote visible text. Some disabling
            // cases, such as a zero amount or no channel, add no text.
            if (NumberFormatUtils.isBlankSequence(errorBuilder)) {
                tvError.setVisibility(View.GONE);
            } else {
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(errorBuilder);
            }
        }
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        loadCalculateTip();
        // New sales ask the server for the next reserved workday. Other actions show the timestamp
        // already on the order, if it has one.
        if (action.equalsIgnoreCase("sale")) {
            loadNextOrder();
        } else if (order instanceof PeOrder && ((PeOrder) order).nextExecuteDateTs != null) {
            productTime.setText(DateUtils.formatDate(new Date(((PeOrder) order).nextExecuteDateTs), DateUtils.datePattern));

        }
    }


    private void loadCalculateTip() {

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object tipResponse) {
                handleTip((SaleCalculateTip) tipResponse);
            }

            // Only stored; the explain dialog reads it when the warning text is tapped.
            void handleTip(SaleCalculateTip tip) {
                calculateTip = tip;
            }

            @Override
            public void onCompleted() {
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getRedeemTip(bookItem.fd_code, subscriber);
    }

    /**
     * Holds the last order returned by getReserveWorkday; only its execution timestamp is used
     * here.
     */
    private PeOrder queriedOrder;

    private void loadNextOrder() {

        if (bookItem == null) {
            return;
        }
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object orderResponse) {
                handleOrder((PeOrder) orderResponse);
            }

            void handleOrder(PeOrder order) {
                queriedOrder = order;
                if (queriedOrder != null && queriedOrder.nextExecuteDateTs != null) {
                    productTime.setText(DateUtils.formatDate(new Date(queriedOrder.nextExecuteDateTs), DateUtils.datePattern));
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        addSubscription(subscriber);
        // Uses the same action code "025" that a new sale is submitted with.
        FundHttpManager.getInstance().getFundApi().getReserveWorkday(bookItem.fd_code, null, "025", subscriber);
    }

    /**
     * Estimated redemption is cur_nav × amount, and the remaining value is cur_nav × (fundInfo.max
     * − amount). For example, nav 1.25, amount 1000 and max 5000 give 1250.00 and 5000.00. Each
     * span starts at character 8 and stops before the last character, so only the figure is
     * coloured.
     */
    private void appendAmountPreview(double amount, SpannableStringBuilder builder) {
        builder.clear();
        if (amount == 0) {
            builder.append("·预估赎回金额：--元");
        } else {
            SpannableString saleCountText = new SpannableString(String.format(ResourceUtil.getString(R.string.preview_sale_count), NumberFormatUtils.formatFixed2(FeeCalculator.multiply(fundInfo.cur_nav, amount))));
            int warningColor = ResourceUtil.getColor(R.color.warning);
            saleCountText.setSpan(new ForegroundColorSpan(warningColor), 8, saleCountText.toString().length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(saleCountText);
        }
        builder.append("\n");
        if (amount == 0) {
            builder.append("·预估剩余金额：--元");
        } else {
            // Uses fundInfo.max rather than the channel-capped getMaxAmount, so the remaining
            // value reflects the whole product holding.
            SpannableString remainingCountText = new SpannableString(String.format(ResourceUtil.getString(R.string.preview_sale_remaining_count), NumberFormatUtils.formatFixed2(FeeCalculator.multiply(fundInfo.cur_nav, fundInfo.max - amount))));
            int warningColor = ResourceUtil.getColor(R.color.warning);
            remainingCountText.setSpan(new ForegroundColorSpan(warningColor), 8, remainingCountText.toString().length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(remainingCountText);
        }

    }

    /**
     * Only called when fundInfo is non-null, which getMinKeep depends on. Example with max 1000,
     * min 100 and minKeep 50: 1200 exceeds max; 1000 sells all and is allowed; 80 is below min;
     * 980 would leave 20, under minKeep, so the user is told to sell all; 500 is allowed.
     */
    private void appendWarning(double amount, SpannableStringBuilder builder) {
        if (amount == 0) {
            builder.append("");
            setConfirmEnabled(false);
            return;
        }
        // -1 means no channel is selected or fund info is missing; confirm is disabled without a
        // message.
        if (getMaxAmount() == -1) {
            Logger.d("tradeMax 获取异常");
            setConfirmEnabled(false);
            return;
        }
        if (amount > getMaxAmount()) {
            SpannableString text = new SpannableString(String.format("·最少卖出份额%1$s份，最多可卖出%2$s份", NumberFormatUtils.formatAmount(getMinAmount()), NumberFormatUtils.formatAmount(getMaxAmount())));
            int warningColor = ResourceUtil.getColor(R.color.warning);
            text.setSpan(new ForegroundColorSpan(warningColor), 0, text.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(text);
            setConfirmEnabled(false);
        } else if (amount == getMaxAmount()) {
            setConfirmEnabled(true);
        } else {
            // When the holding is below minKeep + min, no partial sale can satisfy both rules. For
            // example, with max 120, min 100 and minKeep 50, any amount under 120 gets the "sell
            // all" warning.
            if (getMinKeep() != -1 && amount < getMaxAmount() &&
                    getMaxAmount() < getMinKeep() + getMinAmount()) {
                SpannableString text = new SpannableString("·卖出后剩余份额低于基金最低保留份额，请您全部卖出");
                int warningColor = ResourceUtil.getColor(R.color.warning);
                text.setSpan(new ForegroundColorSpan(warningColor), 0, text.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(text);
                setConfirmEnabled(false);
            } else if (amount < getMinAmount()) {
                SpannableString text = new SpannableString("·最低卖出份额" + getMinAmount() + "份 ");
                int warningColor = ResourceUtil.getColor(R.color.warning);
                text.setSpan(new ForegroundColorSpan(warningColor), 0, text.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(text);
                setConfirmEnabled(false);
            } else if (getMinKeep() != -1 && amount > getMinAmount() && getMaxAmount() >= (getMinKeep() + getMinAmount()) && getMaxAmount() - amount < getMinKeep()) {
                SpannableString text = new SpannableString("·卖出后剩余份额低于基金最低保留份额，请您全部卖出");
                int warningColor = ResourceUtil.getColor(R.color.warning);
                text.setSpan(new ForegroundColorSpan(warningColor), 0, text.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(text);
                setConfirmEnabled(false);
            } else {
                setConfirmEnabled(true);
            }

        }


    }

    /**
     * Caps the product maximum by the selected channel's volume. For example, max 5000 with a
     * channel volume of 3000 returns 3000.
     */
    @Override
    protected double getMaxAmount() {
        if (fundInfo == null) {
            return -1;
        }
        if (selectedChannel != null) {
            return Math.min(fundInfo.max, selectedChannel.volume);
        }
        return -1;
    }

    @Override
    protected void appendSaleWarning(double amount, SpannableStringBuilder builder, boolean canSale) {
        super.appendSaleWarning(amount, builder, canSale);
    }

    @Override
    protected void appendBuyWarning(double amount, SpannableStringBuilder builder, boolean canSale) {
        // Buy warnings are skipped when the original order's channel is a cash channel.
        if (PayChannel.isCashChannel(order.channel)) {
            return;
        }
        super.appendBuyWarning(amount, builder, canSale);
    }

    /**
     * -1 marks no daily limit for this page; getDailyLimit below does the same.
     */
    @Override
    protected double getDailyRemain() {
        return -1;
    }

    @Override
    protected double getDailyLimit() {
        return -1;
    }

    /**
     * Refreshed after fund info arrives, so the hint shows the channel-capped maximum.
     */
    protected String getInputHintText() {
        return String.format(ResourceUtil.getString(R.string.trade_most_can_sale), NumberFormatUtils.formatAmount(getMaxAmount()));
    }

    @Override
    protected void appendAmountInfo(double amount, SpannableStringBuilder builder) {

    }

    /**
     * Parses the share input and returns 0 when parsing fails.
     */
    @Override
    protected double getBuyAmount() {
        double amount = 0;
        try {
            amount = Double.valueOf(inputMoney.getText().toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return amount;
    }

    /**
     * Returns fundInfo.realRate; getDiscountRate below returns fundInfo.feeRate. Both give -1
     * while fund info is missing.
     */
    @Override
    protected double getFeeRate() {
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
    protected double getMinAmount() {
        if (fundInfo == null) {
            return -1;
        }
        return fundInfo.min;
    }

    /**
     * Has no null guard, so callers must first ensure fundInfo is set. appendWarning treats -1 as
     * no minimum holding.
     */
    @Override
    protected double getMinKeep() {
        return fundInfo.minHold;
    }

    @Override
    protected List<String> getHints() {
        if (fundInfo == null) {
            return null;
        }
        return fundInfo.detail;
    }


    @Override
    protected void showInfo(CharSequence text) {
        // LinkMovementMethod makes clickable spans in the info text respond to taps.
        tvExplain.setMovementMethod(LinkMovementMethod.getInstance());
        tvExplain.setText(text);
    }

    @Override
    protected void showTips(SpannableStringBuilder builder) {

    }

    @Override
    protected void setConfirmEnabled(boolean buyEnable) {
        btnBuy.setEnabled(buyEnable);
    }

    @Override
    public int getPageID() {
        return 209;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Only "sale" and "modify" map to a title string; any other action leaves titleId at 0.
        int titleId = 0;
        String actionType = action;
        if (actionType.equals("sale")) {
            titleId = R.string.pe_reserve_sale;
        } else if (actionType.equals("modify")) {
            titleId = R.string.pe_modify_reserve_sale;
        }
        return TitleBar.createTitleConfig(ResourceUtil.getString(titleId));
    }


    @Override
    public boolean onBackPressed() {
        // Clears the item's entered passwords and resets count to -1 before leaving, so reused
        // state carries no stale credentials or amount.
        if (bookItem != null) {
            bookItem.clearAllPwd();
            bookItem.count = -1;
        }
        return super.onBackPressed();
    }


}
