/*
 * Runs the amount-entry screen for buying into a money fund, built on the channel-selection base
 * page. Fund info is fetched when the page first shows; the reply sets the shared tradeInfo,
 * updates the input hint, refreshes the order helper, copies the fund code onto cashOrder and
 * loads pay channels. Each edit of the amount updates the delete icon and the magnitude label,
 * refreshes the helper and asks the server for coupons. A coupon reply changes the order only if
 * it still matches the typed amount. The buy button then passes the shared cashOrder to
 * MoneyFundOrderHandler, using buy() or doBuy() depending on the channel.
 */
package com.sollenex.fund.trade.tradepages.xjb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.plan.OrderHelper;
import com.sollenex.fund.trade.tradepages.ChannelSelectPage;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.List;

@DJRouteNode(desc = "现金宝购买页", path = "/xjb/buy", pageId = 28)
public class XJBBuyPage extends ChannelSelectPage {

    View rootView;
    EditText amountEditText;
    InputFilter[] inputFilters;
    ImageView deleteIcon;
    TextView allAmountText;
    TextView unitText;
    TextView contentText;
    Button buyButton;
    TextView largeIncomeText;
    LinearLayout cutTipsLayout;
    TextView cutExplainText;
    TextView payTipsText;
    /**
     * Magnitude labels chosen in onAmountChanged by powers of ten, from index 0 at 10000 up to
     * index 4 at 100000000.
     */
    String[] unitNames = new String[]{"万", "十万", "百万", "千万", "亿"};


    /**
     * The base page's order cast to CashOrder; every handler below reads or writes this one
     * object.
     */
    private CashOrder cashOrder;
    private boolean couponAutoFilled = false;

    /**
     * The channel passed as "key_default_channel" becomes the preferred channel, and a remittance
     * channel also switches the page into big-amount mode at once.
     */
    public XJBBuyPage(WindowController windowController, Bundle parameters) {
        super(windowController, parameters);
        if (order instanceof CashOrder)
            cashOrder = (CashOrder) order;
        preferredChannel = parameters.getString("key_default_channel");
        if (PayChannel.isRemittanceChannel(preferredChannel)) {
            setBigAmountChecked(true);
        }
    }

    @Override
    public void firstVisible() {
        loadCashInfo();
    }

    /**
     * Called only from firstVisible; unlike loadFundInfo, the reply here also calls
     * loadChannels(true).
     */
    private void loadCashInfo() {
        HttpSubscriber<CashInfo> subscriber = new HttpSubscriber<CashInfo>() {
            @Override
            public void onNext(CashInfo cashInfo) {
                handleCashInfo(cashInfo);
            }

            private void handleCashInfo(CashInfo info) {
                tradeInfo = info;
                updateHint();
                onChannelChanged();

                // The fund code must be on the order before channels and coupons are fetched,
                // since fetchCouponList sends cashOrder.fd_code.
                cashOrder.fd_code = (((CashInfo)tradeInfo).fd_code);
                loadChannels(true);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(subscriber);
    }

    /**
     * On later visits only the channels are reloaded, with false instead of the true passed on
     * first load.
     */
    @Override
    public void reVisible() {
        loadChannels(false);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.xjb_buy_page_title_center));
    }

    @Override
    protected View createAmountView(FrameLayout contentFrame) {
        // inflate
        rootView = ViewInflater.inflate(R.layout.input_money, contentFrame, false);
        // views
        findViews();
        // listeners
        bindCheckListeners();
        initBigAmountText();
        return rootView;
    }

    /**
     * The amount field gets AmountInputFilter and takes focus as soon as the view is built.
     */
    private void initBigAmountText() {
        inputFilters = new InputFilter[]{new AmountInputFilter()};
        amountEditText.setFilters(inputFilters);
        amountEditText.setHintTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        buyButton.setText(ResourceUtil.getString(R.string.cash_treasure_button_in_text));
        amountEditText.requestFocus();
    }

