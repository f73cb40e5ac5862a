/*
 * Buy screen for a plan paid from a chosen payment channel, with an amount field, a coupon row and
 * a buy button. The view fills the shared Order as the user acts: each edit updates the unit text,
 * refreshes the order helper and pushes the amount to the bottom-sheet controller. The coupon row
 * and the buy button write the typed amount into order.count before opening the coupon page or
 * submitting. The host feeds data through PlanTradeView; setTradeInfo and setChannel read whatever
 * channel set setChannels stored earlier.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.app.AlertDialog;
import android.content.Context;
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

import androidx.annotation.NonNull;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.plan.OrderHelper;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.ui.AmountInputFilter;
import com.sollenex.fund.trade.ui.widget.TradeChannelBar;

import java.util.List;

public class PlanDirectBuyView extends FrameLayout implements PlanTradeView,TradeChannelBar.OnBarClickListener {

    /**
     * One-shot flag: set when updateCoupon rewrites the input itself, so the watcher's next
     * afterTextChanged skips getCouponData once and clears it.
     */
    private boolean suppressCouponRefresh;
    protected TradeChannelBar channelBar;
    protected TextView inputTitle;
    protected EditText inputEdit;
    protected ImageView clearButton;
    protected TextView totalAmountText;
    protected LinearLayout inputContainer;
    protected TextView cutTitle;
    protected TextView saleToText;
    protected TextView fundNameText;
    protected TextView cutExplainText;
    protected LinearLayout couponContainer;
    protected DINTextView explainText;
    protected Button buyButton;
    protected TextView payTipsText;
    protected TextView largeIncomeText;
    protected TextView unitText;
    Order order;
    private PayChannel payChannel;
    private PlanTradeInfoRsp planTradeInfo;
    PlanOrderHandler tradeHelper;
    IBottomSheetController bottomSheetController;
    /**
     * Every edit passes through AmountInputFilter before it reaches the field.
     */
    private InputFilter[] inputFilters = new InputFilter[]{new AmountInputFilter()};
    WindowController windowController;

    private double channelAmount;

    public PlanDirectBuyView(@NonNull Context context, Order order, IBottomSheetController bottomSheetController, WindowController windowController) {
        super(context);
        this.order = order;
        this.bottomSheetController = bottomSheetController;
        this.windowController = windowController;
        // setupViews must run first, because it binds the views that initTradeHelper hands to
        // OrderHelper. The refresh inside setupViews therefore runs while tradeHelper is still
        // null and does nothing.
        setupViews();
        initTradeHelper();
    }

    private void setupViews() {
        ViewInflater.inflate(R.layout.layout_plan_direct_buy, this);
        bindViews(this);
        channelBar.setCallback(this);
        channelBar.setOrder(this.order);
        fundNameText.setVisibility(View.VISIBLE);
        saleToText.setVisibility(View.VISIBLE);
        saleToText.setText("支付方式");
        inputEdit.setFilters(inputFilters);
        inputEdit.addTextChangedListener(amountWatcher);
        clearButton.setOnClickListener(clearListener);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed amount is written into the order right before submit; an empty or
                // unparsable field gives 0.
                order.count = getInputNumber();
                // Requires setChannels to have supplied payChannel with a channel matching
                // order.channel. Only an explicit false blocks the order with a dialog; true and
                // null both submit.
                Boolean isOpen = payChannel.getChannel(order.channel).if_open;
                if(isOpen != null) {
                    if (!isOpen) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(windowController.getHostActivity());
                        dialog.setTitle(R.string.open_quick_title);
                        dialog.setMessage(ResourceUtil.getString(R.string.open_quick_msg));
                        dialog.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Bundle b = new Bundle();
                                b.putParcelable("key_channel", payChannel.getChannel(order.channel));
                                // Opens page 135 with the selected channel; the order is not
                                // submitted on this path.
                                RouteManager.getInstance().openPage(windowController, 135, b);
                            }
                        });
                        dialog.show();
                    } else {
                        bottomSheetController.submitOrder(order);
                    }
                }else{
                    bottomSheetController.submitOrder(order);
                }
            }
        });
        couponContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle couponBundle = new Bundle();
                // Same parsing as getInputNumber: empty or bad text leaves 0.
                double amount=0;
                String txt = inputEdit.getText().toString();
                if(!TextUtils.isEmpty(txt)) {
                    try {
                        amount = Double.valueOf(txt);
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }
                order.count = amount;
                couponBundle.putParcelable("key_order", order);
                FunctionPage.ResultListener listener = new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle result) {
                        // A null item means the coupon page returned no coupon, which updateCoupon
                        // treats as a user cancel. The amount passed is read from the current
                        // field, so updateCoupon's stale-amount check passes.
                        if (result != null) {
                            CouponItem item = (CouponItem) result.getParcelable("key_coupon_item");
                            try {
                                double amount = TextUtils.isEmpty(inputEdit.getText())?0:Double.valueOf(inputEdit.getText().toString());
                                updateCoupon(item,amount,item == null);
                                refresh();
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                };
                // Page 79 receives the order carrying the typed amount and reports the chosen
                // coupon back through the listener.
                RouteManager.getInstance().openPageWithCallback(windowController,79,couponBundle,listener);
            }
        });
        refresh();
        if(order != null)
            fundNameText.setText(order.fd_name+"("+order.fd_code+")");

    }

    /**
     * Returns 0 for empty or unparsable text; the exception is only logged.
     */
    protected double getInputNumber() {
        double d = 0;
        try {
            String txt = inputEdit.getText().toString();
            d = Double.valueOf(txt);
        } catch (Exception e) {
            Logger.d(e);
        }
        return d;
    }

    //第三个参数表示是否主动取消了优惠券
    private void updateCoupon(CouponItem item,double couponAmount,boolean isCancelCoupon) {
        order.coupon = item;
        double d = 0;
        if(item == null){
            if(isCancelCoupon){
                cutExplainText.setText(ResourceUtil.getString(R.string.not_use_coupon));
            }else {
                cutExplainText.setText(ResourceUtil.getString(R.string.plz_use_coupon));
            }
            return;
        }
        String txt = inputEdit.getText().toString();

        if(!TextUtils.isEmpty(txt)) {
            try {
                d = Double.valueOf(txt);
            } catch (Exception e) {
                Logger.d(e);
            }
        }
        if(couponAmount != d){
            return;
        }
        if(d < item.value2.longValue()) {
            // Set before setText, because setText fires the watcher at once; the watcher consumes
            // the flag and skips getCouponData for this rewrite.
            suppressCouponRefresh = true;
            inputEdit.setText(NumberFormatUtils.formatDoubleSmart(item.value2.longValue()));
            // Moves the cursor past the new text.
            inputEdit.setSelection(inputEdit.getText().toString().length());
            Toast.makeText(getContext(), R.string.coupon_auto_input, Toast.LENGTH_LONG).show();
        }
        cutExplainText.setText(item.couponDesc);

    }

    private TextWatcher amountWatcher =  new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Receives the text as it was before the edit; if that was empty the buy button is
            // disabled.
            if (NumberFormatUtils.isEmptyString(charSequence.toString())) {
                buyButton.setEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

            try {
                // The unit text updates only when the new text parses; empty input keeps the
                // previous unit text.
                double v = Double.valueOf(editable.toString());
                tradeHelper.setUnitText(unitText, v);
            } catch (Exception e) {
                Logger.d(e);
            }
            // refresh runs on every edit, while the amount push is skipped once after updateCoupon
            // rewrote the field.
            refresh();
            if(suppressCouponRefresh) {
                suppressCouponRefresh = false;
            } else {
               getCouponData();
            }
        }
    };

    private OnClickListener clearListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing goes through the watcher like any edit, so the clear button hides and an
            // amount of 0 is pushed.
            inputEdit.setText("");
        }
    };

    private void initTradeHelper() {
        // Plan helper with action code "022"; it is given the input, explain text, buy button and
        // tips views, so these must be bound first.
        tradeHelper = OrderHelper.create("plan","022",
                inputEdit,explainText,buyButton,payTipsText);
    }

    private void getCouponData() {
        // Pushes the current amount, 0 when the field is empty or unparsable, to the controller.
        bottomSheetController.setAmount(getInputNumber());
    }

    private void updateHint(){
        String hintText = getHintText();
        if (!FundStringUtil.isEmpty(hintText)) {
            SpannableString ss = new SpannableString(hintText);
            // 18 dip text size, spanning the whole hint.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
            ss.setSpan(ass, 0, hintText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            inputEdit.setHint(ss);
        }
    }

    private String getHintText(){
        String hint = "";
        // First-buy, buy and sale actions are checked in that order. Buy hints show the helper's
        // minimum and sale hints its maximum. Any other action gives an empty hint, which
        // updateHint skips, so the old hint stays.
        if(Action.isBuyFrist(order.action)){
            hint = String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy_frist), NumberFormatUtils.formatAmount(tradeHelper.getMinValue()));
        }else if(Action.isBuy(order.action)){
            hint = String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy), NumberFormatUtils.formatAmount(tradeHelper.getMinValue()));
        }else if(Action.isSale(order.action)){
            hint = String.format(ResourceUtil.getString(R.string.hint_sale_limit_channel_max), NumberFormatUtils.formatAmount(tradeHelper.getMaxValue()));
        }
        return hint;
    }

    @Override
    public void setChannel(Object channel) {
        PayChannel.Channel ch = (PayChannel.Channel)channel;
        channelBar.bindChannel(ch,payChannel);
        // The stored amount comes from the channel that order.channel names in payChannel, not
        // from the argument, and keeps its old value when none matches.
        if(payChannel != null && payChannel.getChannel(order.channel) != null) {
            channelAmount = payChannel.getChannel(order.channel).amount;
        }
        // Pushes the amount again after every channel change.
        getCouponData();
    }

    @Override
    public void refresh() {
        if (tradeHelper != null) {
            tradeHelper.refresh(planTradeInfo, order, null, payChannel);
        }
    }

    @Override
    public void setTradeInfo(Object tradeInfo) {
        // Expects a PlanTradeInfoRsp; any other type fails the cast. Risk level, plan name and
        // minimum are copied into the order before the helper gets the context, and the helper
        // receives whatever payChannel was set by then.
        this.planTradeInfo = (PlanTradeInfoRsp)tradeInfo;
        order.orderRisk = this.planTradeInfo.riskLevel;
        order.fd_name = this.planTradeInfo.planName;
        order.minMount = this.planTradeInfo.min;
        tradeHelper.setOrderContext(planTradeInfo, payChannel, order);
        updateHint();
        refresh();
    }

    @Override
    public void setChannels(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public TradeChannelBar getChannelBar() {
        return this.channelBar;
    }

    @Override
    public void setCouponList(List<CouponItem> couponList) {
        CouponItem temp = null;
        // No coupons hides the row and leaves order.coupon untouched.
        if(couponList == null || couponList.size() == 0) {
            couponContainer.setVisibility(View.GONE);
            return;
        }
        couponContainer.setVisibility(View.VISIBLE);
        boolean found = false;
        // Only the first selected coupon is applied. It is passed the current amount, so
        // updateCoupon's stale-amount check passes for normal numeric input.
        for (int i = 0; i < couponList.size(); i++) {
            temp = couponList.get(i);
            if(temp.selected) { //默认选中的coupon
                found = true;

                double amount = getInputNumber();
                updateCoupon(temp,amount,false);
                break;
            }
        }
        // With no selected coupon the order's coupon is cleared, and the row shows plz_use_coupon
        // rather than not_use_coupon, since this is not a user cancel.
        if(!found){
            double amount = getInputNumber();
            updateCoupon(null,amount,false);
        }
    }

    @Override
    public void onChannelClick() {
        // Records the setting before opening the channel sheet, even when no controller is there
        // to show it.
        UserSettings.getInstance().setHasCheckedIsCash(true);
        if (bottomSheetController != null) {
            bottomSheetController.showSheet(IBottomSheetController.SHEET_TYPE.SELECT_BUY_CHANNEL);
        }
    }

    private void bindViews(View rootView) {
        // Each id must exist in layout_plan_direct_buy with the type it is cast to.
        channelBar = (TradeChannelBar)rootView.findViewById(R.id.trade_channel_bar);
        inputTitle = (TextView) rootView.findViewById(R.id.tv_input_title);
        inputEdit = (EditText) rootView.findViewById(R.id.et_input_money);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);


        totalAmountText = (TextView) rootView.findViewById(R.id.tv_all_amount);
        inputContainer = (LinearLayout) rootView.findViewById(R.id.ll_input_container);
        cutTitle = (TextView) rootView.findViewById(R.id.tv_cut_title);
        saleToText = (TextView) rootView.findViewById(R.id.tv_sale_to);
        fundNameText = (TextView) rootView.findViewById(R.id.tv_fund_name);
        cutExplainText = (TextView) rootView.findViewById(R.id.tv_cut_explain);
        couponContainer = (LinearLayout) rootView.findViewById(R.id.ll_coupon_container);
        explainText = (DINTextView) rootView.findViewById(R.id.tv_explain);
        buyButton = (Button) rootView.findViewById(R.id.btn_buy);
        payTipsText = (TextView) rootView.findViewById(R.id.tv_pay_tips);

        largeIncomeText = (TextView) rootView.findViewById(R.id.tv_large_income);

        unitText = (TextView) rootView.findViewById(R.id.tv_unit);


    }

    String[] unitNames = new String[]{"万","十万","百万","千万","亿"};
}
