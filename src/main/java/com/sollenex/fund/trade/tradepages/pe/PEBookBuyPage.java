/*
 * Runs the amount-entry screen for a PE booking, whose action is buy, modify or rebuy. Fund info
 * for the selected channel loads into fundInfo, minAmount, maxAmount and realRate, and
 * refreshChannelView sets channelLimit. Every edit of the amount field runs updateTips, which
 * writes the fee text into warnView and range warnings into errorView, sets canSubmit and enables
 * or disables confirm. On confirm, "modify" builds a separate book item for placeBookItem, while
 * the other actions fill peOrder and pass it to placeReserveOrder. warnMsg carries the last fee
 * warning from the tip step to submission.
 */
package com.sollenex.fund.trade.tradepages.pe;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PeOrderManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.Date;
import java.util.List;

@DJRouteNode(pageId = 156, path = "/pe/book/buy", desc = "")
public class PEBookBuyPage extends BaseTradePage2 {
    /**
     * The base order cast to PeOrder; it stays null when the page is built with null args, hence
     * the null check in onBackPressed.
     */
    private PeOrder peOrder;

    @Override
    public boolean onBackPressed() {
        // Clears passwords held on the order before the page is left.
        if (peOrder != null)
            peOrder.clearAllPwd();
        return super.onBackPressed();
    }

    /**
     * Indexed by the size of the typed amount in afterTextChanged: 0 from 10000, 1 from 100000, 2
     * from 1000000, 3 from 10000000, 4 from 100000000.
     */
    String[] unitNames = new String[]{"", "", "", "", ""};
    EditText amountInput;
    Button confirmButton;
    ImageView clearButton;
    View paymentView;
    TextView unitView;
    TextView warnView;
    TextView errorView;
    TextView paymentExplainView;
    TextView productNameView;
    TextView timeView;
    /**
     * Amount allowed by the order's current channel; going over it blocks submission only for
     * channels that are neither cash nor remittance.
     */
    double channelLimit;
    private String action;
    /**
     * Stays 0 until fund info loads, so until then any positive amount is also above maxAmount (0)
     * and gets the over-max warning.
     */
    double minAmount;
    double maxAmount;
    /**
     * Percentage rate from fund info, turned into the factor 1 + realRate / 100 in
     * appendFeeExplain.
     */
    double realRate;
    TradeFundInfo fundInfo;
    /**
     * Keeps its last value when the amount drops below minMount, because appendFeeExplain only
     * writes it above that threshold.
     */
    private String warnMsg;
    /**
     * Set by appendAmountHint, cleared on empty input; updateConfirmButton copies it onto the
     * confirm button.
     */
    boolean canSubmit;

    public PEBookBuyPage(WindowController controller, Bundle args) {
        super(controller, args);
        // With null args, action and peOrder stay unset and initPaymentView is not called.
        if (args == null)
            return;
        // Defaults to "buy"; decides the title and which submit path confirm takes.
        action = args.getString("key_action", "buy");
        peOrder = (PeOrder) order;
        initPaymentView();
    }

    @Override
    public int getPageID() {
        return 156;
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Only "buy", "modify" and "rebuy" pick a title string; any other action leaves title at
        // 0.
        int title = 0;
        switch (action) {
            case "buy":
                title = R.string.booking_fixed_title;
                break;
            case "modify":
                title = R.string.change_fixed_title;
                break;
            case "rebuy": {
                title = R.string.reserve_book;
                break;
            }
        }
        return TitleBar.createTitleConfig(ResourceUtil.getString(title));
    }

