/*
 * Shows the group-plan buy screen. The user enters a total amount, picks a payment channel, can
 * pick a coupon and must accept an agreement, and the order is then handed to the bottom-sheet
 * controller for submission. setTradeInfo must run before the type-dependent methods. It builds
 * the allocation list once and fills the amount card from the trade info. After that, the amount
 * card, channel bar and allocation list call back into this view, which updates totalAmount,
 * orderValid and toggleOn, recomputes the fee hint in refresh and re-sizes the spacer. Trade info
 * of type "2" shows the allocation list inline and also needs a toggle before confirming. Other
 * types hand the list to the bottom sheet.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.pickerview.builder.OptionsPickerBuilder;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.view.OptionsPickerView;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.plan.TradeFeeHint;
import com.sollenex.fund.trade.ui.widget.TradeChannelBar;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the fee hint's order-list provider, the allocation list's change callback, the amount
 * card's callback, the channel bar's click listener and the PlanTradeView the sheet drives.
 */
public class GroupPlanBuyView extends FrameLayout implements TradeFeeHint.OrderListProvider,
        GroupPlanChangeLayout.ChangeCallback, TotalAmountCard.AmountCallback, PlanTradeView,
        TradeChannelBar.OnBarClickListener {

    private final FunctionPage functionPage;
    TotalAmountCard totalAmountCard;
    GroupPlanChangeLayout changeOrderView;
    /**
     * Set by the amount card's valid, invalid and cleared callbacks; it is one of the inputs that
     * enable the confirm button.
     */
    private boolean orderValid;
    /**
     * Read only for type "2" trade info, where the allocation toggle must also be on before the
     * order can be confirmed.
     */
    private boolean toggleOn;
    /**
     * The last amount the card reported. It is copied into order.count before submitting and
     * before opening the coupon page.
     */
    private double totalAmount;
    /**
     * Loaded from the trade info only for type "2". The percent picker builds its options from
     * this value.
     */
    private double managerAmount;
    /**
     * Usually follows the checkbox; showConfirmState forces it to true without one.
     */
    private boolean agreementChecked = false;
    /**
     * Set to true when a coupon raised the entered amount up to its threshold.
     */
    private boolean couponAutoInput;
    private double minAmount;
    private double maxAmount;
    Order order;
    IBottomSheetController bottomSheetController;
    /**
     * The amount of the selected pay channel. It is passed as the third value of the card's amount
     * range and keeps its old value when the channel is not found.
     */
    private double channelAmount;
    PayChannel payChannel;
    WindowController windowController;

    /**
     * Zero-based picker row. Row i stands for (i + 1) percent, so row 0 is 1%.
     */
    private int selectedIndex;

    protected TradeChannelBar channelBar;

    protected ImageView arrowIcon;
    protected TextView couponExplainText;

    protected RelativeLayout couponContainer;

    protected DINTextView explainText;
    protected View marginView;

    // 底部间距与文字
    protected LinearLayout bottomTipContainer;

    protected FrameLayout changeOrderContainer;

    protected FrameLayout headerCardContainer;
    protected LinearLayout bottomConfirmContainer;

    // 协议区域
    protected CheckBox checkbox;
    protected TextView agreementText;
    protected LinearLayout protocolContainer;

    // 操作区域
    protected Button nextButton;

    GroupTradeInfo tradeInfo;

    /**
     * Fee-hint helper bound to the amount input, the explain text and the next button.
     */
    TradeFeeHint planCalculator;

    /**
     * The order is held by reference and changed in place by later steps (count, coupon, hasCheck,
     * orderRisk, tradeRequest). initViews must run before initCalculator, because the calculator
     * reads the amount card's input and explainText.
     */
    public GroupPlanBuyView(@NonNull Context context, Order order, IBottomSheetController bottomSheetController,
                            FunctionPage functionPage) {
        super(context);
        this.order = order;
        this.bottomSheetController = bottomSheetController;
        this.functionPage = functionPage;
        this.windowController = functionPage.mWindowController;
        initViews();
        initCalculator();
    }

    private void bindViews(View rootView) {
        channelBar = rootView.findViewById(R.id.channel_bar);
        headerCardContainer = rootView.findViewById(R.id.fl_header_card_container);
        changeOrderContainer = rootView.findViewById(R.id.fl_change_order_container);

        arrowIcon = rootView.findViewById(R.id.iv_arrow);
        couponExplainText = rootView.findViewById(R.id.tv_coupon_explain);

        couponContainer = rootView.findViewById(R.id.rl_select_coupon_container);
        explainText = rootView.findViewById(R.id.tv_explain);

        marginView = rootView.findViewById(R.id.margin_view);


        bottomTipContainer = rootView.findViewById(R.id.ll_bottom_tip_container);

        checkbox = rootView.findViewById(R.id.checkbox);
        agreementText = rootView.findViewById(R.id.confirm_agreement);
        protocolContainer = rootView.findViewById(R.id.ll_check_protocol);
        nextButton = rootView.findViewById(R.id.next);
        bottomConfirmContainer = rootView.findViewById(R.id.ll_bottom_confirm_container);
    }

    private void initCalculator() {
        // Depends on totalAmountCard and the bound views, so it only works after initViews.
        planCalculator = new TradeFeeHint(totalAmountCard.amountInput, explainText, nextButton, null);

    }


    private void initViews() {
        // Inflates into this FrameLayout first, so bindViews can find the child views by id on the
        // view itself.
        ViewInflater.inflate(R.layout.layout_group_plan_direct_buy, this);
        bindViews(this);

        totalAmountCard = new TotalAmountCard(getContext());
        totalAmountCard.setCallback(this);
        headerCardContainer.addView(totalAmountCard);

        bottomTipContainer.addView(new BottomTips(getContext()));


        channelBar.setCallback(this);
        // The channel bar gets the same order object this view changes in place.
        channelBar.setOrder(order);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    // The amount is stored before the element JSON is built, so the submitted
                    // order carries the current total.
                    order.count = totalAmount;
                    fillTradeRequest();
                    // With no allocation list, submission stops here; fillTradeRequest has already
                    // shown the error toast.
                    if (changeOrderView == null) {
                        return;
                    }
                    order.hasCheck = true;
                    // Raises the order's risk level to at least the user's own, e.g. orderRisk 2
                    // and userRisk 4 gives 4.
                    order.orderRisk = Math.max(order.orderRisk, order.userRisk);
                    bottomSheetController.submitOrder(order);
                }
            }
        });

        couponContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The coupon page gets the order with the current amount filled in.
                order.count = totalAmount;
                data.putParcelable("key_order", order);
                FunctionPage.ResultListener resultCallback = new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle resultData) {
                        // A null result changes nothing. A result bundle without a coupon clears
                        // the coupon and shows the "not use" text, because isCheckLast is then
                        // true.
                        if (resultData != null) {
                            CouponItem selectedCoupon = resultData.getParcelable("key_coupon_item");
                            try {
                                applyCoupon(selectedCoupon, totalAmount, selectedCoupon == null);
                                GroupPlanBuyView.this.refresh();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    }
                };
                // Opens the coupon page; resultCallback runs when that page returns.
                RouteManager.getInstance().openPageWithCallback(windowController, 79, data, resultCallback);
            }
        });


        initAgreement();
    }

    /**
     * Serializes the allocation elements into the order's tradeRequest. An empty or null array
     * leaves any earlier tradeRequest in place, and orders that are not PlanOrder get no request
     * string.
     */
    private void fillTradeRequest() {
        if (changeOrderView == null) {
            FundToast.create(getContext()).setText("数据异常，请稍后重试").setDuration(0L).show();
            Logger.error("GroupPlanBuyView exception:fd_code=" + order.fd_code + " | changeOrderView is null!");
            return;
        }
        JSONArray elementDatas = changeOrderView.getElementDatas();
        if (elementDatas == null || elementDatas.length() == 0) {
            return;
        }
        String tradeRequest = elementDatas.toString();
        Logger.debug("交易", "tradeRequest = " + tradeRequest);
        if (order instanceof PlanOrder) {
            ((PlanOrder) order).tradeRequest = tradeRequest;
        }
    }

    private void initAgreement() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each checkbox change updates the flag, re-evaluates the confirm button and
                // recomputes the hint.
                agreementChecked = isChecked;
                updateConfirmEnabled();
                refresh();
            }
        });

        String text = ResourceUtil.getString(R.string.group_plan_confirm_explain);
        String agreement = ResourceUtil.getString(R.string.group_plan_agreement);
        String noDutyAgreement = ResourceUtil.getString(R.string.group_plan_no_duty_agreement);
        // Both link strings must occur inside the explain text. Each span covers the first
        // occurrence found by indexOf.
        SpannableString ss = new SpannableString(text);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The first link opens a different article for type "2" than for other types.
                if (isTypeTwo()) {
                    RouteManager.getInstance().openUrlSimple(windowController, "https://fundapp.example/article/542.html");
                } else {
                    RouteManager.getInstance().openUrlSimple(windowController, "https://fundapp.example/article/543.html");

                }
            }
        };
        ss.setSpan(cs, text.indexOf(agreement), text.indexOf(agreement) + agreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan noDutySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(windowController,
                        "https://fundapp.example/article/528.html");
            }
        };
        ss.setSpan(noDutySpan, text.indexOf(noDutyAgreement), text.indexOf(noDutyAgreement) + noDutyAgreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(ss);

    }

    /**
     * 切换确认类型
     */
    public void showConfirmState() {
        // Hides the agreement row and counts the agreement as accepted. The button state is not
        // recomputed here; it changes on the next updateConfirmEnabled call.
        protocolContainer.setVisibility(View.GONE);
        nextButton.setText("确定");
        agreementChecked = true;
    }

    public void adjustContentHeight() {
        // Type "2" uses a fixed 30dp spacer. Otherwise the spacer takes the leftover screen
        // height, so the bottom tips sit near the bottom.
        if (isTypeTwo()) {
            ((LinearLayout.LayoutParams) marginView.getLayoutParams()).height = ResourceUtil.dpToPx(30);
            marginView.requestLayout();
            bottomTipContainer.setVisibility(View.VISIBLE);

        } else {
            try {
                LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) marginView
                        .getLayoutParams());
                // Available height is screen height minus title bar, status bar and 40dp.
                double contentViewH = DensityUtil.getScreenHeight(getContext())
                        - (ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + FundViewUtils.getFundStatusBarHeight())
                        - ResourceUtil.dpToPx(40);
                double channelBarH = channelBar.getHeight();
                double bottomTipH = 0;
                double headerCardH = headerCardContainer.getHeight();
                double bottomConfirmH = bottomConfirmContainer.getHeight();
                double couponH = couponContainer.getHeight();
                double explainH = explainText.getHeight();

                // Example at density 3: 2000 - (150 + 50) - 120 = 1680 available; minus channel
                // 150, six 10dp gaps (180), header 400, confirm 250, explain 60 and coupon 0
                // leaves a 640px spacer. Child heights are 0 before the first layout pass, so the
                // spacer is larger then.
                lp.height = (int) (contentViewH - channelBarH
                        - DensityUtil.dip2px(getContext(), 10.0F) * 6.0F - bottomTipH - headerCardH - bottomConfirmH
                        - explainH - couponH);
                Logger.debug("底部文字", String.format("contentViewH = %s bottomTipH = %s headerCardH = %s explainH = %s", contentViewH, bottomTipH, headerCardH, explainH));
                Logger.debug("底部文字", lp.height);

                marginView.requestLayout();
                bottomTipContainer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // On any exception the spacer keeps its old height and the tips keep their
                // visibility.
                Logger.error(e.toString());
            }
        }

    }

    /**
     * Reads min and max from tradeInfo, so it needs setTradeInfo to have stored non-null trade
     * info.
     */
    public void refreshTotalAmountCard() {
        if (totalAmountCard != null) {
            maxAmount = tradeInfo.getMax();
            minAmount = tradeInfo.getMin();
            totalAmountCard.setAmountRange(minAmount, maxAmount, channelAmount);
        }


        if (isTypeTwo()) {
            // Only type "2" shows the manager amount and sets the card to its AIP mode.
            managerAmount = tradeInfo.getManagerAmount();
            totalAmountCard.setManagerBuyAmount(managerAmount);
            totalAmountCard.setIsAip(true);

        } else {
            totalAmountCard.setIsAip(false);
            totalAmountCard.hideManagerAmount();
        }
        totalAmountCard.setChannel(order.channel);
        totalAmountCard.refresh();

    }

    /**
     * The button is enabled only when the agreement is accepted and the amount is valid. Type "2"
     * also needs the toggle on.
     */
    private void updateConfirmEnabled() {
        if (!isTypeTwo()) {
            nextButton.setEnabled(agreementChecked && orderValid);
        } else {
            nextButton.setEnabled(agreementChecked && toggleOn && orderValid);
        }
    }

    /**
     * 初始化订单数据
     */
    private void initChangeOrderView() {
        // Built once from the first trade info. Later trade info reaches it through setTradeMap in
        // the allocation callback.
        changeOrderView = new GroupPlanChangeLayout(getContext(), tradeInfo.getTradeMap(), tradeInfo.getType());
        if (order != null) {
            changeOrderView.setCurrChannel(order.channel);
        }
        changeOrderView.setCallback(this);
        // Type "2" puts the list inline with a footer that restores the manager's ratios. Other
        // types give it to the bottom sheet as its content.
        if (isTypeTwo()) {
            changeOrderView.addFooterItem("一键还原主理人配比", new GroupPlanChangeLayout.OnFooterClickListener() {
                @Override
                public void onFooterClick() {
                    changeOrderView.resetAdapter();
                }
            });
            changeOrderContainer.addView(changeOrderView);
        } else {
            bottomSheetController.setContentView(changeOrderView);
        }

    }

    /**
     * Compares the type with "2" ignoring case. Null trade info or an empty type returns false, so
     * before setTradeInfo every type-dependent branch takes the non-type-2 path.
     */
    private boolean isTypeTwo() {

        if (tradeInfo != null && !NumberFormatUtils.isEmptyString(tradeInfo.getType())) {
            return tradeInfo.getType().equalsIgnoreCase("2");
        }
        return false;

    }

    /**
     * Only forwards the current amount to the controller, which handles the coupon lookup.
     */
    private void getCouponData() {
        bottomSheetController.setAmount(totalAmount);
    }


    @Override
    public void setChannel(Object channel) {
        channelBar.bindChannel((PayChannel.Channel) channel, payChannel);

        if (payChannel != null && payChannel.getChannel(order.channel) != null) {
            channelAmount = payChannel.getChannel(order.channel).amount;
        }
        totalAmountCard.setAmountRange(minAmount, maxAmount, channelAmount);

        totalAmountCard.setChannel(order.channel);
        if (changeOrderView != null) {
            changeOrderView.setCurrChannel(order.channel);
        }
        totalAmountCard.refresh();
        getCouponData();
    }

    @Override
    public void setChannels(PayChannel mChannels) {
        // Must run before setChannel, because the channel amount lookup reads this field.
        payChannel = mChannels;
    }

    @Override
    public TradeChannelBar getChannelBar() {
        return channelBar;
    }

    @Override
    public void setCouponList(List<CouponItem> coupons) {
        // An empty or null list hides the coupon row and leaves order.coupon unchanged.
        if (coupons == null || coupons.size() == 0) {
            couponContainer.setVisibility(View.GONE);
            return;
        }


        couponContainer.setVisibility(View.VISIBLE);
        adjustContentHeight();

        boolean couponSelected = false;
        // The first coupon marked selected is applied. If none is marked, a null coupon is applied
        // with the "please use" text.
        for (int i = 0; i < coupons.size(); i++) {
            CouponItem coupon = coupons.get(i);
            if (coupon.selected) {
                applyCoupon(coupon, totalAmount, false);
                couponSelected = true;
                break;
            }
        }
        if (!couponSelected) {
            applyCoupon(null, totalAmount, false);
        }

    }

    /**
     * The totalAmount parameter shadows the field. If the amount is below the coupon's value2, the
     * card is set to value2 and a toast tells the user; e.g. entering 500 with a value2 of 1000
     * moves the card to 1000.
     */
    private void applyCoupon(CouponItem coupon, double totalAmount, boolean isCheckLast) {
        order.coupon = coupon;
        if (coupon == null) {
            if (isCheckLast) {
                couponExplainText.setText(ResourceUtil.getString(R.string.not_use_coupon));
            } else {
                couponExplainText.setText(ResourceUtil.getString(R.string.plz_use_coupon));
            }
        } else {
            if (totalAmount < coupon.value2) {
                couponAutoInput = true;
                totalAmountCard.setTotalAmountAndNotice(NumberFormatUtils.formatDoubleSmart(coupon.value2));
                Toast.makeText(getContext(), R.string.coupon_auto_input, Toast.LENGTH_LONG)
                        .show();
            }
            couponExplainText.setText(coupon.couponDesc);
        }
    }

    @Override
    public void refresh() {

        // For non-type-2 info the fee text goes to the bottom sheet. Type "2" passes getOrderList,
        // so the hint reads the current allocation elements.
        if (!isTypeTwo()) {
            planCalculator.refresh(tradeInfo, order, null, payChannel);
            bottomSheetController.setExplain(planCalculator.buildFeeText(totalAmountCard.currentAmount, null));
        } else {
            planCalculator.refreshHint(tradeInfo, order, null, payChannel, this::getOrderList);
        }

        // The spacer is re-measured after each refresh, because the hint text can change height.
        adjustContentHeight();
    }

    @Override
    public void setTradeInfo(Object tradeInfo) {
        // Any object that is not a GroupTradeInfo throws ClassCastException here.
        this.tradeInfo = (GroupTradeInfo) tradeInfo;

        //初始化订单数据
        if (changeOrderView == null) {
            // Runs only for the first trade info that arrives.
            initChangeOrderView();
        }

        //更新总金额
        refreshTotalAmountCard();

        adjustContentHeight();
    }

    @Override
    public void onAmountChanged(double amount) {
        totalAmount = amount;
        // The change-order view gets the new total before refresh, so the calculator reads
        // elements split on the current amount.
        if (changeOrderView != null) {
            changeOrderView.setTotalAmount(totalAmount);
        }
        refresh();
        getCouponData();
    }

    @Override
    public void onAmountInvalid() {
        // The invalid and cleared callbacks refresh the allocation list; the valid callback clears
        // its adapter state instead.
        if (changeOrderView != null) {
            changeOrderView.refresh();
        }
        orderValid = false;
        updateConfirmEnabled();

    }

    @Override
    public void onAmountValid() {
        if (changeOrderView != null) {
            changeOrderView.clearAdapterState();
        }
        orderValid = true;
        updateConfirmEnabled();

    }

    @Override
    public void onAmountCleared() {
        if (changeOrderView != null) {
            changeOrderView.refresh();
        }
        orderValid = false;
        updateConfirmEnabled();
    }


    @Override
    public void onAllocationClick() {
        // The loading dialog closes on the response and on both error callbacks.
        bottomSheetController.showLoadingDialog();
        HttpSubscriber<GroupTradeInfo> callback = new HttpSubscriber<GroupTradeInfo>() {

            @Override
            public void onNext(GroupTradeInfo data) {
                handleTradeInfo(data);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                bottomSheetController.dismissLoadingDialog();
            }

            @Override
            public void onRspError(int code, String error) {
                super.onRspError(code, error);
                bottomSheetController.dismissLoadingDialog();
            }

            /**
             * 根据data 设置数据
             */
            public void handleTradeInfo(GroupTradeInfo data) {
                // The new trade info replaces the old one before refreshing. changeOrderView
                // must already exist.
                GroupPlanBuyView.this.tradeInfo = data;
                bottomSheetController.dismissLoadingDialog();
                changeOrderView.setTradeMap(data.getTradeMap());
                bottomSheetController.setContentView(changeOrderView);
                GroupPlanBuyView.this.refresh();
                // The allocation sheet opens only after its content view and the hint are updated.
                bottomSheetController.showSheet(IBottomSheetController.SHEET_TYPE.SHOW_ALLOCATION);
            }
        };
        // Registers the subscriber with the hosting page.
        functionPage.addSubscription(callback);
        // Requests allocation data for the current total amount and the order's account.
        FundHttpManager.getInstance().getFeedApi().fetchGroupTradeInfo(order.fd_code, order.action,
                null, totalAmount, "0", order.transactionAccountId, callback);
    }

    @Override
    public void onManagerPercentClick() {
        showAllocationPicker();
    }

    private void showAllocationPicker() {
        hideKeyboard();
        // Builds 100 options from 1% to 100% of the manager amount; e.g. with 5000, row 2 reads 3%
        // and shows 150 formatted to two digits.
        String[] items = new String[100];
        for (int i = 0; i < 100; i++) {
            items[i] = (i + 1) + "%(￥" + NumberFormatUtils.formatNumberWithDigits((managerAmount * (i + 1)) / (double) 100, true, 2)
                    + ")";
        }

        OptionsPickerView picker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The index is kept so the picker opens on the last choice. The amount is rounded
                // to cents and passed unformatted, e.g. index 2 of 5000 gives "150.0".
                selectedIndex = options1;
                totalAmountCard.setTotalAmountAndNotice(String.valueOf(Math.round(managerAmount * (selectedIndex + 1)) / (double) 100));
            }
        }).setCyclic(false, false, false).setContentTextSize(20)

                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(selectedIndex)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTextColorOut(Color.LTGRAY)
                .setSubmitColor(ResourceUtil.getColor(R.color.common_main_color))
                .setCancelColor(ResourceUtil.getColor(R.color.common_main_color))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(true)
                .isDialog(false)
                .setOutSideColor(0).build();

        // Options are shown in a single column.
        picker.setPicker(Arrays.asList(items));
        picker.show();
    }

    private void hideKeyboard() {
        // A detached view has no window token, so the keyboard is left alone.
        if (getWindowToken() != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onAmountSelected(double amount) {
        totalAmountCard.setTotalAmount(amount);
        totalAmount = amount;
        refresh();
        getCouponData();

    }

    @Override
    public void onSwitchChanged(boolean on) {
        // The toggle state only affects the button for type "2" trade info.
        toggleOn = on;
        updateConfirmEnabled();
    }

    @Override
    public void onChannelClick() {
        // The channel list counts as seen before the channel sheet opens.
        UserSettings.getInstance().setHasCheckedIsCash(true);
        bottomSheetController.showSheet(IBottomSheetController.SHEET_TYPE.SELECT_BUY_CHANNEL);
    }

    @Override
    public List<GroupTradeInfo.TradeMapBean.TradeElement> getOrderList() {
        // Needs the allocation list to exist. Type "2" refresh calls this through the method
        // reference.
        return changeOrderView.getCurrentArray();
    }
}
