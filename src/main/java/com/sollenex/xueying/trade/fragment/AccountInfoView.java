/*
 * Inflates the order form's account panel, which shows the order total, the amounts that can be
 * bought and sold, a margin or sell-out hint, and two order-condition radio groups: regular
 * trading hours only, and DAY or GTC time in force. bindOrder refills the panel from an order
 * condition, holding info and quote whenever the order changes, and clear() resets it.
 * updateConditionVisibility and disableConditions hide condition rows, and the getters read the
 * selections back, giving false or null when a group is hidden. The RTH choice is written to
 * account storage on every change and read back on construction, while time in force always starts
 * at DAY.
 */
package com.sollenex.xueying.trade.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.OrderPageSetting;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.TradeRadioGroup;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class AccountInfoView extends LinearLayout {
    private final Context context;
    public TextView totalPriceTitle, totalPrice, leverage;
    /**
     * Set only by disableConditions and never cleared here; once true, bindOrder no longer treats
     * the order as a buy just because selling is unsupported, so only a holding named "BUY"
     * selects the buy direction.
     */
    private boolean orderDisabled = false;
    private OrderCondition orderCondition;
    // 可买、可卖
    private TextView enableBuyLabel, enableBuyBalance, enableSellBalance;
    // 可提现、 可买
    private View cashBuyContainer, conditionsContainer;
    private View buyingPowerRow;
    //订单条件
    private TradeRadioGroup forceRthGroup, gtcGroup;

    public AccountInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without attaching so every child can be looked up and wired on the detached
        // tree; it is added to this layout only after setup is done.
        View view = LayoutInflater.from(context).inflate(R.layout.xy_trade_account_info_layout, this, false);
        buyingPowerRow = view.findViewById(R.id.order_up_buying_power);
        cashBuyContainer = view.findViewById(R.id.cash_buy_container);
        buyingPowerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DefaultUrlOpener.INSTANCE.open(context, HostUrls.buildBrokerageUrl("/ib/buyingPower"));
                EventFacade.reportPosition(26000, 10);
            }
        });
        enableBuyLabel = (TextView) view.findViewById(R.id.order_account_enable_buy_balance_label);
        enableBuyBalance = (TextView) view.findViewById(R.id.order_account_enable_buy_balance);
        enableSellBalance = (TextView) view.findViewById(R.id.order_account_enable_sell_balance);
        totalPriceTitle = (TextView) view.findViewById(R.id.order_total_price_title);
        totalPrice = (TextView) view.findViewById(R.id.order_total_price);
        leverage = (TextView) view.findViewById(R.id.order_leverage);
        conditionsContainer = view.findViewById(R.id.order_conditions_container);
        //是否仅正规交易时间
        forceRthGroup = (TradeRadioGroup) view.findViewById(R.id.order_condition_force_only_rth);
        forceRthGroup.setTitle(context.getString(R.string.order_outside_rth));
        // The stored flag defaults to true, so on first use "No" (orders only in regular hours) is
        // checked; "Yes" means trading outside regular hours, so it is checked when the flag is
        // false.
        boolean rthBoolean = XYTradeStorageHelp.getAccountStorage().getBoolean("key_force_only_rth", true);
        forceRthGroup.addRadioButton(
                context.getString(R.string.order_yes),
                "no_force_only_rth",
                !rthBoolean);
        forceRthGroup.addRadioButton(
                context.getString(R.string.order_no),
                "force_only_rth",
                rthBoolean);

        //设置是否仅正规交易时间
        forceRthGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
            @Override
            public void onSelected(String tag) {
                // Only the "force_only_rth" tag stores true; the "no_force_only_rth" tag stores
                // false.
                boolean rthBoolean = TextUtils.equals(tag, "force_only_rth");
                XYTradeStorageHelp.getAccountStorage().putBoolean("key_force_only_rth", rthBoolean);
            }
        });

        //订单周期
        gtcGroup = (TradeRadioGroup) view.findViewById(R.id.order_condition_place_gtc);
        gtcGroup.setTitle(context.getString(R.string.order_time_in_force));
        // DAY is checked on every construction because the time-in-force choice is not persisted.
        gtcGroup.addRadioButton(context.getString(R.string.order_day), "DAY", true);
        gtcGroup.addRadioButton(context.getString(R.string.order_gtc), "GTC", false);
        gtcGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
            @Override
            public void onSelected(String tag) {
                // Only reports the choice; the selected tag itself is read later by
                // getOrderConditionsPlaceGtc.
                if (TextUtils.equals(tag, "DAY")) {
                    EventFacade.reportPosition(26000, 30);
                } else {
                    EventFacade.reportPosition(26000, 31);
                }
            }
        });

        addView(view);

        // Starts in the same empty state that bindOrder shows for a null order condition, with the
        // margin tip preloaded but hidden.
        totalPrice.setText("--");
        leverage.setVisibility(GONE);
        leverage.setText(String.format(" (%s)", context.getString(R.string.order_margin_tip)));
    }

    public void clear() {
        bindOrder(null, null, new StockQuote(), 0);
    }

    public void bindOrder(OrderCondition orderCondition, HoldingInfo holdingInfo, StockQuote quote, double value) {
        // clear() passes null and so resets the total, hint and amounts and returns here. Past
        // this point holdingInfo and quote are used unchecked and must be non-null.
        if (orderCondition == null) {
            totalPrice.setText("--");
            leverage.setVisibility(GONE);
            enableBuyBalance.setText("--");
            enableSellBalance.setText("--");
            return;
        }
        this.orderCondition = orderCondition;
        // 非模拟下,如果是期货联动隐藏
        if (AccountManager.getInstance().isPaperTrade() || StockUtils.isFutures(holdingInfo.getSortOrder())) {
            buyingPowerRow.setVisibility(GONE);
        } else {
            buyingPowerRow.setVisibility(VISIBLE);
        }
        //总价
        if (value != 0d) {
            // Going through String.valueOf keeps the short decimal form of the double, and
            // toPlainString removes exponent notation, so 1.0E7 becomes "10000000" and 1234.5
            // stays "1234.5" before formatting.
            StringBuffer sb = new StringBuffer(new BigDecimal(String.valueOf(value))
                    .toPlainString());
            totalPrice.setText(NumberFormatUtils.formatPreciseString(sb.toString()));
        } else {
            totalPrice.setText("--");
        }
        // 其他不显示
        updateCashBuyContainer(holdingInfo);

        // The buy branch runs when selling is unsupported and conditions are not disabled, or when
        // the holding is named "BUY"; with selling supported and any other name, the sell branch
        // runs.
        boolean showAsBuyDirection = !TradeNavigator.isSellSupported() && !orderDisabled;
        showAsBuyDirection = showAsBuyDirection || "BUY".equals(holdingInfo.getName());
        // 购买与出售时的区分
        if (showAsBuyDirection) {
            // 可杠杆购买的标的
            boolean canLeverage = StockUtils.supportsMargin(quote.type);
            if (canLeverage) {
                // The margin hint shows only when the order total exceeds settled cash: settled
                // 1000 with a total of 1500 gives -500, so the hint becomes visible.
                double leverageAmount = Double.valueOf(orderCondition.getSettledCash()) - value;
                leverage.setText(String.format(" (%s)", context.getString(R.string.order_margin_tip)));
                leverage.setVisibility(leverageAmount >= 0 ? GONE : VISIBLE);
            } else {
                leverage.setVisibility(GONE);
            }

        } else {
            // The sell-out tip shows when getHoldingQuantity() is below
            // holdingInfo.getAverageCost(); for example, 100 and 120 give -20, so the hint becomes
            // visible.
            double leverageAmount = orderCondition.getHoldingQuantity() - holdingInfo.getAverageCost();
            leverage.setText(String.format(" (%s)", context.getString(R.string.xy_trade_sell_out_tip)));
            leverage.setVisibility(leverageAmount >= 0 ? GONE : VISIBLE);
        }

        //期货联动特殊处理
        if (StockUtils.isFutures(holdingInfo.getSortOrder())) {
            //隐藏委托数量选项
            View orderCountView = findViewById(R.id.order_count_container);
            orderCountView.setVisibility(GONE);
            // For futures, the panel hides the order count, relabels the total and shows the
            // available fund with its currency instead of a maximum buy quantity.
            totalPriceTitle.setText(R.string.order_future_total_price);
            enableBuyLabel.setText(R.string.order_total_balance);
            String availableFund = NumberFormatUtils.formatDouble(orderCondition.getAvailableFund());
            enableBuyBalance.setText(String.format(Locale.CHINA, "%s %s", availableFund, orderCondition.getCurrency()));
        } else {
            View orderCountView = findViewById(R.id.order_count_container);
            orderCountView.setVisibility(VISIBLE);
            totalPriceTitle.setText(R.string.order_total_price);
            enableBuyLabel.setText(R.string.order_max_buy);
            // The "#,###" pattern groups thousands, so 1234567 becomes "1,234,567", and it prints
            // no fraction digits.
            DecimalFormat df = new DecimalFormat("#,###");
            String availableQuantityByCash = df.format(orderCondition.getAvailableQuantityByCash());
            enableBuyBalance.setText(String.format(Locale.CHINA, "%s %s", availableQuantityByCash, TradeViewUtil.INSTANCE.getQuantityUnit(quote.type)));
        }
        // The sellable amount is filled in both branches from the holding quantity, with the unit
        // taken from the quote type.
        DecimalFormat df = new DecimalFormat("#,###");
        String holdingQuantity = df.format(orderCondition.getHoldingQuantity());
        enableSellBalance.setText(String.format(Locale.CHINA, "%s %s",
                holdingQuantity,
                TradeViewUtil.INSTANCE.getQuantityUnit(quote.type)));
    }

    public void updateCashBuyContainer(HoldingInfo holdingInfo) {
        // This is the same test as the buy direction in bindOrder, but without orderDisabled, so a
        // later call can show the container again after disableConditions hid it.
        if ("BUY".equals(holdingInfo.getName()) || !TradeNavigator.isSellSupported()) {
            cashBuyContainer.setVisibility(VISIBLE);
        } else {
            cashBuyContainer.setVisibility(GONE);
        }
    }

    public void updateConditionVisibility(OrderPageSetting orderPageSetting) {
        // Both groups are first reset to visible, so a null setting leaves both shown and leaves
        // the container's visibility unchanged.
        forceRthGroup.setVisibility(View.VISIBLE);
        gtcGroup.setVisibility(View.VISIBLE);
        if (orderPageSetting != null) {
            // The container is hidden only when neither flag equals 1; with canPlaceGtc 1 and
            // canExtTrade 0, the container and GTC group show and the RTH group hides.
            if (orderPageSetting.getCanPlaceGtc() != 1 && orderPageSetting.getCanExtTrade() != 1) {
                conditionsContainer.setVisibility(GONE);
            } else {
                conditionsContainer.setVisibility(VISIBLE);
            }
            forceRthGroup.setVisibility(orderPageSetting.getCanExtTrade() == 1 ? VISIBLE : GONE);
            gtcGroup.setVisibility(orderPageSetting.getCanPlaceGtc() == 1 ? VISIBLE : GONE);
        }
    }

    public boolean getOrderConditionsForceOnlyRTH() {
        // This reads the tag of the checked button, then returns true only when the group is
        // visible and that tag is "force_only_rth".
        int forceOnlyRTHBtnId = forceRthGroup.getGroup().getCheckedRadioButtonId();
        String tag = (String) forceRthGroup.findViewById(forceOnlyRTHBtnId).getTag();
        boolean forceOnlyRTH = forceRthGroup.getVisibility() == VISIBLE && TextUtils.equals(tag, "force_only_rth");
        return forceOnlyRTH;
    }

    public String getOrderConditionsPlaceGtc() {
        // A hidden group yields null; otherwise the checked tag, "DAY" or "GTC", is returned.
        if (gtcGroup.getVisibility() != VISIBLE) {
            return null;
        } else {
            int gtcBtnId = gtcGroup.getGroup().getCheckedRadioButtonId();
            return (String) gtcGroup.findViewById(gtcBtnId).getTag();
        }
    }

    public void disableConditions() {
        orderDisabled = true;
        conditionsContainer.setVisibility(GONE);
        // 非登录之前隐藏 可提现可买
        if ((AccountManager.getInstance().getSession() == null)) {
            cashBuyContainer.setVisibility(GONE);
        }
    }

    public TradeRadioGroup getRTHGroup() {
        return forceRthGroup;
    }

    public TradeRadioGroup getGTCGroup() {
        return gtcGroup;
    }
}
