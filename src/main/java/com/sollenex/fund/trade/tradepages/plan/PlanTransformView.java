/*
 * A FrameLayout panel that converts a share volume from a chosen source holding into the fund
 * named by the order, then hands a filled NormalPlanTransformOrder to the sheet controller. The
 * constructor inflates the layout, binds the views, and builds an amount handler that is wired to
 * the input field, the content text and the confirm button. The host supplies trade info through
 * setTransChannelDetailInfo, which sets the min and max and prepares the shared transformOrder. It
 * selects a source through setSelectedHolding, which fills the labels and attaches the listeners.
 * Each edit runs amountWatcher, which updates the unit text, calls refresh and clamps the value to
 * the handler's maximum. Confirm reads the input into transformOrder, so setTransChannelDetailInfo
 * must have run before the user confirms.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.NonNull;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.NormalPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.trade.plan.ComboTransformFee;
import com.sollenex.fund.trade.plan.OrderHelper;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import me.grantland.widget.AutofitTextView;

/**
 * Implements PlanHoldingView so a host can push holdings and trade info into it and read back the
 * current source holding and the confirm button.
 */
public class PlanTransformView extends FrameLayout implements  PlanHoldingView {
    /**
     * Target of the transform; its fd_code, fd_name, code_type and transactionAccountId are copied
     * into the labels and into transformOrder.
     */
    Order order;
    PlanTradeInfoRsp tradeInfo;
    private com.sollenex.fund.trade.plan.PlanOrderHandler amountHandler;
    WindowController windowController;

    /**
     * initViews must run before initAmountHandler, because the handler receives inputMoney,
     * contentText and btnTrans, which stay null until bindViewIds assigns them.
     */
    public PlanTransformView(@NonNull Context context, Order order, IBottomSheetController sheetController, WindowController controller) {
        super(context);
        this.order = order;
        this.sheetController = sheetController;
        this.windowController =controller;
        initViews();
        initAmountHandler();
    }

    /**
     * The two string arguments are passed through as they stand; the last argument is null.
     */
    private void initAmountHandler() {
        amountHandler = OrderHelper.create("plan",
                "036",
                inputMoney,
                contentText,
                btnTrans,
                null);
    }


    /**
     * The button label is set in code after inflation, so it replaces whatever text the layout
     * gives it.
     */
    private void initViews() {
        ViewInflater.inflate(R.layout.layout_plan_transform, this);
        bindViewIds(this);
        btnTrans.setText("确定");
    }

    /**
     * Holds a single AmountInputFilter, applied to inputMoney each time selectHolding runs.
     */
    private InputFilter[] inputFilters = new InputFilter[]{
            new AmountInputFilter()
    };

    @Override
    public void setSelectedHolding(TradeAccountHolding.Holding selectedHolding) {
        this.holding = selectedHolding;
        selectHolding(holding);
    }

    private TradeAccountHolding.Holding holding;
    /**
     * minAmount and maxAmount come from tradeInfo.min and tradeInfo.max; both stay 0 until
     * setTransChannelDetailInfo runs, so the hint and the fill-all value read 0 before then.
     */
    private double minAmount;
    private double maxAmount;
    private double minHoldValue;
    IBottomSheetController sheetController;
    /**
     * Created lazily by the first setTransChannelDetailInfo call and reused after that;
     * confirmListener writes into it.
     */
    private NormalPlanTransformOrder transformOrder;

