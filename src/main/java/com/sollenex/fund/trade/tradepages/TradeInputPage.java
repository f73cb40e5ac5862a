/*
 * Builds the amount-entry panel of a buy or sale order page and routes the entered amount into the
 * shared order before submission. createPaymentView inflates the layout, binds the views,
 * registers every listener and shows or hides controls for the order's action. A text watcher on
 * the amount field drives all updates: the unit label, tips, the handler refresh, the sale cap and
 * coupon re-recommendation. The couponApplied and autoFilledByCoupon flags make sure a coupon pick
 * or a coupon auto-fill does not trigger a new coupon query. Subclasses supply the actual
 * submission, the payment handler and the extra hints.
 */
package com.sollenex.fund.trade.tradepages;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.List;
import java.util.Locale;

/**
 * Abstract base for trade input pages: subclasses must implement the no-argument submitOrder and
 * may override the empty hooks such as createPayHelper, appendBuyHints, onFeeHintClick,
 * updatePayHelper and subscribeData.
 */
public abstract class TradeInputPage extends BaseTradePage2 {
    protected TextView largeIncomeText;
    protected TextView payTips;
    protected TextView contentText;
    CheckBox checkBox;
    View confirmContainer;
    TextView confirmAgreement;
    protected View paymentView;
    TextView cutExplain;
    /**
     * Installed on inputMoney in findViews, so every typed or programmatic amount passes through
     * AmountInputFilter.
     */
    InputFilter[] inputFilters = {new AmountInputFilter()};
    protected Button confirmButton;

    protected View rateContainer;
    RadioGroup percentGroup;
    TextView allAmountButton;
    protected View inputContainer;
    protected LinearLayout chooseContainer;
    ImageView deleteButton;
    protected EditText inputMoney;
    TextView unitText;

    protected PlanOrderHandler payHelper;
    View cutTips;

    String agreementText;

    /**
     * Magnitude labels picked by updateUnitLabel: index 0 from 10,000 up, and each next index at
     * ten times the previous threshold, up to index 4 from 100,000,000.
     */
    protected String[] unitNames = { "万", "十万", "百万", "千万", "亿" };