    @Override
    public void visible() {
        super.visible();
        // Repeats the forced user check for the order each time the page becomes visible.
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    private void initViews(ViewGroup parent) {
        paymentView = ViewInflater.inflate(R.layout.pe_book_buy_page, parent, false);
        amountInput = paymentView.findViewById(R.id.input_money);
        confirmButton = paymentView.findViewById(R.id.buy);
        unitView = paymentView.findViewById(R.id.tv_unit);
        clearButton = paymentView.findViewById(R.id.delete);
        paymentExplainView = paymentView.findViewById(R.id.explain);
        warnView = paymentView.findViewById(R.id.tv_warn);
        errorView = paymentView.findViewById(R.id.tv_error);
        productNameView = paymentView.findViewById(R.id.product_name);
        timeView = paymentView.findViewById(R.id.product_time);
        // Shows whatever plan name the order already had; handleFundInfo replaces it with the fund
        // name once info loads.
        productNameView.setText(peOrder.planName);

        InputFilter[] filters = new InputFilter[]{new AmountInputFilter()};
        amountInput.setFilters(filters);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String s = editable.toString();
                // The clear button is shown only while there is text.
                clearButton.setVisibility(NumberFormatUtils.isEmptyString(s) ? View.GONE : View.VISIBLE);
                try {
                    // Empty or partial text such as "." throws here; the exception is logged, the
                    // unit label keeps its last state, and updateTips still runs. Example: 250000
                    // passes the 10000 check, fails 100000000, 10000000 and 1000000, passes
                    // 100000, so unitNames[1] is shown.
                    final double amount = Double.valueOf(s);
                    if (amount >= 10000) {
                        unitView.setVisibility(View.VISIBLE);
                        if (amount >= 100000000) {
                            unitView.setText(unitNames[4]);
                        } else if (amount >= 10000000) {
                            unitView.setText(unitNames[3]);
                        } else if (amount >= 1000000) {
                            unitView.setText(unitNames[2]);
                        } else if (amount >= 100000) {
                            unitView.setText(unitNames[1]);
                        } else {
                            unitView.setText(unitNames[0]);
                        }
                    } else {
                        unitView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }

                updateTips(s);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the clear button and runs
                // updateTips with "", which disables confirm.
                amountInput.setText("");
                unitView.setVisibility(View.GONE);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The channel is resolved again on each click, so channel and channelView on the
                // order match the current selection.
                selectedChannel = payChannel.getChannel(peOrder.channel);
                final String text = amountInput.getText().toString();
                // Empty input shows a toast instead of submitting.
                if (!TextUtils.isEmpty(text)) {
                    peOrder.count = getBuyAmount();
                    peOrder.hasCheck = true;
                    peOrder.channelView = selectedChannel.channel;
                    peOrder.channel = selectedChannel.channel;
                    peOrder.hasCheckRisk = true;
                    // The modify path copies plan, investment and schedule fields from peOrder
                    // into a new item with action code "022". peOrder itself only receives the
                    // count, check and channel fields set above.
                    if (action.equals("modify")) {
                        PEBookRsp.Item book = new PEBookRsp.Item();
                        book.plan_name = peOrder.planName;
                        book.action = "022";
                        book.amount = Double.valueOf(text);
                        book.count = book.amount;
                        book.hasCheck = true;
                        book.channel = peOrder.channel;
                        book.hasCheckRisk = true;
                        book.orderRisk = 1;
                        book.invest_id = peOrder.investId;
                        book.warn_msg = warnMsg;
                        book.fd_code = peOrder.planCode;
                        book.plan_code = peOrder.planCode;
                        book.fd_name = peOrder.planName;
                        book.next_execute_date_ts = peOrder.nextExecuteDateTs;

                        PeOrderManager.getInstance().placeBookItem(book, mWindowController);

                    } else {
                        // Buy and rebuy submit peOrder itself, with amount and count both set to
                        // the typed value and the latest warnMsg attached.
                        peOrder.hasCheck = true;
                        peOrder.orderRisk = 1;
                        peOrder.hasCheckRisk = true;
                        peOrder.warn_msg = warnMsg;
                        peOrder.amount = Double.valueOf(text);
                        peOrder.count = Double.valueOf(text);
                        PeOrderManager.getInstance().placeReserveOrder(peOrder, mWindowController);
                    }
                } else {
                    Toast.makeText(getHostActivity(), R.string.plan_buy_page_input_null_toaster, Toast.LENGTH_SHORT).show();
                }

            }
        });