    /**
     * A null holding disables input and the channel row. Otherwise the row opens the channel sheet
     * and the code label shows the available volume, e.g. volume 12.5 gives "可转出12.50份".
     */
    @Override
    public void selectHolding(TradeAccountHolding.Holding selectedHolding) {
        this.holding = selectedHolding;
        String targetFundName = order.fd_name;
        String targetCode = order.fd_code;

        String fundName = ResourceUtil.getString(R.string.no_transform_type_msg);
        String fundCode = "";
        if (holding == null) {
            inputMoney.setEnabled(false);
            llOut.setClickable(false);
            rightIcon.setVisibility(GONE);
        } else {
            fundName = holding.fdName;
            fundCode = String.format("可转出%.2f份", holding.volume);
            this.holdingVolume = holding.volume;
            llOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sheetController != null) {
                        sheetController.showSheet(IBottomSheetController.SHEET_TYPE.SELCT_TRANSFORM_CHANNEL);
                    }
                }
            });
            rightIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_common_arrow));
            rightIcon.setVisibility(VISIBLE);
        }
        saleFundName.setText(fundName);
        saleCode.setText(fundCode);
        buyFundName.setText(targetFundName);
        buyCode.setText(targetCode);
        String hintMsg = null;
        // holdingVolume starts at 0 and is only written for a non-null holding, so after a null
        // selection it keeps the previous holding's volume.
        if(holdingVolume<=0){
            allAmount.setClickable(false);
            allAmount.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            hintMsg = ResourceUtil.getString(R.string.no_trans_holding_msg);
            btnTrans.setEnabled(false);
        }else{
            allAmount.setClickable(true);
            allAmount.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            // The hint shows maxAmount from trade info, not the holding volume.
            hintMsg = "最多可转出"+ FundStringUtil.formatNumber(maxAmount) +"份";
            btnTrans.setEnabled(true);
        }
        if (!FundStringUtil.isEmpty(hintMsg)) {
            SpannableString spannableString = new SpannableString(hintMsg);
            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, hintMsg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            inputMoney.setHint(spannableString);
        }

        inputMoney.setFilters(inputFilters);
        inputMoney.addTextChangedListener(amountWatcher);
        btnTrans.setOnClickListener(confirmListener);
        allAmount.setOnClickListener(fillMaxListener);

        deleteIcon.setOnClickListener(clearListener);
        // fundCode is empty only when holding is null, so this greys the source name for the
        // placeholder message.
        if (FundStringUtil.isEmpty(fundCode) || FundStringUtil.isEmpty(fundName)) {
            saleFundName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
        refresh();
    }

    private double holdingVolume;


    /**
     * Has a side effect: it enables or disables the confirm button as well as returning the
     * holding volume, or 0 when there is no holding or no positive volume.
     */
    private double getTransformMax() {
        if (holding==null || holding.volume <= 0) {
            btnTrans.setEnabled(false);
            return 0;
        }
        btnTrans.setEnabled(true);
        return holding.volume;
    }

    String[] units = {"万", "十万", "百万", "千万", "亿"};
    /**
     * Only the holding volume gates this, but the text filled in is maxAmount with two decimals;
     * e.g. 1000 gives "1000.00". setText then fires amountWatcher.
     */
    private View.OnClickListener fillMaxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getTransformMax()<=0){return;}
            inputMoney.setText(String.format("%.2f", maxAmount));
        }
    };

    /**
     * With no holding it hides the content text and stops. Otherwise it rebinds trade info, order
     * and holding into the handler, which is cast to ComboTransformFee.
     */
    @Override
    public void refresh() {
        if (holding == null) {
            btnTrans.setEnabled(false);
            contentText.setVisibility(GONE);
            return;
        }
        if (amountHandler != null) {
            ((ComboTransformFee) amountHandler).bind(tradeInfo, order, null, holding,null);
        }
    }

    /**
     * The cast throws ClassCastException if o is not a PlanTradeInfoRsp.
     */
    @Override
    public void setTradeInfo(Object o) {
        this.tradeInfo = (PlanTradeInfoRsp) o;
        refresh();
    }

    @Override
    public TradeAccountHolding.Holding getCurrTransChannel() {
        return holding;
    }

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            inputMoney.setText("");
        }
    };

    /**
     * An empty or non-numeric input makes Double.valueOf throw. The exception is caught and logged
     * and nothing is submitted; a null transformOrder ends the same way. The parsed count is also
     * copied into transVolume.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                transformOrder.count = Double.valueOf(inputMoney.getText().toString());
                transformOrder.originCode = holding.fdCode;
                transformOrder.originName = holding.fdName;
                transformOrder.fd_code = order.fd_code;
                transformOrder.transVolume = transformOrder.count;
                transformOrder.transactionAccountId = order.transactionAccountId;
                transformOrder.hasCheck = true;
                sheetController.submitOrder(transformOrder);
            } catch (Exception e) {
                Logger.d(e);
            }


        }
    };

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // s here is the text before the edit, so the button is disabled when an edit starts
            // from an empty field.
            if (FundStringUtil.isEmpty(s.toString())) {
                btnTrans.setEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) { //set delete icon visibility
                deleteIcon.setVisibility(GONE);
            } else {
                deleteIcon.setVisibility(VISIBLE);
            }
            try {
                // A non-numeric value, such as an empty field after clearing, throws here; it is
                // logged and the unit text is left as it was.
                double count = Double.valueOf(s.toString());
                amountHandler.setUnitText(tvUnit, count);
            } catch (Exception e) {
                Logger.d(e);
            }
            // Runs on every edit, even when parsing failed, so the handler sees each change.
            refresh();
            try {
                // If the value is above the handler's maximum, e.g. 5000 against 3000, the text is
                // replaced with the maximum and the cursor moves to the end. That setText runs
                // this watcher again, and the second pass is not above the maximum, so it stops.
                if (Double.valueOf(s.toString())>amountHandler.getMaxValue()) {
                    inputMoney.setText(String.valueOf(amountHandler.getMaxValue()));
                    inputMoney.setSelection(inputMoney.getText().length());
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    };

    /**
     * Objects of any other type are ignored. Source type "mf" and the target fields are filled
     * from order, and the hint is rebuilt from the new maxAmount.
     */
    @Override
    public void setTransChannelDetailInfo(Object holdingChannelDetail) {
        if(holdingChannelDetail instanceof PlanTradeInfoRsp) {
            tradeInfo = (PlanTradeInfoRsp) holdingChannelDetail;
            if(transformOrder==null){
                transformOrder = new NormalPlanTransformOrder();
            }
            transformOrder.orderRisk = tradeInfo.riskLevel;
            transformOrder.fd_name = tradeInfo.planName;
            transformOrder.originType = "mf";
            transformOrder.targetCode = order.fd_code;
            transformOrder.targetName = order.fd_name;
            transformOrder.targetType = order.code_type;
            transformOrder.transactionAccountId = order.transactionAccountId;

            minAmount = tradeInfo.min;
            maxAmount = tradeInfo.max;

            String hintMsg = "最多可转出"+ FundStringUtil.formatNumber(maxAmount) +"份";
            SpannableString spannableString = new SpannableString(hintMsg);
            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, hintMsg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            inputMoney.setHint(spannableString);

            minHoldValue = tradeInfo.minHold;


            // A negative risk level from trade info is replaced with 1 before the order can be
            // submitted.
            if(transformOrder.orderRisk<0){
                transformOrder.orderRisk = 1;
            }
            refresh();
        }
    }

    /**
     * All of these are assigned by bindViewIds during construction and are null before that.
     */
    protected TextView saleType;
    protected AutofitTextView buyFundName;
    protected DINTextView buyCode;
    protected AutofitTextView saleFundName;
    protected DINTextView saleCode;
    protected ImageView rightIcon;
    protected LinearLayout llOut;
    protected TextView buyType;
    protected LinearLayout transformChannelCard;
    protected TextView itemTitle;
    protected EditText inputMoney;
    protected ImageView deleteIcon;
    protected TextView allAmount;
    protected LinearLayout inputContainer;
    protected DINTextView contentText;
    protected Button btnTrans;
    protected TextView tvUnit;

    @Override
    public Button getBtnTrans() {
        return btnTrans;
    }

    /**
     * The confirm button is looked up under R.id.sale, not under a name matching btnTrans.
     */
    private void bindViewIds(View rootView) {
        saleType = (TextView) rootView.findViewById(R.id.sale_type);
        saleFundName = (AutofitTextView) rootView.findViewById(R.id.sale_fund_name);
        saleCode = (DINTextView) rootView.findViewById(R.id.sale_code);
        rightIcon = (ImageView) rootView.findViewById(R.id.right_icon);
        llOut = (LinearLayout) rootView.findViewById(R.id.ll_out);
        buyType = (TextView) rootView.findViewById(R.id.buy_type);
        buyFundName = (AutofitTextView) rootView.findViewById(R.id.buy_fund_name);
        buyCode = (DINTextView) rootView.findViewById(R.id.buy_code);
        transformChannelCard = (LinearLayout) rootView.findViewById(R.id.transform_channel_card);
        itemTitle = (TextView) rootView.findViewById(R.id.item_title);
        inputMoney = (EditText) rootView.findViewById(R.id.input_money);
        deleteIcon = (ImageView) rootView.findViewById(R.id.delete);
        allAmount = (TextView) rootView.findViewById(R.id.all_amount);
        inputContainer = (LinearLayout) rootView.findViewById(R.id.input_container);
        contentText = (DINTextView) rootView.findViewById(R.id.content_text);
        btnTrans = (Button) rootView.findViewById(R.id.sale);
        tvUnit = (TextView) rootView.findViewById(R.id.tv_unit);
    }

}