    public TradeInputPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
    }

    /**
     * The clickable link is visible only for plain buy orders whose code_type is not "licai"
     * (case-insensitive); first-buy and sale orders always hide it. The text is still built and
     * set in every case.
     */
    protected void initLargeIncomeText() {
        String buyText = ResourceUtil.getString(R.string.trade_large_income_in);
        String showBuyText = String.format(ResourceUtil.getString(R.string.trade_large_income_text), ProductTypeManager.isXjbType
                (order.code_type) ? ResourceUtil.getString(R.string.in) : ResourceUtil.getString(R.string.trade_buy), buyText);
        // isBuyFrist is tested before isBuy, so a first-buy action takes this branch and never
        // reaches the isBuy check below.
        if (Action.isBuyFrist(order.action)) {
            largeIncomeText.setVisibility(View.GONE);
        } else if (Action.isBuy(order.action)) {
            if (order.code_type.equalsIgnoreCase("licai")) {
                largeIncomeText.setVisibility(View.GONE);
            } else {
                largeIncomeText.setVisibility(View.VISIBLE);
            }
        } else {
            largeIncomeText.setVisibility(View.GONE);
        }
        // The span covers only the buyText part of the formatted sentence, located with indexOf,
        // so just that phrase acts as the link.
        SpannableString spannableString = new SpannableString(showBuyText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                contentText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://fund-portal.example/single/large-amount-intro");
            }
        }, showBuyText.indexOf(buyText), showBuyText.indexOf(buyText) + buyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
        // renders but onClick never fires.
        largeIncomeText.setMovementMethod(LinkMovementMethod.getInstance());
        largeIncomeText.setText(spannableString);

    }

    /**
     * Chosen by loadPayChannels and read only by createPaymentView for sale orders: true shows the
     * all-amount button, false shows the percentage radio group. It must be set before the payment
     * view is created to take effect.
     */
    private boolean allAmountMode = true;

    /**
     * The steps run in a fixed order: inflate, bind views, attach listeners, create the handler,
     * then set visibility and labels. For buys, only the input container is shown. For sales,
     * either the all-amount button or the percentage group is shown, depending on allAmountMode.
     */
    @Override
    public View createPaymentView(ViewGroup paymentContainer) {
        paymentView = ViewInflater.inflate(R.layout.input_money, paymentContainer, false);
        findViews();
        // Must run after findViews, because every listener registration dereferences the views
        // found there. initLargeIncomeText depends on findViews in the same way.
        initListeners();
        payHelper = createPayHelper();
        initLargeIncomeText();
        if (Action.isBuy(order.action)) {
            allAmountButton.setVisibility(View.GONE);
            percentGroup.setVisibility(View.GONE);
            inputContainer.setVisibility(View.VISIBLE);
            rateContainer.setVisibility(View.GONE);
        } else if (Action.isSale(order.action)) {
            if (allAmountMode) {
                allAmountButton.setVisibility(View.VISIBLE);
                percentGroup.setVisibility(View.GONE);
            } else {
                percentGroup.setVisibility(View.VISIBLE);
                allAmountButton.setVisibility(View.GONE);
            }
        }

        if (Action.isBuyFrist(order.action)) {
            confirmButton.setText(R.string.trade_confirm_buy_frist);
        } else {
            confirmButton.setText(R.string.trade_confirm_buy);
        }
        updatePayTips();
        return paymentView;
    }

    /**
     * 主要完成点击事件的注册
     */
    private void initListeners() {
        // Ticking the agreement box calls onChannelChanged, which runs updateTips and
        // updateConfirmState again, so the confirm button is re-evaluated against the new checkbox
        // state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onChannelChanged();
                refreshPayHelper();
            }
        });
        //全部金额按钮点击事件
        allAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMaxAmount() <= 0) return;
                // Locale.US keeps a dot as the decimal separator, so "%.2f" turns 1234.5 into
                // "1234.50" on any device locale. This lets the text watcher's Double.valueOf
                // parse it. A non-positive maximum leaves the field untouched.
                inputMoney.setText(String.format(Locale.US, "%.2f", getMaxAmount()));
            }
        });
        //按比例填写金额的按钮
        percentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button fills the field with getMaxAmount passed to
                // FeeCalculator.divideAmount with divisor 4, 3 or 2, or with the full maximum for
                // rb_all, and records the matching proportion in a tracking event. The event id
                // depends on whether the product is of the Mf type.
                if (checkedId == R.id.rb_14) {
                    if (getMaxAmount() <= 0) return;
                    inputMoney.setText(String.format(Locale.US, "%.2f", FeeCalculator.divideAmount(getMaxAmount(), 4, 2)));
                    if (ProductTypeManager.isMfType(order.code_type))
                        EventUtils.trackEventWithProperties(10603, 1, new Pair<>
                                ("proportion", "0.25"));
                    else
                        EventUtils.trackEventWithProperties(10602, 1, new Pair<>
                                ("proportion", "0.25"));
                } else if (checkedId == R.id.rb_13) {
                    if (getMaxAmount() <= 0) return;
                    inputMoney.setText(String.format(Locale.US, "%.2f", FeeCalculator.divideAmount(getMaxAmount(), 3, 2)));
                    if (ProductTypeManager.isMfType(order.code_type))
                        EventUtils.trackEventWithProperties(10603, 1, new Pair<>
                                ("proportion", "0.33"));
                    else
                        EventUtils.trackEventWithProperties(10602, 1, new Pair<>
                                ("proportion", "0.33"));
                } else if (checkedId == R.id.rb_12) {
                    if (getMaxAmount() <= 0) return;
                    inputMoney.setText(String.format(Locale.US, "%.2f", FeeCalculator.divideAmount(getMaxAmount(), 2, 2)));
                    if (ProductTypeManager.isMfType(order.code_type))
                        EventUtils.trackEventWithProperties(10603, 1, new Pair<>
                                ("proportion", "0.5"));
                    else
                        EventUtils.trackEventWithProperties(10602, 1, new Pair<>
                                ("proportion", "0.5"));
                } else if (checkedId == R.id.rb_all) {
                    if (getMaxAmount() <= 0) return;
                    inputMoney.setText(String.format(Locale.US, "%.2f", getMaxAmount()));
                    if (ProductTypeManager.isMfType(order.code_type))
                        EventUtils.trackEventWithProperties(10603, 1, new Pair<>
                                ("proportion", "1"));
                    else
                        EventUtils.trackEventWithProperties(10602, 1, new Pair<>
                                ("proportion", "1"));
                }
            }
        });

        //打开优惠券界面
        cutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before opening the coupon page, the current text is parsed into order.count so
                // the page receives the entered amount. Empty or unparsable text gives 0.
                Bundle bundle = new Bundle();
                String s = inputMoney.getText().toString();
                double dd = 0d;
                if (!TextUtils.isEmpty(s)) {
                    try {
                        dd = Double.valueOf(s);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
                order.count = dd;
                bundle.putParcelable("key_order", order);
                FunctionPage.ResultListener listener = new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        if (bundle != null) {
                            CouponItem coupon = bundle.getParcelable("key_coupon_item");
                            try {
                                //couponItem不为空，则标志优惠券已被选择
                                if (coupon != null) {
                                    // A non-null coupon marks the pick as applied, so the next
                                    // amount change, such as an auto-fill by applyCoupon, does not
                                    // query coupons again. A null result calls applyCoupon with
                                    // clear=true, which shows the "not use" text and sets the same
                                    // flag.
                                    couponApplied = true;
                                }
                                //检查自动改写
                                applyCoupon(coupon, TextUtils.isEmpty(inputMoney.getText()) ? 0d : Double.valueOf(inputMoney.getText().toString()), coupon != null ? false : true);
                                updateTips(inputMoney.getText().toString());
                                refreshPayHelper();
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    }
                };
                // Opens page 79 with the order and waits for its result bundle, which carries the
                // chosen coupon under "key_coupon_item".
                RouteManager.getInstance().openPageWithCallback(mWindowController, 79,
                        bundle, listener);
            }
        });

        // Clearing the text fires the watcher, which hides this button and the unit label again.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMoney.setText("");
            }
        });
        // Central reaction to any amount change, whether typed, filled by a button or corrected by
        // code.
        inputMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides the unit label here. Non-empty text leaves it to
                // updateUnitLabel, which is skipped when parsing fails.
                if (TextUtils.isEmpty(editable)) {
                    unitText.setVisibility(View.GONE);
                    //清空正文按钮
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                // money stays 0 when the text is empty or unparsable, so the sale cap below does
                // not trigger in that case.
                double money = 0;
                try {
                    money = Double.valueOf(editable.toString());
                    updateUnitLabel(money);
                } catch (Exception e) {
                    Logger.logError(e);
                }
                updateTips(editable.toString());
                refreshPayHelper();
                // For sales, an amount above the maximum is replaced by the maximum, and the
                // cursor is moved to the end. Example: with a maximum of 1200.5, typing 1300
                // yields "1200.5". The nested watcher call then sees money equal to the maximum
                // and stops.
                if (Action.isSale(order.action) && money > getMaxAmount()) {
                    inputMoney.setText(String.valueOf(getMaxAmount()));
                    inputMoney.setSelection(inputMoney.getText().length());
                }
                // The two flags are consumed one change at a time. An auto-fill by applyCoupon
                // resets autoFilledByCoupon. A coupon pick resets couponApplied. Only an unflagged
                // change calls loadCoupons, which itself returns early for sales.
                if (autoFilledByCoupon) {
                    //如果是自动修正导致的, 就不动
                    autoFilledByCoupon = false;
                } else {
                    if (couponApplied) {
                        //如果触发来源是选了优惠券, 就不用再改券了
                        couponApplied = false;
                    } else {
                        //如果是手动改数字, 就要自动推荐更好的券
                        loadCoupons();
                    }
                }
            }
        });

        // Confirm copies the typed amount into order.count before anything else, even when no pay
        // channel is loaded and the click does nothing further.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.count = getBuyAmount();
                // selectedChannel and the transaction account id are taken from payChannel by
                // order.channel. A missing channel leaves the account id as it was.
                if (payChannel == null) return;
                selectedChannel = payChannel.getChannel(order.channel);
                if (selectedChannel != null) {
                    order.transactionAccountId = selectedChannel.transaction_account_id;
                }
                // The button becomes clickable again after 1000 ms, so repeated taps within that
                // second are ignored.
                confirmButton.setClickable(false);
                confirmButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setClickable(true);
                    }
                }, 1000);
                //提交订单至交易层
                if (PeStoreManager.isBuyOrder(order) || ProductTypeManager.isXjbType(order.code_type) ||
                        ProductTypeManager.isMfType(order.code_type)) {

                    //弹框提示，并且可以开通快捷支付
                    Boolean if_open = null;
                    // if_open stays null when no channel matched, and a null value goes straight
                    // to submitOrder.
                    if (selectedChannel != null)
                        if_open = selectedChannel.if_open;
                    if (if_open != null) {
                        // For a buy through a channel whose if_open is false, a dialog offers to
                        // open page 135 with the channel instead of submitting. The order is not
                        // submitted from this path.
                        if (Action.isBuy(order.action) && !if_open) {
                            AlertDialog.Builder hintBuilder = new AlertDialog.Builder(mWindowController.getHostActivity());
                            hintBuilder.setTitle(R.string.open_quick_title);
                            hintBuilder.setMessage(ResourceUtil.getString(R.string.open_quick_msg));
                            hintBuilder.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Bundle channelArgs = new Bundle();
                                    channelArgs.putParcelable("key_channel", selectedChannel);
                                    RouteManager.getInstance().openPage(mWindowController, 135,
                                            channelArgs);
                                }
                            });
                            hintBuilder.show();
                        } else {
                            submitOrder();
                        }
                    } else {
                        submitOrder();
                    }

                } else {
                    // Other order types go through the server call in submitOrder(Order) first,
                    // which ends in the subclass's submitOrder.
                    submitOrder(order);
                }

            }

        });


    }

    /**
     * Example: 250,000 is at least 100,000 but below 1,000,000, so it shows unitNames[1]. Anything
     * below 10,000, such as 9,999, hides the label.
     */
    private void updateUnitLabel(double money) {
        if (money >= 10000) {
            unitText.setVisibility(View.VISIBLE);
            if (money >= 100000000) {
                unitText.setText(unitNames[4]);
            } else if (money >= 10000000) {
                unitText.setText(unitNames[3]);
            } else if (money >= 1000000) {
                unitText.setText(unitNames[2]);
            } else if (money >= 100000) {
                unitText.setText(unitNames[1]);
            } else {
                unitText.setText(unitNames[0]);
            }
            // The label's left margin is recomputed on each call from inputMoney's left edge plus
            // the measured width of "1", minus a fixed 40 pixels, and then a layout pass is
            // requested.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) unitText.getLayoutParams();
            layoutParams.leftMargin = (int) (inputMoney.getLeft() + FontUtils.measureTextWidth(inputMoney.getPaint(),
                    "1") - 40.0F);
            unitText.requestLayout();

        } else {
            unitText.setVisibility(View.GONE);
        }
    }


    /**
     * Default returns null, so payHelper stays null unless a subclass supplies a handler.
     */
    protected PlanOrderHandler createPayHelper() {
        return null;
    }

    /**
     * 查找控件
     */
    private void findViews() {
        largeIncomeText = (TextView) paymentView.findViewById(R.id.large_income);
        payTips = (TextView) paymentView.findViewById(R.id.pay_tips);
        contentText = (TextView) paymentView.findViewById(R.id.content_text);
        checkBox = (CheckBox) paymentView.findViewById(R.id.checkbox);
        confirmContainer = paymentView.findViewById(R.id.confirm_container);
        confirmAgreement = (TextView) paymentView.findViewById(R.id.confirm_agreement);
        cutExplain = (TextView) paymentView.findViewById(R.id.cut_explain);
        allAmountButton = (TextView) paymentView.findViewById(R.id.all_amount);
        percentGroup = (RadioGroup) paymentView.findViewById(R.id.rg_percent);
        inputContainer = paymentView.findViewById(R.id.input_container);

        rateContainer = paymentView.findViewById(R.id.rate_container);
        chooseContainer = (LinearLayout) paymentView.findViewById(R.id.choose_container);
        deleteButton = (ImageView) paymentView.findViewById(R.id.delete);
        inputMoney = (EditText) paymentView.findViewById(R.id.input_money);
        unitText = (TextView) paymentView.findViewById(R.id.tv_unit);
        // Filters are attached during binding, so they apply before any listener or button can
        // write to the field.
        inputMoney.setFilters(inputFilters);
        confirmButton = (Button) paymentView.findViewById(R.id.buy);
        // Confirm starts disabled; later updates through setConfirmEnabled decide when it turns
        // on.
        confirmButton.setEnabled(false);
        cutTips = paymentView.findViewById(R.id.cut_tips);

    }

    /**
     * Sends the order to the feed API before the real submission. A true "result" shows a
     * confirmation dialog whose message comes from "msg" or a built-in text, and confirming calls
     * the subclass submitOrder. A false result, a response error and an HTTP error all call
     * submitOrder directly.
     */
    private void submitOrder(Order order) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object orderResult) {
                JsonObject jsonObject = (JsonObject) orderResult;
                handleResult(jsonObject);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            // Each error path dismisses the loading dialog shown in onStart before moving on.
            @Override
            public void onRspError(int errorcode, String error) {
                super.onRspError(errorcode, error);
                dismissLoadingDialog();
                submitOrder();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
                submitOrder();
            }

            public void handleResult(JsonObject rsp) {
                dismissLoadingDialog();
                try {
                    // A missing "result" field or a non-JSON response throws, is caught and
                    // printed, and in that case neither the dialog nor submitOrder runs.
                    if (rsp.get("result").getAsBoolean()) {
                        //进行风控提醒
                        String msg;
                        if (rsp.has("msg"))
                            msg = rsp.get("msg").getAsString();
                        else
                            msg = "您持仓部分基金份额持有时间少于7日，现在赎回基金公司将收取1.5%的赎回费" +
                                    "(货基/ETF基金除外) 您确认要赎回吗";
                        new AlertDialog.Builder(getHostActivity())
                                .setMessage(msg)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        submitOrder();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        submitOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // The subscription is registered with the page before the request is made.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().submitOrder(order, subscriber);
    }

    /**
     * Performs the actual order submission; each subclass defines what sending the order means.
     */
    protected abstract void submitOrder();

    /**
     * Empty or non-numeric text makes Double.valueOf throw, so the amount falls back to 0 and the
     * error is logged.
     */
    @Override
    protected double getBuyAmount() {
        double buyMoney;
        try {
            buyMoney = Double.valueOf(inputMoney.getText().toString());
        } catch (Exception e) {
            Logger.logError(e);
            buyMoney = 0;
        }
        return buyMoney;
    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    @Override
    protected void updateButtonState(double count) {
        super.updateButtonState(count);
    }

    /**
     * An empty hint from getInputHintText leaves the existing hint unchanged. AbsoluteSizeSpan
     * with dip=true renders the hint at 18dp, whatever the size of the entered digits.
     */
    protected void updateInputHint() {
        String inputTipHint = getInputHintText();
        if (!FundStringUtil.isEmpty(inputTipHint)) {
            SpannableString ss = new SpannableString(inputTipHint);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
            ss.setSpan(ass, 0, inputTipHint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            inputMoney.setHint(ss);
        }
    }

    /**
     * Buy hints quote getMinAmount and sale hints quote getMaxAmount, both formatted by
     * NumberFormatUtils. Any other action yields an empty string.
     */
    protected String getInputHintText() {
        if (Action.isBuyFrist(order.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy_frist),
                    NumberFormatUtils.formatAmount(getMinAmount()));
        } else if (Action.isBuy(order.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy),
                    NumberFormatUtils.formatAmount(getMinAmount()));
        } else if (Action.isSale(order.action)) {
            return String.format(ResourceUtil.getString(R.string.hint_sale_limit_channel_max),
                    NumberFormatUtils.formatAmount(getMaxAmount()));
        }
        return "";
    }

    /**
     * The tip appears only for a sale paid out through a cash channel, and a null order hides it.
     */
    protected void updatePayTips() {
        if (order != null && Action.isSale(order.action) && PayChannel.isCashChannel(order.channel)) {
            payTips.setVisibility(View.VISIBLE);
        } else {
            payTips.setVisibility(View.GONE);
        }
    }

    /**
     * Empty tips hide the text view. Otherwise one trailing newline is removed, such as the one
     * appendFeeHint adds after its link, so no blank line is left at the bottom.
     */
    @Override
    protected void showInfo(CharSequence tips) {
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        if (TextUtils.isEmpty(tips)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            if (tips.toString().endsWith("\n")) {
                contentText.setText(tips.subSequence(0, tips.length() - 1));
            } else {
                contentText.setText(tips);
            }
        }
    }

    /**
     * Re-runs the tips with the current text, which also re-checks the confirm state through
     * updateTips.
     */
    @Override
    public void onChannelChanged() {
        updateTips(inputMoney.getText().toString());
    }

    /**
     * Like the text watcher, a pending couponApplied flag is consumed here instead of reloading
     * coupons, so a channel refresh right after a coupon pick keeps that coupon.
     */
    @Override
    protected void refreshChannelView(boolean fromUser) {
        super.refreshChannelView(fromUser);
        updatePayTips();
        //更新券
        if (!couponApplied) {
            loadCoupons();
        } else {
            couponApplied = false;
        }
    }

    /**
     * Called after every amount or agreement change: refreshes the order handler through
     * updatePayHelper, so subclasses can override either.
     */
    protected void refreshPayHelper() {
        updatePayHelper();
    }

    /** Hands the loaded data to payHelper; pages whose handler reads their own data override it. */
    protected void updatePayHelper() {
    }

    /** Requests the page's own data when it first shows; an empty hook here. */
    protected void subscribeData() {
    }

    /** Pages whose data does not follow the chosen channel (the cash treasure sale) leave this empty. */
    @Override
    protected void onChannelSelected() {
    }


    /**
     * Buy orders receive the hints from appendBuyHints, which is empty here. Sale orders for Mf or
     * fiscal products add nothing, and other sale orders add the fee link.
     */
    @Override
    protected void showTips(SpannableStringBuilder builder) {
        if (Action.isBuy(order.action)) {
            appendBuyHints(builder);
        } else if (Action.isSale(order.action)) {
            if (ProductTypeManager.isMfType(order.code_type) || ProductTypeManager.isFiscalType(order.code_type)) {
                return;
            }
            appendFeeHint(builder);
        }
    }

    protected void appendBuyHints(SpannableStringBuilder builder) {

    }

    /**
     * The span's range 0..13 equals the length of the 13-character literal, so the whole phrase is
     * clickable. Taps are delegated to onFeeHintClick, which subclasses implement.
     */
    protected void appendFeeHint(SpannableStringBuilder builder) {
        builder.append("·");
        SpannableString ss = new SpannableString("参考卖出费率和资金到账时间");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                contentText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                onFeeHintClick();
            }
        }, 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);

        // The trailing newline separates this entry from whatever follows in the builder.
        builder.append("\n");
    }

    //子类实现
    protected void onFeeHintClick() {

    }

    /**
     * updateConfirmState runs after the parent's tip update, so an unticked agreement can override
     * any enabling done there.
     */
    @Override
    protected void updateTips(String s) {
        super.updateTips(s);
        updateConfirmState();
    }

    /**
     * This check only disables. Confirm is turned off when the agreement row is visible, agreement
     * text was loaded and the box is unticked; in every other case the previous state is kept.
     */
    protected void updateConfirmState() {
        if (confirmContainer.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(agreementText) && !checkBox.isChecked()) {
            setConfirmEnabled(false);
        }
    }

    /**
     * 标志券已被选择或清空, 此时输入框的下一次改动不再重新推荐券;
     * 用户手动改动输入框时才重新推荐券.
     */
    boolean couponApplied = false;

    /**
     * 标志输入框的金额是按券自动填写的, 此次改动不再重新推荐券.
     */
    boolean autoFilledByCoupon = false;

    /**
     * 应用券, 输入金额不足券的使用金额时自动填充
     */
    private void applyCoupon(CouponItem bestCoupon, double userInput, boolean clear) {
        // The coupon, or null, is stored on the order before any checks, so a stale result still
        // replaces order.coupon.
        order.coupon = bestCoupon;
        if (bestCoupon == null) {
            // clear=true comes only from the coupon page returning no coupon. It marks the choice
            // as made so the next change does not recommend again. Query results with no selected
            // coupon show the "please use" prompt instead.
            if (clear) {
                cutExplain.setText(ResourceUtil.getString(R.string.not_use_coupon));
                couponApplied = true;
            } else {
                cutExplain.setText(ResourceUtil.getString(R.string.plz_use_coupon));
            }
        } else {
            String s = inputMoney.getText().toString();
            double money = 0d;
            if (!TextUtils.isEmpty(s)) {
                try {
                    money = Double.valueOf(s);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            //输入的金额与查询时的不一致，则不提示
            if (userInput - money == 0) {
                // The explanation and auto-fill apply only while the field still holds the amount
                // the query was made with. Example: with the query at 50 and value2 at 100, the
                // field is set to 100, autoFilledByCoupon stops the watcher from querying again,
                // and a toast is shown.
                if (money < bestCoupon.value2.longValue()) {
                    autoFilledByCoupon = true;
                    inputMoney.setText(NumberFormatUtils.formatDoubleSmart(bestCoupon.value2.longValue()));
                    inputMoney.setSelection(inputMoney.getText().toString().length());
                    Toast.makeText(getHostActivity(), R.string.coupon_auto_input, Toast.LENGTH_LONG).show();
                }
                cutExplain.setText(bestCoupon.couponDesc);
            }
        }

    }

    /**
     * Sale orders never query coupons.
     */
    protected void loadCoupons() {
        if (Action.isSale(order.action)) return;
        String s = inputMoney.getText().toString();
        try {
            // amount is captured once so applyCoupon can later compare it with the field's content
            // at response time. Unparsable text throws here, is logged, and no request is sent.
            final double amount = TextUtils.isEmpty(s) ? 0 : Double.valueOf(s);
            HttpSubscriber httpSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object couponItems) {
                    handleCoupons((List<CouponItem>) couponItems);
                }

                public void handleCoupons(List<CouponItem> coupons) {
                    // An empty or null list hides the coupon row without touching order.coupon or
                    // the explanation text.
                    if (coupons == null || coupons.size() == 0) {
                        cutTips.setVisibility(View.GONE);
                    } else {
                        boolean hasSelected = false;
                        cutTips.setVisibility(View.VISIBLE);
                        // Only the first coupon flagged as selected is applied, and any later ones
                        // are ignored.
                        for (int i = 0; i < coupons.size(); i++) {
                            CouponItem couponItem = coupons.get(i);
                            if (couponItem.selected) {
                                applyCoupon(couponItem, amount, false);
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
            addSubscription(httpSubscriber);
            // The query sends the fund code, its type, the parsed amount and the current channel.
            FundHttpManager.getInstance().getLogApi().fetchCouponList(order.fd_code, order.code_type, amount,
                    order.channel, httpSubscriber);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Leaving the page wipes the order's passwords, sets count to the marker -1 and clears the
     * risk-check flag before the parent handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (order != null) {
            order.clearAllPwd();
            order.count = -1;
            order.hasCheckRisk = false;
        }
        return super.onBackPressed();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        if (Action.isBuyFrist(order.action)) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_buy_frist));
        } else if (Action.isBuy(order.action)) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_buy));
        }
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trade_sale_title));
    }

    /**
     * subscribeData runs only on the first appearance, after the parent's setup.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        subscribeData();
    }

    @Override
    public void visible() {
        super.visible();
        // The agreement is reloaded on every appearance, but only for fund-type buy orders.
        if (order != null && ProductTypeManager.isFundType(order.code_type) && Action.isBuy(order.action)) {
            loadAgreement();
        }
    }

    /**
     * Stores the text in agreementText, which updateConfirmState reads. An empty text hides the
     * confirmation row; otherwise the row shows the text rendered as HTML.
     */
    void loadAgreement() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object agreement) {
                handleAgreement((String) agreement);
            }

            public void handleAgreement(String text) {
                agreementText = text;
                if (TextUtils.isEmpty(text)) {
                    confirmContainer.setVisibility(View.GONE);
                } else {
                    confirmContainer.setVisibility(View.VISIBLE);
                    FundStringUtil.setHtmlText(mWindowController, confirmAgreement, text);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().queryAgreement(order.fd_code, subscriber);

    }

    /**
     * Only records the mode for createPaymentView; nothing is loaded here.
     */
    public void loadPayChannels(boolean loadDefaultAmount) {
        allAmountMode = loadDefaultAmount;
    }

    /**
     * No alternate view is provided; null is returned.
     */
    @Override
    protected View createAlternateView(ViewGroup container) {
        return null;
    }

}
