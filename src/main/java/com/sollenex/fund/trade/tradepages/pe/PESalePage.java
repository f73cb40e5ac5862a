/*
 * Lets the user enter a number of shares to sell against a booked private fund order, either as a
 * new sale or as a change to an existing booking. The constructor copies the incoming PeOrder into
 * a PEBookRsp.Item, which later carries the user's count to PeOrderManager. onChannelSelected
 * loads TradeFundInfo, and each input change runs updateAmountInfo, which rebuilds the estimate
 * text and the validation message and turns the confirm button on or off. firstVisible fetches the
 * redemption explanation and, for the "sale" action, the reserve workday that supplies the
 * execution date. Limits come from fundInfo combined with the selected channel's volume, so
 * validation does nothing until fund info has arrived.
 */
package com.sollenex.fund.trade.tradepages.pe;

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
import com.sollenex.fund.commonlib.manager.order.PeOrderManager;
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
import java.util.Locale;

@DJRouteNode(pageId = 158, path = "/pe/sale", desc = "私募-预约赎回")
public class PESalePage extends BaseTradePage2 {
    View paymentView;

    EditText moneyInput;
    Button confirmButton;
    ImageView deleteButton;
    TextView productNameText;
    TextView warnText;
    TextView explainText;
    TextView productTimeText;
    TextView unitText;//额度单位
    TextView errorText;//错误警告
    TextView saleWarnText;
    TradeFundInfo fundInfo;
    /**
     * Indexed by magnitude in afterTextChanged: 0 for at least 10^4, 1 for 10^5, 2 for 10^6, 3 for
     * 10^7 and 4 for 10^8 and above.
     */
    String[] amountUnits = new String[]{"万", "十万", "百万", "千万", "亿"};//金额太大时加单位提示

    /**
     * 点击后填入最大可卖出份额
     */
    private TextView allInText;

    /**
     * Set only by the loadPeOrder response, and used only to show the execution date.
     */
    private PeOrder saleOrder;
    /**
     * Stays null until getRedeemTip answers; until then, taps on the sale warning are ignored.
     */
    private SaleCalculateTip calcTip;
    /**
     * Defaults to "sale" when the bundle has no "key_action". "modify" sends confirm to
     * placeBookItemModify, and any other value gives the title resource id 0.
     */
    private String action;

