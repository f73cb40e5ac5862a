/*
 * Builds the form for converting a held fund into a group plan: the user picks a source holding,
 * types a volume to convert, and confirms a transfer order. The three-argument constructor
 * inflates the layout and creates the fee calculator. The host then calls setSelectedHolding,
 * setTradeInfo and setTransChannelDetailInfo, and each call refreshes the fee text, the validity
 * flag and the confirm button. Typed volumes pass through a TextWatcher into the TotalAmountCard
 * as money, scaled by convertPercent, while picker and card amounts are written back to the input
 * as volume. The GroupPlanChangeLayout allocation panel and the bottom sheet controller are shared
 * by most methods, and confirming packs the holding, the transform info and the panel's allocation
 * into one order.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.GroupPlanTransformInfo;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.ui.pickerview.builder.OptionsPickerBuilder;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.view.OptionsPickerView;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.plan.ComboTransformFee;
import com.sollenex.fund.trade.plan.OrderHelper;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;

/**
 * Plays several roles for its collaborators: it supplies the current allocation list to
 * ComboTransformFee, receives amount, switch and picker callbacks from TotalAmountCard, receives
 * reorder callbacks from GroupPlanChangeLayout, and serves as the PlanHoldingView the host drives.
 */
public class GroupPlanTransformView extends FrameLayout implements
        ComboTransformFee.OrderListProvider,
        TotalAmountCard.AmountListener,
        TotalAmountCard.Callback,
        GroupPlanChangeLayout.ChangeCallback,
        PlanHoldingView
{
    private LinearLayout outContainer;
    private TextView saleType, buyType;

    private AutofitTextView saleFundName, buyFundName;
    private DINTextView saleCode, buyCode;
    private ImageView rightIcon;
    public Button nextButton;

    private LinearLayout transformChannelCard;

    private TextView allAmountText;
    private LinearLayout inputContainer;

    private FrameLayout totalAmountCardContainer;
    private FrameLayout changeOrderContainer;

    private View marginView;

    private LinearLayout bottomTipContainer;

    private LinearLayout bottomConfirmContainer;
    private LinearLayout checkProtocolContainer;

    //定制组合转换协议
    private CheckBox checkBox;
    private TextView confirmAgreementText;
    private TextView unitText;
    private EditText inputMoney;
    private ImageView deleteIcon;
    private String maxHint;

    private DINTextView transExplainText;
    /**
     * Ratio between the typed volume and the money amount. convertAmount multiplies by it and
     * formatAmount divides by it, so it stays 1.0, and volume equals amount, until
     * setTransChannelDetailInfo supplies the real value.
     */
    double convertPercent = 1.0;
    /**
     * Set only when a non-null holding is selected. The hint and the picker guard use it to decide
     * whether anything can be converted.
     */
    double holdingVolume = 0.0;
    private InputFilter[] inputFilters = {new AmountInputFilter()};
    double defaultAmount = 0.0;
    /**
     * The picker subtracts minHold from maxTransfer to get the largest volume that may leave the
     * holding.
     */
    double minHold  = 0.0;//底仓份额
    double minTransfer = 0.0;
    double maxTransfer = 0.0;
    private double maxAmount;
    private double minAmount;

    /**
     * Base of every picker percentage, where 1% equals managerAmount / 100. It is loaded from
     * tradeInfo only for special groups and otherwise keeps its earlier value, which starts at
     * zero.
     */
    private double managerAmount;

    IBottomSheetController bottomSheetController;
    PlanOrderHandler calculator;
    private TradeAccountHolding.Holding selectedHolding;
    /**
     * True means the next afterTextChanged pushes the parsed volume into the total card.
     * setAmountText clears it so that its own write is not echoed back, and the watcher sets it
     * again.
     */
    private boolean suppressTotalSync = true;

    /**
     * Index into the filtered picker options, kept so that reopening the picker starts on the last
     * choice.
     */
    private int selectedIndex;
    private GroupPlanChangeLayout orderPanel;
    // 当前组合需要的信息
    private GroupTradeInfo tradeInfo;
    private TotalAmountCard totalAmountCard;
    private double inputAmount;
    PlanOrder planOrder;
    private WindowController windowController;
    /**
     * checked follows the agreement checkbox or showProtocolDone, protocolAgreed follows the
     * card's switch and matters only for special groups, and transAmountValid is the last result
     * from the fee calculator.
     */
    private boolean checked;
    private boolean protocolAgreed;
    private boolean transAmountValid;
    private FunctionPage page;
    GroupPlanTransformInfo transformInfo;

    /**
     * Layout-inflation constructors only build the view tree. planOrder, bottomSheetController,
     * page, windowController and calculator stay null, and selectHolding and refresh depend on
     * most of them.
     */
    public GroupPlanTransformView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanTransformView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * page must be non-null because its window controller is read here. initCalculator runs after
     * initView because it needs the input, explain text and button that bindViews has just looked
     * up.
     */
    public GroupPlanTransformView(@NonNull Context context, PlanOrder planOrder, IBottomSheetController bottomSheetController, FunctionPage functionPage) {
        super(context);
        this.planOrder = planOrder;
        this.bottomSheetController = bottomSheetController;
        this.page = functionPage;
        this.windowController = page.mWindowController;
        initView();
        initCalculator();
    }

    @Override
    public Button getBtnTrans() {
        return nextButton;
    }

    /**
     * Must run right after the layout is inflated into this view. Every other method reads these
     * fields without a null check.
     */
    private void bindViews(View itemView) {
        saleType = itemView.findViewById(R.id.sale_type);
        saleFundName = itemView.findViewById(R.id.sale_fund_name);
        saleCode = itemView.findViewById(R.id.sale_code);
        rightIcon = itemView.findViewById(R.id.right_icon);
        outContainer = itemView.findViewById(R.id.ll_out);
        buyType = itemView.findViewById(R.id.buy_type);
        buyFundName = itemView.findViewById(R.id.buy_fund_name);
        buyCode = itemView.findViewById(R.id.buy_code);

        transformChannelCard = itemView.findViewById(R.id.transform_channel_card);
        inputMoney = itemView.findViewById(R.id.input_money);
        deleteIcon = itemView.findViewById(R.id.iv_delete);
        allAmountText = itemView.findViewById(R.id.tv_all_amount);
        inputContainer = itemView.findViewById(R.id.ll_input_container);
        transExplainText = itemView.findViewById(R.id.tv_trans_explain);

        totalAmountCardContainer = itemView.findViewById(R.id.fl_total_amount_card_container);
        changeOrderContainer = itemView.findViewById(R.id.fl_change_order_container);
        marginView = itemView.findViewById(R.id.margin_view);
        bottomTipContainer = itemView.findViewById(R.id.ll_bottom_tip_container);


        checkBox = itemView.findViewById(R.id.checkbox);
        confirmAgreementText = itemView.findViewById(R.id.confirm_agreement);
        nextButton = itemView.findViewById(R.id.next);
        bottomConfirmContainer = itemView.findViewById(R.id.ll_bottom_confirm_container);
        checkProtocolContainer = itemView.findViewById(R.id.ll_check_protocol);
        unitText = itemView.findViewById(R.id.tv_unit);
    }

    /**
     * Hands the calculator the input field, the fee explain text and the confirm button. refresh
     * only uses it when the returned object is a ComboTransformFee.
     */
    private void initCalculator() {
        calculator = OrderHelper.create(
                "group", "036",
                inputMoney, transExplainText, nextButton,
                null);
    }

    /**
     * The total amount card receives this view both as its listener and as its callback, so its
     * amount and switch events come back into onAmountRequested, onInputAmountChanged,
     * onSwitchChanged and onPickerRequested.
     */
    private void initView() {
        ViewInflater.inflate(R.layout.layout_group_plan_transform, this);
        bindViews(this);
        totalAmountCard = new TotalAmountCard(getContext(), this);
        totalAmountCard.setCallback(this);
        totalAmountCardContainer.addView(totalAmountCard);

        bottomTipContainer.addView(new BottomTips(getContext()));

        nextButton.setText("确定");
        initAgreementSpans();

    }

    /**
     * Turns two phrases inside the confirm explanation into tappable links styled in the support
     * colour with no underline. Each link opens an article page through RouteManager in the
     * current window.
     */
    private void initAgreementSpans() {

        // Ticking or unticking recomputes validity first and only then the button, because
        // updateButtonState reads the transAmountValid that refresh sets.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checked = b;
                refresh();
                updateButtonState();
            }
        });

        String text = ResourceUtil.getString(R.string.group_plan_confirm_explain);
        String subText = ResourceUtil.getString(R.string.group_plan_agreement);
        String noDutyText = ResourceUtil.getString(R.string.group_plan_no_duty_agreement);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                if (isSpecialGroup()) {
                    RouteManager.getInstance().openUrlSimple(windowController, "https://fundsite.example/article/542.html");
                } else {
                    RouteManager.getInstance().openUrlSimple(windowController, "https://fundsite.example/article/543.html");
                }
            }
        };
        // Span bounds come from indexOf, so the explanation string must contain both sub-strings.
        // A missing phrase gives -1 and setSpan throws.
        spannableString.setSpan(clickableSpan, text.indexOf(subText),
                text.indexOf(subText) + subText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan noDutySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                RouteManager.getInstance().openUrlSimple(windowController, "https://fundsite.example/article/528.html");
            }
        };
        spannableString.setSpan(noDutySpan, text.indexOf(noDutyText),
                text.indexOf(noDutyText) + noDutyText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the clickable spans draw as links but taps do nothing.
        confirmAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        confirmAgreementText.setText(spannableString);
    }

    /**
     * A normal group needs the agreement ticked and a valid amount. A special group also needs the
     * card's protocol switch on.
     */
    private void updateButtonState() {
        if (!isSpecialGroup()) {
            Logger.log("组合转换", "btn enable:" + (checkBox.isChecked() && transAmountValid));
            nextButton.setEnabled(checked && transAmountValid);
        } else {
            nextButton.setEnabled(checked && protocolAgreed && transAmountValid);
        }
    }

    /**
     * A group counts as special only when tradeInfo is loaded and its type is "2", compared
     * case-insensitively. Before setTradeInfo every caller gets the normal-group behaviour.
     */
    private boolean isSpecialGroup() {
        return tradeInfo != null && !NumberFormatUtils.isEmptyString(tradeInfo.getType()) && tradeInfo.getType().equalsIgnoreCase("2");
    }

    /**
     * Fills the sale side from the holding and the buy side from planOrder, then (re)attaches the
     * input filter, watcher and click listeners. planOrder must be set, so this works only after
     * the three-argument constructor.
     */
    @Override
    public void selectHolding(TradeAccountHolding.Holding holding) {
        this.selectedHolding = holding;
        String buyFundNameString = planOrder.fd_name;
        String buyFundCodeString = planOrder.fd_code;

        String saleFundNameString = ResourceUtil.getString(R.string.no_transform_type_msg);
        String saleFundCodeString = "";

        if (selectedHolding != null) {
            saleFundNameString = selectedHolding.fdName;
            saleFundCodeString = String.format("可转出%.2f份", selectedHolding.volume);
            holdingVolume = selectedHolding.volume;  //转换份额
            // With a holding, tapping the source row asks the bottom sheet to show the channel
            // chooser, so the user can switch to another holding.
            outContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetController != null) {
                        bottomSheetController.showSheet(IBottomSheetController.SHEET_TYPE.SELCT_TRANSFORM_CHANNEL);
                    }
                }
            });
            rightIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_common_arrow));
            rightIcon.setVisibility(VISIBLE);
        } else {
            // With no holding the input and source row are locked and the amount card and
            // allocation panel are hidden. refresh will also mark the amount invalid.
            inputMoney.setEnabled(false);
            outContainer.setClickable(false);
            rightIcon.setVisibility(GONE);
            totalAmountCard.setVisibility(GONE);
            changeOrderContainer.setVisibility(GONE);
        }


        saleFundName.setText(saleFundNameString);
        saleCode.setText(saleFundCodeString);
        buyFundName.setText(buyFundNameString);
            // The hint shows maxTransfer from the transform info, not the holding volume. With no
            // volume the hint becomes a grey, non-clickable notice instead.
            String allAmoutText="";
        //最多可卖出

        if(holdingVolume<=0){
            allAmountText.setClickable(false);
            allAmountText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            allAmoutText=ResourceUtil.getString(R.string.no_trans_holding_msg);
            this.nextButton.setEnabled(false);
        }
        else{
            allAmountText.setClickable(true);
            allAmountText.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            allAmoutText="最多可转出"+ NumberFormatUtils.formatAmount(maxTransfer)+"份";
            this.nextButton.setEnabled(true);
        }


        SpannableString spannableString = new SpannableString(allAmoutText);

        // The true flag makes 18 a dp size, so the hint keeps the same size across screen
        // densities.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, allAmoutText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        inputMoney.setHint(spannableString);
        inputMoney.setFilters(inputFilters);
        // Removing before adding keeps repeated selectHolding calls from stacking several
        // watchers, which would each fire on every keystroke.
        inputMoney.removeTextChangedListener(inputWatcher);
        inputMoney.addTextChangedListener(inputWatcher);

        this.nextButton.setOnClickListener(confirmClickListener);
        this.allAmountText.setOnClickListener(maxClickListener);

        deleteIcon.setOnClickListener(clearClickListener);

        // Greys the sale name when either label is empty, as in the no-holding case where the code
        // label is "".
        if (NumberFormatUtils.isEmptyString(saleFundCodeString) || NumberFormatUtils.isEmptyString(saleFundNameString)) {
            saleFundName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }

        // The setEnabled calls above are provisional. The final button state comes from
        // updateButtonState, after refresh has updated transAmountValid.
        refresh();
        updateButtonState();
    }

    /**
     * The height adjustment waits for the first layout pass because it subtracts measured child
     * heights, which are all 0 before then. It runs only once from here, and setTradeInfo calls it
     * again later.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutInitialized) {
            adjustContentHeight();
            layoutInitialized = true;
        }
    }

    boolean layoutInitialized = false;

    /**
     * Copies the allocation panel's element data as a JSON string into the order. A null or empty
     * array leaves tradeRequest unset.
     */
    private void fillTradeRequest(GroupPlanTransformOrder order) {
        JSONArray jsonArray = orderPanel.getElementDatas();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        String details = jsonArray.toString();
        Logger.log("交易", "tradeRequest = " + details);
        order.tradeRequest = details;
    }

    /**
     * Turns a volume into a money amount. For example, 2000 with convertPercent 0.5 gives 1000.
     */
    private double convertAmount(double amount) {
        return FeeCalculator.multiply(amount, convertPercent);
    }

    /**
     * Any exception while building the order is only logged, and no order is submitted. This
     * covers empty or non-numeric input in Double.valueOf and a missing holding or transform info.
     */
    private OnClickListener confirmClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                GroupPlanTransformOrder groupPlanTransformOrder = new GroupPlanTransformOrder();
                // transVolume and count hold the raw typed volume. The conversion ratio is not
                // applied to the submitted order.
                groupPlanTransformOrder.transVolume = Double.valueOf(inputMoney.getText().toString());

                fillTradeRequest(groupPlanTransformOrder);
                groupPlanTransformOrder.originCode = selectedHolding.fdCode;
                groupPlanTransformOrder.originType = "mf";
                groupPlanTransformOrder.originName = selectedHolding.fdName;

                groupPlanTransformOrder.targetCode = transformInfo.planCode;
                groupPlanTransformOrder.targetName = transformInfo.planName;
                groupPlanTransformOrder.targetType = "plan";

                groupPlanTransformOrder.fd_code=transformInfo.planCode;
                groupPlanTransformOrder.hasCheck = true;
                groupPlanTransformOrder.count=groupPlanTransformOrder.transVolume;

                groupPlanTransformOrder.transactionAccountId = selectedHolding.transactionAccountId;

                groupPlanTransformOrder.hasCheckFeeRate = true;

                bottomSheetController.submitOrder(groupPlanTransformOrder);
            } catch (Exception e) {
                Logger.d(e);
            }
        }
    };

    /**
     * tradeInfo must be non-null. The card's bounds come from the group's min and max, and only
     * special groups switch the card to manager-amount (AIP) mode.
     */
    public void updateTotalAmountCard() {
        if (totalAmountCard != null) {
            maxAmount = tradeInfo.getMax();
            minAmount = tradeInfo.getMin();
            totalAmountCard.setRange(minAmount, maxAmount, 9.9999999E07);
        }

        if (isSpecialGroup()) {
            managerAmount = tradeInfo.getManagerAmount();
            totalAmountCard.setIsAip(true);
            totalAmountCard.setManagerBuyAmount(managerAmount);
        } else {
            // A normal group still passes managerAmount, which is zero unless a special group
            // loaded it earlier, and then puts the card into normal mode.
            totalAmountCard.setIsAip(false);
            totalAmountCard.setManagerBuyAmount(managerAmount);
            totalAmountCard.applyNormalMode();
        }

        totalAmountCard.setChannel(planOrder.channel);
        totalAmountCard.refresh();
    }

    /**
     * Used only as a gate by the max button. A positive holding volume re-evaluates the button,
     * and anything else disables it and returns 0.
     */
    private double getTransformMax() {
        // 状态直接来自 holding
        if (selectedHolding != null && selectedHolding.volume > 0) {
            updateButtonState();
            return selectedHolding.volume;
        } else {
            nextButton.setEnabled(false);
            return 0.0;
        }
    }

    /**
     * Offers the conversion as whole percentages of managerAmount, limited above by maxTransfer -
     * minHold and below by minAmount. For example, with managerAmount 10000, maxTransfer 3500,
     * minHold 500 and minAmount 1000, the options are 10% to 30%, shown like "10%(￥1000.00)".
     */
    private void showVolumePicker() {

        hideKeyboard();
        // unit is the money value of 1%, for example 100 for a managerAmount of 10000.
        double unit = managerAmount / 100;

        double holdMax = maxTransfer - minHold;
        double min = Math.max(unit, minAmount) * 100;
        int start = (int) (min / managerAmount);
        int end;

        // end is capped at 100%. A non-positive holdMax also gives 100, but the guard below then
        // rejects it whenever unit is positive.
        if (holdMax <= 0 || holdMax * 100 / managerAmount > 100) {
            end = 100;
        } else {
            end = (int) (holdMax * 100 / managerAmount);
        }
        Logger.log("max = " + end + " | min = " + start);

        // Shows a "too small" toast instead of the picker when the holding or the convertible
        // volume is below one step or below the minimum, or when even the top option falls under
        // minAmount.
        if (holdingVolume < minAmount
                || holdingVolume < unit
                || holdMax < unit
                || end * managerAmount / 100 < minAmount) {
            Toast.makeText(getContext(), ResourceUtil.getString(R.string.volume_too_small_to_trans), Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> optionsItems = new ArrayList<>();
        List<Integer> optionsValues = new ArrayList<>();
        // Percentages whose money value is below minAmount are skipped, so list positions no
        // longer equal percentages. optionsValues keeps the actual percentage for each position.
        for (int i = 0; i < end; i++) {
            if ((i + 1) * managerAmount / 100 >= minAmount) {
                optionsValues.add(i + 1);
                optionsItems.add((i + 1) + "%" + "(￥"
                        + NumberFormatUtils.formatNumberWithDigits((i + 1) * managerAmount / 100, true, 2)
                        + ")");
            }
        }

        OptionsPickerView pickerView = new OptionsPickerBuilder(
                getContext(),
                new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // options1 indexes the filtered list. The money value is sent to the card,
                        // and setAmountText writes it back into the input as volume.
                        selectedIndex = options1;
                        totalAmountCard.setTotalAmountAndNotice(managerAmount * optionsValues.get(options1) / 100 + "");
                        setAmountText(managerAmount * optionsValues.get(options1) / 100);
                    }
                })
                .setCyclic(false, false, false)
                .setContentTextSize(20)
                .setDividerColor(0xffCCCCCC)
                .setSelectOptions(selectedIndex)
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setTextColorOut(0xffCCCCCC)
                .setSubmitColor(ResourceUtil.getColor(R.color.common_main_color))
                .setCancelColor(ResourceUtil.getColor(R.color.common_main_color))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(true)
                .setOutSideCancelable(false)
                .setTitleSize(0)
                .build();
        pickerView.setPicker(optionsItems);
        pickerView.show();
    }

    /**
     * For special groups the spacer is fixed at 30dp. Otherwise the spacer grows to fill the
     * screen height left after the title bar, status bar, fixed paddings and the measured cards,
     * so the bottom tips sit at the bottom edge.
     */
    private void adjustContentHeight() {
        if (isSpecialGroup()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) marginView.getLayoutParams();
            params.height = ResourceUtil.dpToPx(30);
            marginView.requestLayout();
            bottomTipContainer.setVisibility(VISIBLE);
        } else {
            try {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) marginView.getLayoutParams();
                // Usable height is the screen height minus the title bar, the status bar, 40dp and
                // 10dp.
                double contentViewH = FundViewUtils.getScreenHeightCompat(getContext())
                        - (ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + com.sollenex.fund.commonlib.fundutils.FundViewUtils.getFundStatusBarHeight())
                        - ResourceUtil.dpToPx(40)
                        - ResourceUtil.dpToPx(10);

                double feeTextHeight = transExplainText.getHeight();

                double transChannelBarH = transformChannelCard.getHeight();
                double headerCardH = totalAmountCardContainer.getHeight();
                double bottomTipH = ResourceUtil.dpToPx(25);
                double confirmH = bottomConfirmContainer.getHeight();

                // The leftover after subtracting the channel card, three 10-unit gaps, 25dp of
                // tips, the amount card, the confirm area and the fee text becomes the spacer
                // height.
                int adjustH = (int) (contentViewH
                        - transChannelBarH
                        - com.sollenex.fund.commonlib.fundutils.FundViewUtils.getFundDimension(10) * 3
                        - bottomTipH
                        - headerCardH
                        - confirmH-feeTextHeight);
                // At 30dp or less the spacer keeps the height it already has, so a crowded screen
                // does not shrink it further.
                if (adjustH > ResourceUtil.dpToPx(30)) {
                    params.height = adjustH;
                }
                Logger.log("底部文字", String.format("contentViewH = %s bottomTipH = %s headerCardH = %s transChannelBarH=%s", contentViewH, bottomTipH, headerCardH, transChannelBarH));
                Logger.log("底部文字", params.height);
                marginView.requestLayout();
                bottomTipContainer.setVisibility(VISIBLE);
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }

    }

    /**
     * Hides the keyboard only while attached to a window, because getWindowToken is null before
     * that. The picker calls it so the keyboard does not cover the dialog.
     */
    private void hideKeyboard() {
        if (getWindowToken() != null) {
            //隐藏软键盘
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Recomputes transAmountValid and the fee explanation but does not touch the button, so
     * callers follow it with updateButtonState.
     */
    @Override
    public void refresh() {

        // Without a holding there is nothing to price, so the amount is marked invalid and the fee
        // line is hidden.
        if (selectedHolding == null) {
            transAmountValid = false;
            transExplainText.setVisibility(GONE);
            return;
        }

        // The fee calculator gets the transform info, the plan, the holding and this view as the
        // list provider. Its fee text, built from the card's current amount, goes to the bottom
        // sheet.
        if (calculator != null && calculator instanceof  ComboTransformFee) {
            ((ComboTransformFee) calculator).bind(transformInfo,planOrder, null, selectedHolding, this);
            bottomSheetController.setExplain(((ComboTransformFee) calculator).buildFeeText(totalAmountCard.currentAmount,null));
            transAmountValid = ((ComboTransformFee) calculator).isValid();

            Logger.log("组合转换", "isTransAmountValid = " + transAmountValid);
        }
        // An invalid amount makes the allocation panel refresh, and a valid one clears its adapter
        // state.
        if (!transAmountValid && orderPanel != null) {
            orderPanel.refresh();
        } else if (orderPanel != null) {
            orderPanel.clearAdapterState();
        }
    }

    /**
     * Entry point from the host. It routes through selectHolding so the UI and listeners are
     * rebuilt for the new holding.
     */
    @Override
    public void setSelectedHolding(TradeAccountHolding.Holding holding) {
        this.selectedHolding = holding;
        selectHolding(selectedHolding);
    }

    /**
     * The first call stores the info and builds the allocation panel. Later calls merge through
     * updateTradeInfo and notify the existing panel. Both then reload the card range and redo the
     * spacer height.
     */
    @Override
    public void setTradeInfo(Object info) {
        if (tradeInfo == null) {
            this.tradeInfo = (GroupTradeInfo) info;
            initOrderPanel();
        } else { // 更新 tradeInfo
            updateTradeInfo((GroupTradeInfo) info);
            orderPanel.notifyDataChanged();
        }
        updateTotalAmountCard();
        adjustContentHeight();
    }

    /**
     * The new info keeps the old trade map, so percentages the user already adjusted survive a
     * server update.
     */
    private void updateTradeInfo(GroupTradeInfo newInfo) {
        GroupTradeInfo oldInfo = (GroupTradeInfo) tradeInfo.clone();
        this.tradeInfo = newInfo;
        // 保留调整后的配比
        tradeInfo.setTradeMap(oldInfo.getTradeMap());
        // The log reads the first buy element, so the kept map must contain at least one buy
        // element.
        LogManager.instance.d("fix order bug: update tradeInfo, map(1).amount = "
                + tradeInfo.getTradeMap().getBuyElementList().get(0).getAmount());
    }

    @Override
    public TradeAccountHolding.Holding getCurrTransChannel() {
        return  selectedHolding;
    }

    /**
     * Loads the conversion ratio, the transfer bounds and the base holding for the chosen channel.
     * The hint is rebuilt here because maxTransfer may have changed.
     */
    @Override
    public void setTransChannelDetailInfo(Object info) {
        this.transformInfo = (GroupPlanTransformInfo) info;

        this.convertPercent=transformInfo.convertPercent;
        this.minTransfer=  transformInfo.min;
        this.maxTransfer=transformInfo.max;
        minHold=transformInfo.minHold;

        // The hint shows maxTransfer to two decimals, styled at 18dp like the hint in
        // selectHolding.
        this.maxHint="最多可转出"+ NumberFormatUtils.formatAmount(maxTransfer)+"份";

        SpannableString spannableString = new SpannableString(maxHint);

        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, maxHint.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        inputMoney.setHint(spannableString);


        refresh();
        updateButtonState();

    }

    /**
     * Needs tradeInfo, so it runs from the first setTradeInfo. planOrder is optional here, unlike
     * elsewhere.
     */
    public void initOrderPanel() {
        orderPanel = new GroupPlanChangeLayout(
                getContext(),
                tradeInfo.getTradeMap(),
                tradeInfo.getType());
        if (planOrder != null) {
            orderPanel.setCurrChannel(planOrder.channel);
        }
        orderPanel.setCallback(this);
        // Special groups show the panel inline, with a footer that restores the manager's ratio by
        // resetting the adapter.
        if (isSpecialGroup()) {
            orderPanel.addFooterItem("一键还原主理人配比", new GroupPlanChangeLayout.OnFooterClickListener() {

                @Override
                public void onFooterClick() {
                    orderPanel.resetAdapter();
                }
            });
            changeOrderContainer.addView(orderPanel);
        } else {
                // Other groups hide the inline container and hand the panel to the bottom sheet as
                // its content, where loadTradeInfo later shows it.
                changeOrderContainer.setVisibility(GONE);
                bottomSheetController.setContentView(orderPanel);
        }
    }

    /**
     * Returns null until initOrderPanel has run, so the fee calculator must cope with no list.
     */
    @Override
    @Nullable
    public List<GroupTradeInfo.TradeMapBean.TradeElement> getOrderList() {
        if (orderPanel != null) {
            return orderPanel.getCurrentArray();
        }
        return null;
    }

    /**
     * Called when sub-order amounts change. The card total is set from their sum, and validity is
     * recomputed against it.
     */
    @Override
    public void onAmountChanged(double amount) {
        totalAmountCard.setTotalAmountFromSubOrder(amount);
        inputAmount = amount;
        refresh();
        getCouponData();
    }

    private void getCouponData() {
    }

    /**
     * Stores the special-group protocol switch and re-evaluates the button straight away.
     */
    @Override
    public void onSwitchChanged(boolean checked) {
        protocolAgreed = checked;
        updateButtonState();
    }

    /**
     * The card's total is pushed into the panel before refresh, so the fee text sees the
     * redistributed amounts.
     */
    @Override
    public void onInputAmountChanged(double amount) {
        this.inputAmount = amount;
        if (orderPanel != null) {
            LogManager.instance.d("fix order bug: inputAmount = " + inputAmount);
            orderPanel.setTotalAmount(inputAmount);
        }
        refresh();

        getCouponData();
    }

    /**
     * Reorder callbacks only change the panel's presentation and then re-check the button. They do
     * not recompute transAmountValid.
     */
    @Override
    public void onOrderRefresh() {
        if (orderPanel != null) {
            orderPanel.refresh();
        }
        updateButtonState();
    }

    /**
     * Clearing the adapter state here mirrors what refresh does for a valid amount.
     */
    @Override
    public void onAutoDistribute() {
        if (orderPanel != null) {
            orderPanel.clearAdapterState();
        }
        updateButtonState();
    }

    @Override
    public void onOrderReset() {
        if (orderPanel != null) {
            orderPanel.refresh();
        }
        updateButtonState();
    }

    /**
     * Fetches fresh group trade info for the current total and, on success, opens the allocation
     * sheet. orderPanel must already exist because the response is handed straight to it.
     */
    @Override
    public void loadTradeInfo() {
        bottomSheetController.showLoadingDialog();
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The response replaces tradeInfo outright, without the map-keeping merge that
                // setTradeInfo uses.
                GroupPlanTransformView.this.tradeInfo = (GroupTradeInfo) o;
                bottomSheetController.dismissLoadingDialog();

                orderPanel.setTradeMap(tradeInfo.getTradeMap());

                refresh();
                bottomSheetController.setContentView(orderPanel);
                bottomSheetController.showSheet(IBottomSheetController.SHEET_TYPE.SHOW_ALLOCATION);
            }

            @Override
            public void onHttpError(VolleyError throwable) {
                super.onHttpError(throwable);
                bottomSheetController.dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String description) {
                super.onRspError(errorCode, description);
                bottomSheetController.dismissLoadingDialog();
            }
        };
        // The subscriber is registered with the page before the request starts, so the page can
        // manage it together with its other subscriptions.
        page.addSubscription(subscriber);

        FundHttpManager.getInstance().getFeedApi()
                .fetchGroupTradeInfo(planOrder.fd_code, planOrder.action, null,
                        inputAmount, "0",
                        planOrder.transactionAccountId, subscriber);
    }

    @Override
    public void onPickerRequested() {
        showVolumePicker();
    }

    /**
     * The amount is divided by convertPercent to two places before display, so the field always
     * shows volume. Clearing the flag first makes the watcher skip its echo to the card.
     */
    @Override
    public void setAmountText(double amount) {
        suppressTotalSync = false;
        BigDecimal formatValue = formatAmount(amount);
        inputMoney.setText(String.format("%.2f", formatValue));
    }

    @Override
    public void onAmountRequested(double amount) {
        Logger.log("transform");
        onInputAmountChanged(amount);
    }

    /**
     * Marks the agreement as accepted and hides its row, but the button is only re-checked on the
     * next updateButtonState call.
     */
    public void showProtocolDone() {
        checkProtocolContainer.setVisibility(GONE);
        checked = true;
    }

    /**
     * Inverse of convertAmount, rounded to 2 places. For example, 1000 with convertPercent 0.5
     * gives 2000.00.
     */
    private BigDecimal formatAmount(double amount) {
        return BigDecimal.valueOf(
                FeeCalculator.divide(amount, convertPercent, 2));
    }

    /**
     * Fills the input with maxTransfer from the transform info. The holding volume only decides
     * whether the button does anything.
     */
    private OnClickListener maxClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            double max = getTransformMax();
            if (max <= 0.0) {
                return;
            }

            // The flag is normally true here, so the watcher also pushes this value, converted to
            // money, into the total card.
            inputMoney.setText(String.format("%.2f", maxTransfer));
            updateButtonState();
        }
    };

    /**
     * Setting empty text runs the watcher. It hides the delete icon and parses the amount as 0.
     */
    private OnClickListener clearClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            inputMoney.setText("");
        }
    };

    /**
     * Keeps the delete icon, the fee state and the total card in step with what the user types.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // s is the text before the edit, so the button is disabled when the field was empty before
        // this change.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (com.sollenex.fund.djbasiclib.utils.NumberFormatUtils.isEmptyString(s.toString())) {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                deleteIcon.setVisibility(GONE);
            } else {
                deleteIcon.setVisibility(VISIBLE);
            }
            // Unparseable text, including an empty field, is treated as 0 rather than stopping the
            // update.
            double amount = 0.0d;
            try {
                amount = Double.parseDouble(s.toString());
            } catch (Exception e) {
                Logger.d(e.toString());
            }
            refresh();
            calculator.setUnitText(unitText, amount);
            // 由 setAmountText 写入时跳过一次总金额同步
            if (!suppressTotalSync) {
                suppressTotalSync = true;
                return;
            }

            // The volume is converted to money before it reaches the card. For example, 2000 at
            // convertPercent 0.5 sends 1000.
            totalAmountCard.setTotalAmountFromTransAmount(convertAmount(amount));
        }
    };
}