        confirmButton.setText(ResourceUtil.getString(R.string.confirm));
        // A count of -1 means there is no preset amount. Otherwise the amount is prefilled to two
        // decimals, and setText then runs the text watcher and updateTips.
        if (peOrder.count != -1) {
            amountInput.setText(NumberFormatUtils.formatFixed2(peOrder.count));
        }
    }


    @Override
    protected View createAlternateView(ViewGroup parentView) {
        return null;
    }

    @Override
    protected View createPaymentView(ViewGroup parentView) {
        // The input views exist only after this runs; updateTips and the fund-info callback use
        // them.
        initViews(parentView);
        return paymentView;
    }

    @Override
    protected void showTips(SpannableStringBuilder inputTips) {
    }

    @Override
    protected void showInfo(CharSequence hint) {
    }

    @Override
    protected void refreshChannelView(boolean notify) {
        super.refreshChannelView(notify);
        // Reads the limit of the channel that matches the order's channel, after the base refresh.
        channelLimit = payChannel.getChannel(((PeOrder) order).channel).amount;
    }


    @Override
    protected void updateTips(final String inPutText) {
        // Empty input hides both tip views and disables confirm without running the range checks.
        if (NumberFormatUtils.isEmptyString(inPutText)) {
            warnView.setVisibility(View.GONE);
            warnView.setText("");
            errorView.setVisibility(View.GONE);
            canSubmit = false;
            updateConfirmButton();
            return;
        }
        // Text that does not parse leaves amount at 0, which is below any positive minAmount, so
        // the below-min warning appears.
        double amount = 0;
        try {
            amount = Double.parseDouble(inPutText);
        } catch (Exception e) {
            // non-numeric input is treated as 0
        }
        SpannableStringBuilder feeExplain = new SpannableStringBuilder();
        appendFeeExplain(amount, feeExplain);

        // warnView is shown only when the fee text is not blank, i.e. once the amount reaches
        // minMount.
        if (NumberFormatUtils.isBlankSequence(feeExplain)) {
            warnView.setVisibility(View.GONE);
        } else {
            warnView.setVisibility(View.VISIBLE);
            warnView.setText(feeExplain);
        }


        final SpannableStringBuilder warning = new SpannableStringBuilder();
        appendAmountHint(amount, warning);
        if (NumberFormatUtils.isBlankSequence(warning)) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(warning);
        }
        // Applies the canSubmit value that appendAmountHint just set.
        updateConfirmButton();

    }

    private void updateConfirmButton() {
        confirmButton.setEnabled(canSubmit);
    }

    @Override
    protected double getMinKeep() {
        return -1;
    }

    @Override
    protected void onChannelChanged() {
    }

    @Override
    protected void appendAmountInfo(double saleNum, SpannableStringBuilder warning) {

    }

    @Override
    protected void appendSaleWarning(double amount, SpannableStringBuilder warning, boolean sellAll) {
        super.appendSaleWarning(amount, warning, sellAll);
    }

    /**
     * Checks run in order (minimum, maximum, channel limit) and the first that fails decides.
     * Example: min 1000, max 50000, channel limit 20000, amount 30000 passes min and max but
     * exceeds the limit; cash and remittance channels still allow submit with no text, other
     * channels get buy_over_bank and canSubmit false.
     */
    @Override
    protected void appendAmountHint(double amount, SpannableStringBuilder warning) {
        String warningText = "";
        if (amount < minAmount) {
            canSubmit = false;
            warningText = String.format(ResourceUtil.getString(R.string.pe_below_min_warning), minAmount);
        } else if (amount > maxAmount) {
            canSubmit = false;
            warningText = String.format(ResourceUtil.getString(R.string.pe_over_max_warning), maxAmount);
        } else if (amount > channelLimit) {
            canSubmit = false;
            if (PayChannel.isCashChannel(order.channel)) {
                warningText = "";
                canSubmit = true;
            } else if (PayChannel.isRemittanceChannel(order.channel)) {
                canSubmit = true;
            } else {
                warningText = ResourceUtil.getString(R.string.buy_over_bank);
            }
        } else {
            canSubmit = true;
        }

        // A newline is added only when the builder already has text; updateTips passes a new,
        // empty builder.
        if (warning.length() > 0) {
            warning.append("\n");
        }
        warning.append(warningText);
        // Colours the first place warningText occurs; for empty text indexOf returns 0, so the
        // span has zero length at the start.
        warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), warning.toString().indexOf(warningText), warning.toString().indexOf(warningText) + warningText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Writes nothing below peOrder.minMount, which handleFundInfo sets from the fund minimum.
     */
    private void appendFeeExplain(double amount, SpannableStringBuilder feeExplain) {
        if (amount >= peOrder.minMount) {
            // net comes from FeeCalculator.applyRate with factor 1 + realRate / 100 at 2 decimals
            // (realRate 1.5 gives 1.015), and fee is amount minus net.
            final double net = FeeCalculator.applyRate(amount, 1 + realRate / 100, 2);
            final double fee = FeeCalculator.subtract(amount, net);
            feeExplain.append(String.format(ResourceUtil.getString(R.string.pe_fee_explain), NumberFormatUtils.formatFixed2(net),
                    Action.isBuyFrist(order.action) ? "" : "", NumberFormatUtils.formatFixed2(fee), NumberFormatUtils.formatFixed2(amount)));
            // The same figures, formatted with the warning string, are kept for submission.
            warnMsg = String.format(ResourceUtil.getString(R.string.pe_fee_warn), NumberFormatUtils.formatFixed2(net),
                    Action.isBuyFrist(peOrder.action) ? "" : "", NumberFormatUtils.formatFixed2(fee), NumberFormatUtils.formatFixed2(amount));

        }
    }


    @Override
    protected void onChannelSelected() {
        // Each outcome (result, HTTP error, response error) cancels the delayed loading indicator.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object t) {
                handleFundInfo((TradeFundInfo) t);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                cancelLoadingDelay();
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                cancelLoadingDelay();
            }

            public void handleFundInfo(TradeFundInfo ret) {
                cancelLoadingDelay();
                // A null result keeps the old fund info and limits, but hints, tips and the input
                // hint are still refreshed.
                if (ret != null) {
                    fundInfo = ret;
                    realRate = ret.realRate;
                    // The lesser of fund max and daily limit, e.g. max 100000 and daily limit
                    // 50000 give 50000.
                    maxAmount = getMaxAmount();
                    minAmount = getMinAmount();
                    peOrder.orderRisk = ret.risk_level;
                    peOrder.fd_name = ret.fd_name;
                    peOrder.planCode = ret.fdCode;
                    peOrder.planName = ret.fd_name;
                    // This becomes the threshold appendFeeExplain checks before showing fee text.
                    peOrder.minMount = fundInfo.min;
                    productNameView.setText(peOrder.planName);
                    timeView.setText(DateUtils.formatDate(new Date(ret.open_date), DateUtils.datePattern));
                }
                updateExplainHints();
                // Re-checks the text already typed against the newly loaded limits.
                updateTips(amountInput.getText().toString());
                updateInputHint();
            }
        };
        addSubscription(subscriber);
        // Keyed by fund code, action, channel and transaction account; the response arrives in the
        // subscriber registered just above.
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(peOrder.fd_code, peOrder.action, peOrder.channel, order.transactionAccountId, subscriber);

    }

    private void updateInputHint() {
        amountInput.setHint(getInputHintText());
    }

    /**
     * Buy-first and buy hints show the minimum, sale shows the maximum, other actions get an empty
     * hint; before fund info loads both getters return -1.
     */
    protected String getInputHintText() {
        if (Action.isBuyFrist(peOrder.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy_frist), NumberFormatUtils.formatAmount(getMinAmount()));
        } else if (Action.isBuy(peOrder.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy), NumberFormatUtils.formatAmount(getMinAmount()));
        } else if (Action.isSale(peOrder.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_most_can_sale),
                    NumberFormatUtils.formatAmount(getMaxAmount()));
        }
        return "";
    }


    @Override
    protected void appendBuyWarning(double buySum, SpannableStringBuilder warning, boolean buyAll) {
        // Cash channels skip the base buy warning entirely.
        if (PayChannel.isCashChannel(peOrder.channel)) return;
        super.appendBuyWarning(buySum, warning, buyAll);
    }

    @Override
    protected double getBuyAmount() {
        // Empty or unparseable text yields 0.
        double en;
        try {
            en = Double.valueOf(amountInput.getText().toString());
        } catch (Exception e) {
            en = 0;
            Logger.d(e);
        }
        return en;
    }

    protected void updateExplainHints() {
        SpannableStringBuilder hints = new SpannableStringBuilder();
        // getHints is null until fund info loads; each hint is added as its own line.
        if (getHints() != null && getHints().size() > 0) {
            for (String s : getHints()) {
                Logger.log("", s);
                hints.append("" + s + "\n");
            }
        }

        // The explain view is hidden while there are no hints.
        if (NumberFormatUtils.isBlankSequence(hints)) {
            paymentExplainView.setVisibility(View.GONE);
        } else {
            paymentExplainView.setVisibility(View.VISIBLE);
            paymentExplainView.setText(hints);
        }

    }

    @Override
    protected double getFeeRate() {
        // This and the getters below return -1 until fund info has loaded.
        return fundInfo == null ? -1 : (fundInfo.realRate);
    }

    @Override
    protected double getDiscountRate() {
        return fundInfo == null ? -1 : fundInfo.feeRate;
    }

    @Override
    protected List<String> getHints() {
        return fundInfo == null ? null : fundInfo.detail;
    }

    @Override
    protected double getMaxAmount() {
        return fundInfo == null ? -1 :
                Math.min(fundInfo.max, fundInfo.dailyLimit);

    }

    @Override
    protected double getMinAmount() {
        return fundInfo == null ? -1 : fundInfo.min;
    }

    @Override
    protected double getDailyRemain() {
        // Daily remainder is dailyLimit minus dailyUsed, e.g. 50000 and 12000 give 38000.
        return fundInfo == null ? -1 : FeeCalculator.subtract(fundInfo.dailyLimit, fundInfo.dailyUsed);
    }

    @Override
    protected double getDailyLimit() {
        return fundInfo == null ? -1 : fundInfo.dailyLimit;
    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

}