    public PESalePage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // With a null bundle, bookItem stays null and initPaymentView is not called from here.
        if (bundle == null) {
            return;
        }
        action = bundle.getString("key_action", "sale");
        // order is inherited and cast to PeOrder here, so the page must be opened with a PeOrder.
        PeOrder order = (PeOrder) this.order;
        bookItem = new PEBookRsp.Item();
        bookItem.action = order.action;
        bookItem.next_execute_date_ts = order.nextExecuteDateTs;
        bookItem.fd_code = order.planCode;
        // Prefers the plan code and falls back to the order's fd_code when the plan code is empty.
        if (NumberFormatUtils.isEmptyString(bookItem.fd_code)) {
            bookItem.fd_code = order.fd_code;
        }
        bookItem.fd_name = order.planName;
        bookItem.invest_id = order.investId;
        bookItem.volume = order.volume;
        bookItem.channel = order.channel;
        bookItem.transactionAccountId = order.transactionAccountId;
        // Called only after bookItem is fully filled in. The override below also makes saleToView
        // visible.
        initPaymentView();


    }

    private PEBookRsp.Item bookItem;

    @Override
    public boolean onBackPressed() {
        // Before leaving, wipes stored passwords from bookItem and resets count to -1.
        if (bookItem != null) {
            bookItem.clearAllPwd();
            bookItem.count = -1;
        }
        return super.onBackPressed();
    }

    @Override
    public int getPageID() {
        return 158;
    }

    @Override
    protected void showTips(SpannableStringBuilder spannableStringBuilder) {

    }

    @Override
    protected double getDailyRemain() {
        return -1d;
    }

    @Override
    protected double getDailyLimit() {
        return -1d;
    }

    /**
     * Inflates the view without attaching it to parent. The text watcher is registered before the
     * volume is prefilled, so the prefill already runs updateAmountInfo, which returns early while
     * fundInfo is null.
     */
    private void createView(ViewGroup parent) {
        paymentView = ViewInflater.inflate(R.layout.pe_book_sale_page, parent, false);
        moneyInput = (EditText) paymentView.findViewById(R.id.input_money);
        confirmButton = (Button) paymentView.findViewById(R.id.buy);
        unitText = (TextView) paymentView.findViewById(R.id.tv_unit);
        deleteButton = (ImageView) paymentView.findViewById(R.id.delete);
        errorText = (TextView) paymentView.findViewById(R.id.tv_error);
        allInText = (TextView) paymentView.findViewById(R.id.tv_all_in);
        explainText = (TextView) paymentView.findViewById(R.id.explain);
        warnText = (TextView) paymentView.findViewById(R.id.tv_warn);
        productNameText = (TextView) paymentView.findViewById(R.id.product_name);
        productTimeText = (TextView) paymentView.findViewById(R.id.product_time);
        saleWarnText = (TextView) paymentView.findViewById(R.id.tv_sale_warn);

        // AmountInputFilter is the only filter on the input, and it replaces any filters the
        // layout set.
        InputFilter[] inputFilters = {new AmountInputFilter()};
        moneyInput.setFilters(inputFilters);

        // Fills getMaxAmount, falling back to fundInfo.max when no channel is known, and does
        // nothing until fund info has loaded.
        allInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fundInfo != null) {
                    double max = getMaxAmount();
                    moneyInput.setText(FundStringUtil.formatPlain(max != -1 ? max : fundInfo.max));
                }
            }
        });
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String toString = s.toString();
                // The delete button is shown only while the field holds text.
                int visibility = NumberFormatUtils.isEmptyString(toString) ? View.GONE : View.VISIBLE;
                deleteButton.setVisibility(visibility);
                try {
                    // Example: "250000" is at least 100000 but below 10^6, so amountUnits[1] is
                    // shown. Empty or non-numeric text throws, which is logged, and the unit label
                    // keeps its previous state.
                    double number = Double.valueOf(toString);
                    if (number >= 10000) {
                        unitText.setVisibility(View.VISIBLE);
                        if (number >= 100000000) {
                            unitText.setText(amountUnits[4]);
                        } else if (number >= 10000000) {
                            unitText.setText(amountUnits[3]);
                        } else if (number >= 1000000) {
                            unitText.setText(amountUnits[2]);
                        } else if (number >= 100000) {
                            unitText.setText(amountUnits[1]);
                        } else {
                            unitText.setText(amountUnits[0]);
                        }
                    } else {
                        unitText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }

                // Runs even when parsing failed above; updateAmountInfo treats unparseable text as
                // 0.
                updateAmountInfo(toString);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyInput.setText("");
                // Clearing the text makes the watcher's parse fail, which would leave the unit
                // label unchanged, so it is hidden here explicitly.
                unitText.setVisibility(View.GONE);

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payChannel comes from the base class, and confirm does nothing until it is set.
                if (payChannel == null) {
                    return;
                }
                if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                    Toast.makeText(getHostActivity(), "请输入份额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getBuyAmount parses the current input, giving 0 if it is invalid. Both check
                // flags are marked done before the order is placed.
                bookItem.count = getBuyAmount();
                bookItem.hasCheck = true;
                bookItem.hasCheckRisk = true;
                // action is never null here, since the constructor defaults it to "sale".
                if (action.equals("modify")) {

                    bookItem.hasCheck = true;
                    bookItem.hasCheckRisk = true;
                    // selectedChannel is dereferenced without a check, so a channel must already
                    // be selected by this point.
                    bookItem.channel = selectedChannel.channel;

                    PeOrderManager.getInstance().placeBookItemModify(bookItem, mWindowController);
                } else {
                    // A new sale builds a fresh PeOrder with action "025", the same code used for
                    // the reserve workday request. The account id is copied from the original
                    // order, not from bookItem.
                    PeOrder peOrder = new PeOrder();
                    peOrder.action = "025";
                    peOrder.fd_code = bookItem.fd_code;
                    peOrder.fd_name = bookItem.fd_name;
                    peOrder.planName = bookItem.fd_name;
                    peOrder.planCode = bookItem.fd_code;
                    peOrder.count = bookItem.count;
                    peOrder.channel = selectedChannel.channel;
                    peOrder.transactionAccountId = order.transactionAccountId;
                    peOrder.investId = bookItem.invest_id;
                    peOrder.nextExecuteDateTs = bookItem.next_execute_date_ts;

                    PeOrderManager.getInstance().placeSaleOrder(peOrder, mWindowController);
                }
            }
        });


        confirmButton.setText(ResourceUtil.getString(R.string.confirm));

        // Prefills any existing volume with Locale.US, so the decimal point is '.', which
        // Double.valueOf accepts; 1234.5 becomes "1234.50".
        if (0 != bookItem.volume) {
            moneyInput.setText(String.format(Locale.US, "%.2f", bookItem.volume));
        }

        productNameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

        // Opens the calculation explanation only once the redeem tip has loaded.
        saleWarnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calcTip != null) {
                    showRedeemCalcExplain();

                }
            }
        });

    }

    private void showRedeemCalcExplain() {

        ExplainDialog dialog = new ExplainDialog(getHostActivity());

        // Shows a single card: a fixed heading plus the title and description from the server.
        dialog.addCard("预估赎回金额计算方法", calcTip.getTitle(), calcTip.getDesc());
        dialog.show();
    }


    @Override
    protected void initPaymentView() {
        super.initPaymentView();
        // saleToView belongs to the base class. This page makes it visible after the base setup
        // has run.
        saleToView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createPaymentView(ViewGroup container) {
        createView(container);
        return paymentView;
    }

    @Override
    protected View createAlternateView(ViewGroup container) {
        // No alternate view is used; only the payment view is built.
        return null;
    }

    private void updateAmountFromInput() {
        String strInput = moneyInput.getText().toString();
        updateAmountInfo(strInput);
    }

    @Override
    protected void onChannelChanged() {
    }

    @Override
    protected void onChannelSelected() {
        // On HTTP or response errors, only the loading indicator is cancelled. fundInfo keeps its
        // earlier value (null on a first load), so limits stay at -1 and confirm stays disabled.
        HttpSubscriber<TradeFundInfo> subscriber = new HttpSubscriber<TradeFundInfo>() {

            @Override
            public void onNext(TradeFundInfo info) {
                handleFundInfo(info);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                cancelLoadingDelay();

            }

            @Override
            public void onRspError(int code, String result) {
                super.onRspError(code, result);
                cancelLoadingDelay();
            }

            public void handleFundInfo(TradeFundInfo fundInfo) {
                cancelLoadingDelay();
                // A null result skips the bookItem updates, but the input, hint and name are still
                // refreshed.
                if (fundInfo != null) {
                    PESalePage.this.fundInfo = fundInfo;
                    bookItem.orderRisk = fundInfo.risk_level;
                    bookItem.fd_name = fundInfo.fd_name;

                    bookItem.plan_name = fundInfo.fd_name;

                    bookItem.minMount = PESalePage.this.fundInfo.min;

                }
                // The input is re-validated first, then the hint is redrawn from getMaxAmount,
                // since both depend on the fundInfo just stored.
                updateAmountFromInput();
                refreshHint();
                updateProductName();

            }
        };
        addSubscription(subscriber);
        // The request is keyed by bookItem's code, action, channel and account id, so a channel
        // change gives limits for that channel.
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(bookItem.fd_code, bookItem.action, bookItem.channel, bookItem.transactionAccountId, subscriber);
    }

    private void updateProductName() {
        if (bookItem != null && !NumberFormatUtils.isEmptyString(bookItem.fd_name)) {
            productNameText.setText(bookItem.fd_name);
        } else {
            // Once hidden for lack of a name, the product name is not made visible again by this
            // method.
            productNameText.setVisibility(View.GONE);
        }
    }

    private void refreshHint() {
        moneyInput.setHint(getInputHintText());
    }

    private void updateAmountInfo(String data) {
        double amount = 0;
        if (!NumberFormatUtils.isEmptyString(data)) {
            try {
                amount = Double.valueOf(data);
            } catch (Exception e) {
                Logger.d(e);
            }
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Returns before touching any view while fund info is missing, so the warning text and
        // confirm state stay unchanged.
        if (fundInfo == null) {
            return;
        }

        buildPreviewText(amount, sb);
        warnText.setText(sb);
        //error
        SpannableStringBuilder sbError = new SpannableStringBuilder();


        buildWarning(amount, sbError);

        // The error line shows only when buildWarning added visible text. The zero and missing-max
        // cases add nothing, so they only disable confirm.
        if (NumberFormatUtils.isBlankSequence(sbError)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(sbError);
        }
    }

    @Override
    public void firstVisible() {
        super.firstVisible();

        loadCalculateTip();

        //action 为 "sale" 时请求私募预约单以显示执行日期
        if (action.equalsIgnoreCase("sale")) {
            loadPeOrder();
        } else if (order instanceof PeOrder && ((PeOrder) order).nextExecuteDateTs != null) {
            productTimeText.setText(DateUtils.formatDate(new Date(((PeOrder) order).nextExecuteDateTs.longValue()), DateUtils.datePattern));
        }

    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Any action other than "sale" or "modify" passes resource id 0 to ResourceUtil.
        return TitleBar.createTitleConfig(ResourceUtil.getString(action.equals("sale") ? (R.string.pe_reserve_sale) : (action.equals("modify") ? (R.string.pe_modify_reserve_sale) : 0)));
    }

    private void loadCalculateTip() {
        HttpSubscriber<SaleCalculateTip> subscriber = new HttpSubscriber<SaleCalculateTip>() {
            @Override
            public void onNext(SaleCalculateTip peOrder) {
                handleCalculateTip(peOrder);

            }

            public void handleCalculateTip(SaleCalculateTip peOrder) {
                calcTip = peOrder;
            }

            @Override
            public void onCompleted() {

            }


        };
        addSubscription(subscriber);
        // Fetched by fund code only. The empty onCompleted replaces the base behaviour.
        FundHttpManager.getInstance().getFundApi().getRedeemTip(bookItem.fd_code, subscriber);


    }

    private void loadPeOrder() {
        if (bookItem == null) {
            return;
        }
        HttpSubscriber<PeOrder> subscriber = new HttpSubscriber<PeOrder>() {
            @Override
            public void onNext(PeOrder peOrder) {

                handlePeOrder(peOrder);

            }

            public void handlePeOrder(PeOrder peOrder) {
                saleOrder = peOrder;


                if (saleOrder != null) {
                    // saleOrder.nextExecuteDateTs is unboxed without a null check.
                    productTimeText.setText(DateUtils.formatDate(new Date(saleOrder.nextExecuteDateTs.longValue()), DateUtils.datePattern));
                }

            }

            @Override
            public void onCompleted() {

            }


        };
        addSubscription(subscriber);
        // Asks for the reserve workday of action code "025", with null as the second argument.
        FundHttpManager.getInstance().getFundApi().getReserveWorkday(bookItem.fd_code, null, "025", subscriber);


    }

    /**
     * Estimated sale = cur_nav × amount, and remaining = cur_nav × (fundInfo.max − amount), each
     * formatted to 2 decimals. Example: nav 1.25, amount 1000, max 3000 give 1250.00 and 2500.00.
     * The span colours from offset 8 up to, but not including, the last character. The remaining
     * value uses fundInfo.max, not the channel-capped getMaxAmount.
     */
    private void buildPreviewText(double amount, SpannableStringBuilder sb) {
        sb.clear();
        if (amount == 0) {
            sb.append("·预估赎回金额：--元");
        } else {
            SpannableString content = new SpannableString(String.format(ResourceUtil.getString(R.string.preview_sale_count), NumberFormatUtils.formatFixed2(FeeCalculator.multiply(fundInfo.cur_nav, amount))));
            content.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 8, content.toString().length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(content);
        }

        sb.append("\n");
        if (amount == 0) {
            sb.append("·预估剩余金额：--元");
        } else {
            SpannableString content = new SpannableString(String.format(ResourceUtil.getString(R.string.preview_sale_remaining_count), NumberFormatUtils.formatFixed2(FeeCalculator.multiply(fundInfo.cur_nav, fundInfo.max - amount))));
            content.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 8, content.toString().length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(content);
        }
    }

    /**
     * Checks run in order and the first match wins. Example with min 100, minKeep 500 and max
     * 1000: 1000 enables; 700 leaves 300 below 500 and warns; 50 hits the minimum warning; 200
     * leaves 800 and enables.
     */
    private void buildWarning(double amount, SpannableStringBuilder sb) {
        if (amount == 0) {
            sb.append("");
            setConfirmEnabled(false);
        } else if (getMaxAmount() == -1) {
            Logger.d("tradeMax 获取异常");
            setConfirmEnabled(false);
        } else if (amount > getMaxAmount()) {
            SpannableString content = new SpannableString(String.format("·最少卖出份额%1$s份，最多可卖出%2$s份",
                    NumberFormatUtils.formatAmount(getMinAmount()),
                    NumberFormatUtils.formatAmount(getMaxAmount())));
            content.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, content.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(content);
            setConfirmEnabled(false);
        } else if (amount == getMaxAmount()) {
            setConfirmEnabled(true);

        } else if (getMinKeep() != -1 && (amount < getMaxAmount() && getMaxAmount() < getMinKeep() + getMinAmount())) {
            SpannableString content = new SpannableString("·卖出后剩余份额低于基金最低保留份额，请您全部卖出");
            content.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, content.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(content);
            setConfirmEnabled(false);
        } else if (amount < getMinAmount()) {
            // The raw double is concatenated, so 100 is shown as "100.0".
            SpannableString content = new SpannableString("·最低卖出份额" + getMinAmount() + "份 ");
            content.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, content.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(content);
            setConfirmEnabled(false);
        } else if (getMinKeep() != -1 && (amount > getMinAmount() && getMaxAmount() >= getMinKeep() + getMinAmount() && (getMaxAmount() - amount) < getMinKeep())) {
            SpannableString content = new SpannableString("·卖出后剩余份额低于基金最低保留份额，请您全部卖出");
            content.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, content.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(content);
            setConfirmEnabled(false);
        } else {
            setConfirmEnabled(true);
        }
    }

    protected String getInputHintText() {
        // Before fund info and a channel are available, the hint shows the formatted -1.
        return String.format(ResourceUtil.getString(R.string.trade_most_can_sale), NumberFormatUtils.formatAmount(getMaxAmount()));
    }

    @Override
    protected double getBuyAmount() {
        double number = 0;
        try {
            number = Double.valueOf(moneyInput.getText().toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return number;
    }

    @Override
    protected double getFeeRate() {
        // Returns -1 until fund info loads, as getDiscountRate does.
        if (null == fundInfo) {
            return -1;
        }
        return fundInfo.realRate;
    }

    @Override
    protected double getDiscountRate() {
        if (null == fundInfo) {
            return -1;
        }
        return fundInfo.feeRate;
    }

    @Override
    protected List<String> getHints() {
        // null until fund info loads; otherwise the server's detail lines.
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
        if (selectedChannel != null) {
            return Math.min(fundInfo.max, selectedChannel.volume.doubleValue());
        } else {
            return -1;
        }
    }

    @Override
    protected void appendSaleWarning(double amount, SpannableStringBuilder sb, boolean oriRate) {
        super.appendSaleWarning(amount, sb, oriRate);
    }

    @Override
    protected void appendAmountInfo(double amount, SpannableStringBuilder sb) {
    }

    @Override
    protected void appendBuyWarning(double amount, SpannableStringBuilder sb, boolean oriRate) {
        //处理现金支付不需要警告
        if (PayChannel.isCashChannel(order.channel)) {
            return;
        }
        super.appendBuyWarning(amount, sb, oriRate);
    }

    @Override
    protected double getMinAmount() {
        if (fundInfo == null) {
            return -1;
        }
        return fundInfo.min;
    }

    @Override
    protected double getMinKeep() {
        return fundInfo.minHold;
    }

    @Override
    protected void showInfo(CharSequence sb) {
        // LinkMovementMethod makes clickable spans in the info text respond to taps.
        explainText.setMovementMethod(LinkMovementMethod.getInstance());
        explainText.setText(sb);

    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        // Driven by buildWarning each time the input or fund info changes.
        confirmButton.setEnabled(enabled);
    }

}