    private void bindCheckListeners() {
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field makes onAmountChanged fail to parse the empty string, and
                // that catch path leaves the unit label as it was, so the label is hidden here.
                amountEditText.setText("");
                if (unitText.getVisibility() == View.VISIBLE)
                    unitText.setVisibility(View.GONE);
            }
        });
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText calls made by code, runs these three steps, so
                // each change triggers a new coupon request.
                onAmountChanged(s);
                onChannelChanged();

                loadCoupons();
            }
        });
        cutTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle couponBundle = new Bundle();
                String amountStr = amountEditText.getText().toString();
                // An empty or unparseable field leaves the amount at 0, for example "." fails
                // Double.valueOf and is only logged.
                double amount = 0;
                if (!TextUtils.isEmpty(amountStr)) {
                    try {
                        amount = Double.valueOf(amountStr);
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }
                // The current amount is written to the order before it goes into the bundle, so
                // the coupon page opened as route 79 receives the amount now in the field.
                cashOrder.count = amount;
                couponBundle.putParcelable("key_order", cashOrder);
                FunctionPage.ResultListener listener = new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle result) {
                        if (null != result) {
                            CouponItem item = result.getParcelable("key_coupon_item");
                            try {
                                // The amount passed is the field's current value, so applyCoupon's
                                // match check passes. A null result item counts as a user choice
                                // and shows the not-use-coupon text instead of the prompt.
                                applyCoupon(item,
                                        TextUtils.isEmpty(amountEditText.getText()) ? 0 :
                                                Double.valueOf(amountEditText.getText().toString()),
                                        item == null);
                                onChannelChanged();
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                };
                RouteManager.getInstance().openPageWithCallback(mWindowController, 79, couponBundle, listener);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOrder.count = getInputAmount();
                // Remittance orders go through buy() with isBigRemit set. Other channels go
                // through doBuy().
                if (PayChannel.isRemittanceChannel(cashOrder.channel)) {
                    double count = getInputAmount();
                    cashOrder.count = count;
                    cashOrder.isBigRemit = true;
                    MoneyFundOrderHandler.getInstance().buy(cashOrder, mWindowController);
                } else {
                    cashOrder.isBigRemit = false;
                    // The selected channel is looked up again from payChannel by the order's
                    // channel code at the moment of the click.
                    selectedChannel = payChannel.getChannel(cashOrder.channel);
                    final Boolean ifOpen = selectedChannel.if_open;
                    // A null if_open is treated like an open channel and goes straight to doBuy().
                    // Only a buy action on a channel with if_open false shows the dialog, and the
                    // dialog does not place the order.
                    if (ifOpen != null) {
                        if (Action.isBuy(cashOrder.action) && !ifOpen) {
                            // 支付引导开通快捷支付
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mWindowController.getHostActivity());
                            dialog.setTitle(R.string.open_quick_title);
                            dialog.setMessage(ResourceUtil.getString(R.string.open_quick_msg));
                            dialog.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("key_channel", selectedChannel);
                                    // The only button opens route page 135 with the selected
                                    // channel. The order stays unsent until the user taps buy
                                    // again.
                                    RouteManager.getInstance().openPage(mWindowController, 135, bundle);
                                }
                            });
                            dialog.show();
                        } else {
                            MoneyFundOrderHandler.getInstance().doBuy(cashOrder, mWindowController);
                        }
                    } else {
                        MoneyFundOrderHandler.getInstance().doBuy(cashOrder, mWindowController);
                    }
                }
            }
        });
    }

    /**
     * Sale actions skip the request entirely, so the coupon tips layout is never shown or changed
     * for them.
     */
    private void loadCoupons() {
        if (Action.isSale(cashOrder.action)) { // 卖不需要查询优惠券
            return;
        }
        String amountStr = amountEditText.getText().toString();
        try {
            // The amount is captured as final so the reply can be compared with the field. If
            // parsing throws, the catch below logs it and no request is sent.
            final double amount = TextUtils.isEmpty(amountStr) ? 0d : Double.valueOf(amountStr);
            HttpSubscriber<List<CouponItem>> subscriber = new HttpSubscriber<List<CouponItem>>() {
                @Override
                public void onNext(List<CouponItem> items) {
                    handleCoupons(items);
                }

                private void handleCoupons(List<CouponItem> items) {
                    // An empty reply hides the coupon row. Otherwise the first item flagged
                    // selected is applied, or, when none is, the order's coupon is cleared and the
                    // prompt text is shown.
                    if (null == items || items.size() == 0) {
                        cutTipsLayout.setVisibility(View.GONE);
                    } else {
                        cutTipsLayout.setVisibility(View.VISIBLE);
                        boolean hasSelected = false;
                        for (int i = 0; i < items.size(); ++i) {
                            CouponItem item = items.get(i);
                            if (item.selected) {
                                applyCoupon(item, amount, false);
                                hasSelected = true;
                                break;
                            }
                        }
                        if (!hasSelected) {
                            applyCoupon(null, amount, false);
                        }
                    }
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getLogApi().fetchCouponList(cashOrder.fd_code, cashOrder.code_type, amount, cashOrder.channel, subscriber);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Sets the order's coupon and the explanation text. ifUserSet only chooses which text is shown
     * for a null item.
     */
    private void applyCoupon(CouponItem item, double amount, boolean ifUserSet) {
        // A null item is stored on the order at once. A non-null item is stored only when its
        // amount still matches the field.
        if (null == item) {
            cashOrder.coupon = item;
            if (ifUserSet) {
                cutExplainText.setText(ResourceUtil.getString(R.string.not_use_coupon));
            } else {
                cutExplainText.setText(ResourceUtil.getString(R.string.plz_use_coupon));
            }
            return;
        }
        double amountInputted = 0;
        String amountStr = amountEditText.getText().toString();
        if (!TextUtils.isEmpty(amountStr)) {
            try {
                amountInputted = Double.valueOf(amountStr);
            } catch (Exception e) {
                Logger.d(e);
            }
        }
        // The coupon text and auto-fill apply only when the amount the coupon request was made for
        // still equals the field's current amount. A reply for an older entry leaves both the
        // order's coupon and the text untouched.
        if (amount == amountInputted) {
            cashOrder.coupon = item;
            // Auto-fill example: with 50 typed and item.value2 of 100, the field becomes the
            // formatted 100, the cursor moves to the end and a toast is shown. The setText call
            // fires the text watcher, which sends a new coupon request for 100. Because 100 is not
            // below 100, that reply does not fill the field again.
            if (amountInputted < item.value2) {
                couponAutoFilled = true;
                amountEditText.setText(NumberFormatUtils.formatDoubleSmart(item.value2));
                amountEditText.setSelection(amountEditText.getText().toString().length());
                Toast.makeText(getHostActivity(), R.string.coupon_auto_input, Toast.LENGTH_LONG).show();
            }
            cutExplainText.setText(item.couponDesc);
        }
    }

    /**
     * The delete icon follows emptiness. The unit label appears only for amounts of 10000 or more.
     * For example 3500000 passes the 1000000 test but not 10000000, so unitNames[2] is shown.
     */
    private void onAmountChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }
        try {
            double amount = Double.valueOf(s.toString());
            if (amount >= 10000) {
                unitText.setVisibility(View.VISIBLE);
                if (amount >= 100000000) {
                    unitText.setText(unitNames[4]);
                } else if (amount >= 10000000) {
                    unitText.setText(unitNames[3]);
                } else if (amount >= 1000000) {
                    unitText.setText(unitNames[2]);
                } else if (amount >= 100000) {
                    unitText.setText(unitNames[1]);
                } else {
                    unitText.setText(unitNames[0]);
                }

                ((FrameLayout.LayoutParams) unitText.getLayoutParams()).leftMargin =
                        (int) (amountEditText.getLeft() + FontUtils.measureTextWidth(amountEditText.getPaint(), "1") - 40.0F);
                // The left margin was changed in place on the existing layout params, so a layout
                // pass is needed for the new position to take effect.
                unitText.requestLayout();
            } else {
                unitText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Must run right after inflation and before bindCheckListeners and initBigAmountText, which
     * use these fields.
     */
    private void findViews() {
        amountEditText = (EditText) rootView.findViewById(R.id.input_money);
        deleteIcon = (ImageView) rootView.findViewById(R.id.delete);
        allAmountText = (TextView) rootView.findViewById(R.id.all_amount);
        unitText = (TextView) rootView.findViewById(R.id.tv_unit);
        contentText = (TextView) rootView.findViewById(R.id.content_text);
        buyButton = (Button) rootView.findViewById(R.id.buy);
        largeIncomeText = (TextView) rootView.findViewById(R.id.large_income);
        cutTipsLayout = (LinearLayout) rootView.findViewById(R.id.cut_tips);
        cutExplainText = (TextView) rootView.findViewById(R.id.cut_explain);
        payTipsText = (TextView) rootView.findViewById(R.id.pay_tips);
        rootView.findViewById(R.id.tv_unit_symbol).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.item_title)).setText("转入金额");
    }

    /**
     * Same request and reply handling as loadCashInfo, but without reloading channels.
     */
    @Override
    protected void loadFundInfo() {
        HttpSubscriber<CashInfo> subscriber = new HttpSubscriber<CashInfo>() {
            @Override
            public void onNext(CashInfo cashInfo) {
                handleCashInfo(cashInfo);
            }

            private void handleCashInfo(CashInfo info) {
                tradeInfo = info;
                updateHint();
                onChannelChanged();

                cashOrder.fd_code = (((CashInfo)tradeInfo).fd_code);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(subscriber);
    }

    /**
     * Does nothing until tradeInfo has arrived. The hint shows the formatted buy_limit, and an
     * 18dip size span covers the whole hint text.
     */
    private void updateHint() {
        if (null != tradeInfo) {
            String hintText = String.format(ResourceUtil.getString(R.string.trade_cash_input_text_hint),
                    NumberFormatUtils.formatAmount(((CashInfo) tradeInfo).buy_limit));
            final SpannableString hintSpan = new SpannableString(hintText);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
            hintSpan.setSpan(sizeSpan, 0, hintText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            amountEditText.setHint(hintSpan);
        }
    }

    /**
     * Returns 0 for an empty or unparseable field, and the exception is only logged, so the buy
     * button can send a count of 0.
     */
    protected double getInputAmount() {
        double cash = 0;
        try {
            cash = Double.valueOf(amountEditText.getText().toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return cash;
    }

    /**
     * Until this creates pageHelper, onChannelChanged does nothing, so earlier calls from
     * fund-info replies or text edits are skipped.
     */
    @Override
    protected void initExtraViews() {
        pageHelper = OrderHelper.create("xjb", "022",
                amountEditText, contentText,
                buyButton, payTipsText);
    }

    /**
     * Reached from fund-info replies, every amount edit and coupon results. It passes the current
     * tradeInfo, order and channels to the helper.
     */
    @Override
    public void onChannelChanged() {
        if (null != pageHelper) {
            pageHelper.refresh(tradeInfo, cashOrder, null, payChannel);
        }
    }

    /**
     * Matches the pageId in the route annotation on this class.
     */
    @Override
    public int getPageID() {
        return 28;
    }
}
