/*
 * Lets the user enter an amount to buy a plan, choose a pay channel and a coupon, and confirm the
 * Order. After construction, the controller that drives this view feeds it channels, trade info
 * and coupon lists through the GroupPlanBuyCallback methods. Each edit of the amount field
 * refreshes the TradeHelper and asks sheetController for coupons for the new amount. The answers
 * come back through setCouponList and applyCoupon. Order is shared and changed in place: count,
 * coupon, risk level, name and minimum are written here before sheetController.confirmOrder
 * receives it. initView runs before initTradeHelper, so the refreshTradeInfo call at the end of
 * initView finds no helper and does nothing.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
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
import com.sollenex.fund.commonlib.manager.TradeStateManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.UiRouter;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.TextFormatUtil;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradehelper.TradeHelper;
import com.sollenex.fund.trade.tradehelper.TradeHelperFactory;
import com.sollenex.fund.trade.ui.widget.TradeChannelBar;

import java.util.List;

public class PlanBuyView extends FrameLayout implements GroupPlanBuyCallback, TradeChannelBar.ChannelCallback {
    protected TradeChannelBar channelBar;
    protected TextView inputTitle;
    protected EditText inputEdit;
    protected ImageView deleteIcon;
    protected TextView allAmountView;
    protected LinearLayout inputContainer;
    protected TextView cutTitle;
    protected TextView saleToView;
    protected TextView cutExplain;
    protected LinearLayout couponContainer;
    protected DINTextView explainView;
    protected Button buyButton;
    protected TextView payTips;
    protected TextView largeIncome;
    protected TextView unitView;
    private double channelAmount;
    Order order;
    private PlanTradeInfoRsp tradeInfo;
    private PayChannel payChannel;
    IBottomSheetController sheetController;
    /**
     * Set by applyCoupon just before it writes the coupon's minimum amount into the field. The
     * next afterTextChanged then clears it and skips one coupon request, so filling in the amount
     * does not start another coupon round.
     */
    private boolean ignoreTextChange;
    WindowController windowController;
    TradeHelper tradeHelper;

    public PlanBuyView(@NonNull Context context, Order order, IBottomSheetController iSheetController, WindowController windowController) {
        super(context);
        this.order = order;
        this.sheetController = iSheetController;
        this.windowController = windowController;
        initView();
        initTradeHelper();

    }

    private void initView() {
        ViewInflater.inflate(R.layout.layout_plan_direct_buy, this);
        bindViews(this);
        channelBar.setCallback(this);
        channelBar.setOrder(order);
        saleToView.setVisibility(View.VISIBLE);
        saleToView.setText("支付方式");
        inputEdit.addTextChangedListener(textWatcher);
        deleteIcon.setOnClickListener(clearListener);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is taken from the field and is 0 when the text is empty or not a
                // number.
                order.count = getInputNumber();
                Boolean if_open = payChannel.getChannel(order.channel).if_open;
                // A null if_open counts as open. Only an explicit false blocks confirmation.
                if(if_open!=null){
                    if(!if_open){
                        AlertDialog.Builder builder = new AlertDialog.Builder(windowController.getHostActivity());
                        builder.setTitle(R.string.open_quick_title);
                        builder.setMessage(ResourceUtil.getString(R.string.open_quick_msg));
                        builder.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               Bundle bundle = new Bundle();
                               bundle.putParcelable("key_channel",payChannel.getChannel(order.channel));
                                // Opens page 135 with the channel so the user can turn it on. The
                                // order is not confirmed on this path.
                                UiRouter.getInstance().open(windowController,135,bundle);
                            }
                        });
                        builder.show();
                        return;
                    }
                }

                sheetController.confirmOrder(order);

            }
        });

        couponContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The amount defaults to 0 when the field is empty or holds no number. order.count
                // is updated so that the coupon page sees the current amount.
                double amount = 0f;
                String amountStr = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(amountStr))
                    try {
                        amount = Double.valueOf(amountStr);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                order.count = amount;
                bundle.putParcelable("key_order",order);

                FunctionPage.ResultCallback listener = new FunctionPage.ResultCallback() {
                    @Override
                    public void onResult(Bundle data) {
                        if (data != null) {
                            CouponItem couponItem = data.getParcelable("key_coupon_item");
                            try {
                                // The field is read again when the result arrives, so the coupon
                                // is matched against the amount shown now.
                                double value = TextUtils.isEmpty(inputEdit.getText()) ? 0F : Double.valueOf(inputEdit.getText().toString());
                                // A null coupon means the user chose none on the coupon page.
                                // Passing true makes applyCoupon show the "not use coupon" text
                                // instead of the prompt to pick one.
                                applyCoupon(couponItem,value,couponItem==null);
                                refreshTradeInfo();
                            }catch (Exception e){
                                Logger.error(e);
                            }
                        }
                    }
                };
                UiRouter.getInstance().openForResult(windowController,79,bundle,listener);

            }
        });
        refreshTradeInfo();
    }

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            inputEdit.setText("");
        }
    };


    String[] unitNames = {"万", "十万", "百万", "千万", "亿"};

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(TextFormatUtil.isEmpty(charSequence.toString())){
                buyButton.setEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable)){
                deleteIcon.setVisibility(GONE);
            }else{
                deleteIcon.setVisibility(VISIBLE);
            }
            try {
                // Empty or non-numeric text throws here. The error is logged, and the unit label
                // keeps its previous value.
                double input = Double.valueOf(editable.toString());
                tradeHelper.updateUnit(unitView,input);

            } catch (Exception e) {
                Logger.error(e);
            }

            // The helper is refreshed on every edit, including text written by applyCoupon, before
            // the coupon-request check below.
            refreshTradeInfo();
            // Text filled in by applyCoupon does not request coupons again
            if (ignoreTextChange) {
                ignoreTextChange = false;
                return;
            }


             getCouponData();

        }
    };

    /**
     * Stores the coupon on the order and then updates the description. applyFromTradeBack
     * separates an explicit "no coupon" choice on the coupon page from a list that has no selected
     * coupon.
     */
    private void applyCoupon(CouponItem item, double amount, boolean applyFromTradeBack) {
        order.coupon = item;
        if (item == null) {
            if (applyFromTradeBack)
                cutExplain.setText(ResourceUtil.getString(R.string.not_use_coupon));
            else
                cutExplain.setText(ResourceUtil.getString(R.string.plz_use_coupon));
            return;
        }
        double value = 0f;
        String valueStr = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(valueStr))
            try {
                value = Double.valueOf(valueStr);
            } catch (Exception e) {
                Logger.error(e);
            }
        // If the field changed since the coupon was requested, only order.coupon is updated. The
        // description and the minimum-amount fill are skipped.
        if (amount != value) return;
        // An amount below the coupon's value2 is raised to it. For example, with 50 entered and
        // value2 100, the field becomes the formatted 100, the cursor moves to the end and a toast
        // explains the change.
        if (value < item.value2.longValue()) {
            // The flag must be set before setText, because setText calls afterTextChanged
            // synchronously.
            ignoreTextChange = true;
            inputEdit.setText(TextFormatUtil.formatNumber(item.value2.longValue()));
            inputEdit.setSelection(inputEdit.getText().toString().length());
            Toast.makeText(getContext(), R.string.coupon_auto_input, Toast.LENGTH_LONG).show();
        }
        cutExplain.setText(item.couponDesc);
    }
    /**
     * Returns 0 for empty or non-numeric text. Otherwise it returns whatever Double.valueOf
     * accepts, so "1e3" gives 1000.
     */
    protected double getInputNumber() {
        double value;
        try {
            value = Double.valueOf(inputEdit.getText().toString());
        } catch (Exception e) {
            Logger.error(e);
            value = 0;
        }
        return value;
    }

    private void initTradeHelper() {
        // The helper is created with "plan" and "022" and drives the field, explain text, button
        // and pay tips. It must exist before setTradeInfo is called.
        tradeHelper = TradeHelperFactory.create("plan","022",inputEdit,explainView,buyButton,payTips);
    }



    private void getCouponData(){
        // Asks for coupons for the current amount. The list arrives later through setCouponList.
        sheetController.requestCoupons(getInputNumber());
    }

    /**
     * A blank hint leaves the previous hint in place. Otherwise the whole hint is set at 18 dip.
     */
    private void updateHint() {
        String hintString = getHintText();
        if (!FundStringUtil.isBlank(hintString)) {
            SpannableString spannableString = new SpannableString(hintString);
            AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(18, true);
            spannableString.setSpan(textSize, 0, hintString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            inputEdit.setHint(spannableString);
        }
    }

    private String getHintText() {
        // First buy is checked before plain buy, so its hint wins when both match. Buy hints show
        // the helper's minimum amount, and sale hints show its maximum.
        if (Action.isBuyFrist(order.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy_frist), TextFormatUtil.formatAmount(tradeHelper.getMinAmount()));
        }
        if (Action.isBuy(order.action)) {
            return String.format(ResourceUtil.getString(R.string.trade_input_text_hint_buy), TextFormatUtil.formatAmount(tradeHelper.getMinAmount()));
        }
        if (Action.isSale(order.action)) {
            return String.format(ResourceUtil.getString(R.string.hint_sale_limit_channel_max), TextFormatUtil.formatAmount(tradeHelper.getMaxAmount()));
        }

        return "";
    }


    @Override
    public void onChannelSelected(Object channel) {
        // channelAmount is read from the channel that order.channel names, and then coupons are
        // requested again for the current amount.
        channelBar.setSelectedChannel((PayChannel.Channel) channel, payChannel);
        if (payChannel != null && payChannel.getChannel(order.channel) != null)
            channelAmount = payChannel.getChannel(order.channel).amount;
        getCouponData();
    }

    @Override
    public void refreshTradeInfo() {
        if (tradeHelper != null) {
            tradeHelper.refresh(tradeInfo,order,null,payChannel);
        }
    }

    @Override
    public void setTradeInfo(Object info) {
        // The plan's risk, name and minimum are copied into the order before the helper sees it.
        // setChannels must run first, or the helper gets a null payChannel.
        tradeInfo = (PlanTradeInfoRsp) info;
        order.orderRisk = tradeInfo.riskLevel;
        order.fd_name = tradeInfo.planName;
        order.minMount = tradeInfo.min;
        tradeHelper.setTradeInfo(tradeInfo,payChannel,order);
        updateHint();
        refreshTradeInfo();
    }

    @Override
    public void setChannels(PayChannel payChannel) {
        // Only stores the channels. No refresh happens until trade info or text changes.
        this.payChannel = payChannel;
    }

    @Override
    public TradeChannelBar getChannelBar() {
        return channelBar;
    }

    @Override
    public void setCouponList(List<CouponItem> list) {
        // The first coupon marked selected is applied. If none is marked, the prompt to pick a
        // coupon is shown. A null or empty list only hides the coupon row and leaves order.coupon
        // unchanged.
        if (list != null && list.size() != 0) {
            couponContainer.setVisibility(View.VISIBLE);
            int status = 0;
            for (int i = 0; i < list.size(); i++) {
                CouponItem couponItem = list.get(i);
                if (couponItem.selected) {
                    applyCoupon(couponItem, getInputNumber(),false);
                    status = 1;
                    break;
                }
            }
            if (status == 0) {
                applyCoupon(null,getInputNumber(),false);
            }
        } else {
            couponContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void showChannelSheet() {
        // The showing flag is set even when there is no sheetController to open the sheet.
        TradeStateManager.getInstance().setChannelSheetShowing(true);
        if(sheetController!=null) sheetController.showSheet(IBottomSheetController.SHEET_TYPE.SELECT_BUY_CHANNEL);
    }

    private void bindViews(View view) {
        channelBar = (TradeChannelBar) view.findViewById(R.id.trade_channel_bar);
        inputTitle = (TextView) view.findViewById(R.id.tv_input_title);
        inputEdit = (EditText) view.findViewById(R.id.et_input_money);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        allAmountView = (TextView) view.findViewById(R.id.tv_all_amount);
        inputContainer = (LinearLayout) view.findViewById(R.id.ll_input_container);
        cutTitle = (TextView) view.findViewById(R.id.tv_cut_title);
        saleToView = (TextView) view.findViewById(R.id.tv_sale_to);
        cutExplain = (TextView) view.findViewById(R.id.tv_cut_explain);
        couponContainer = (LinearLayout) view.findViewById(R.id.ll_coupon_container);
        explainView = (DINTextView) view.findViewById(R.id.tv_explain);
        buyButton = (Button) view.findViewById(R.id.btn_buy);
        payTips = (TextView) view.findViewById(R.id.tv_pay_tips);
        largeIncome = (TextView) view.findViewById(R.id.tv_large_income);
        unitView = (TextView) view.findViewById(R.id.tv_unit);
    }

}
