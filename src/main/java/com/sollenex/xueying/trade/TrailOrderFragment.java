/*
 * Builds the trailing-stop order entry screen. It offers a choice between a market trail and a
 * limit trail, a price-direction choice that sets the buy or sell side, and a trail input that
 * switches between an absolute amount and a percent. It also has a limit-offset input and a
 * quantity input. Edits reach the screen through OrderInputLayout listeners, which refresh the
 * order button and a pop-up tip showing the initial trigger price derived from the current quote.
 * getOrder copies the views' values into the shared orderData before delegating to the base class,
 * and validation, the tip and the confirmation row all read through it. The trailType field
 * switches amount and percent handling throughout, and setTrailType clears the trail input
 * whenever it is called.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.gear.util.NumberParser;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.callback.TradeCallbacks;
import com.sollenex.xueying.trade.fragment.AccountInfoView;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.order.OrderPresenter;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.OrderInputLayout;
import com.sollenex.xueying.trade.view.TradeRadioGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TrailOrderFragment extends BaseOrderFragment {

    /**
     * Writes "TRAIL" under "extra_order_type" into the caller's own Bundle before attaching it, so
     * the caller's bundle gains that key as well; a null bundle throws here.
     */
    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new TrailOrderFragment();
        args.putString("extra_order_type", "TRAIL");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreate from the current trade theme and returned by getContext, so inflation
     * and theme drawables resolved through getContext use this theme; it is null until onCreate
     * runs.
     */
    private ContextThemeWrapper themedContext;
    private View rootView;

    protected TradeRadioGroup orderTypeGroup;
    protected TradeRadioGroup orderActionGroup;
    protected TradeRadioGroup priceDirectionGroup;
    protected TextView priceDirectionTitle;
    /**
     * The price input holds the limit offset rather than a price; getOrder stores its value in
     * holdingQuantity, and only TRAIL_LIMIT orders read it.
     */
    public OrderInputLayout priceInput;
    public OrderInputLayout amountInput;
    private View priceContainer;
    protected OrderInputLayout trailAmountInput;
    protected XmlCustomTextView orderButton;

    protected View amountTypeChooser;
    protected View priceTypeChooser;

    private View faqButton;

    private View popTip;
    private TextView popTipText;
    protected ImageView trailAmountButton;

    /**
     * Holds "trail_type_amount" or "trail_type_percent". It decides whether the trail input is
     * stored in profitRate or dayProfit, which step limits and hints apply, and how the tip and
     * the confirmation row format the value.
     */
    protected String trailType = "trail_type_amount";
    protected OrderSelectPopup trailTypeMenu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because inflation there clones the inflater into this
        // wrapper and getContext returns it.
        themedContext = new ContextThemeWrapper(getActivity(), ThemeManager.getInstance().getCurrentThemeRes());
    }

    @Override
    public Presenter createPresenter() {
        // Each call builds a new OrderPresenter through createOrderView().
        return createOrderView();
    }

    @Override
    protected String getCompletedEventName() {
        return "advanced_order_completed";
    }

    /**
     * Returns the themed wrapper instead of the host activity, so every getContext caller in this
     * class resolves attributes against the trade theme.
     */
    @Nullable
    @Override
    public Context getContext() {
        return themedContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater into the themed context makes theme attributes in the layout
        // resolve against the trade theme, not the activity theme.
        inflater = inflater.cloneInContext(themedContext);
        rootView = inflater.inflate(R.layout.xy_trade_trail_container, container, false);

        accountInfoView = (AccountInfoView) rootView.findViewById(R.id.order_account_info);

        historyButton = rootView.findViewById(R.id.order_history_button);

        orderActionGroup = (TradeRadioGroup) rootView.findViewById(R.id.order_action_choose);
        priceDirectionGroup = (TradeRadioGroup) rootView.findViewById(R.id.price_direction_choose);
        priceDirectionTitle = (TextView) rootView.findViewById(R.id.price_direction_title);

        // In single-direction mode the side is not chosen on this screen; only a text title shows
        // it, and getOrder keeps whatever name orderData already has.
        if (TradeNavigator.isSingleDirectionMode()) {
            priceDirectionGroup.setVisibility(View.GONE);
            priceDirectionTitle.setVisibility(View.VISIBLE);
            orderActionGroup.setVisibility(View.GONE);
        } else {
            priceDirectionGroup.setVisibility(View.VISIBLE);
            priceDirectionTitle.setVisibility(View.GONE);
            orderActionGroup.setVisibility(View.VISIBLE);

            orderActionGroup.setTitle(getString(R.string.order_direction));
            // SELL starts checked so it matches the direction group below, where the checked
            // "down" button also carries the SELL tag.
            orderActionGroup.addRadioButton(getString(R.string.order_buy), "BUY", false);
            orderActionGroup.addRadioButton(getString(R.string.order_sell), "SELL", true);

            // the action follows the price direction and cannot be picked directly
            orderActionGroup.getGroup().findViewWithTag("BUY").setClickable(false);
            orderActionGroup.getGroup().findViewWithTag("SELL").setClickable(false);

            for (int i = 0; i < orderActionGroup.getGroup().getChildCount(); i++) {
                orderActionGroup.getGroup().getChildAt(i).setEnabled(false);
            }

            priceDirectionGroup.setTitle(getString(R.string.order_if_share_price));
            // The direction buttons carry side tags: "down" is tagged SELL and "up" is tagged BUY.
            // The chosen direction's tag is therefore used as the order side, so a falling-price
            // trail sells and a rising-price trail buys.
            priceDirectionGroup.addRadioButton(getString(R.string.order_down), "SELL", true);
            priceDirectionGroup.addRadioButton(getString(R.string.order_up), "BUY", false);

            // Mirrors the chosen direction onto the disabled action group by matching tag, which
            // is where getOrder later reads the side. It then lets switchOrderSide refresh the
            // title, hint and tip.
            priceDirectionGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
                @Override
                public void onSelected(String tag) {
                    if (!TradeNavigator.isSingleDirectionMode()) {
                        orderActionGroup.getGroup().check(orderActionGroup.getGroup().findViewWithTag(tag).getId());
                    }
                    switchOrderSide(tag);
                }
            });
        }

        trailAmountInput = (OrderInputLayout) rootView.findViewById(R.id.order_trail_amount_input_container);
        popTip = rootView.findViewById(R.id.order_pop_tip);
        popTipText = (TextView) rootView.findViewById(R.id.order_pop_tip_text);
        trailAmountButton = (ImageView) rootView.findViewById(R.id.order_trail_amount_button);
        // The icon must match the default amount mode; setTrailType swaps it when the mode
        // changes.
        trailAmountButton.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_trade_trail_amount_selector, getContext()));

        // Built once per view creation; the menu's default selection is the amount item, which
        // matches the initial trailType.
        trailTypeMenu = createTrailTypeMenu();
        trailAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trailTypeMenu != null) {
                    trailTypeMenu.showAtAnchor(v);
                }
                EventFacade.reportPosition(26000, 14);
            }
        });

        orderTypeGroup = (TradeRadioGroup) rootView.findViewById(R.id.order_type_choose);
        orderTypeGroup.setTitle(getString(R.string.order_quote));
        // The plain "TRAIL" button starts checked; its tag, not its label, is what getOrder and
        // validation compare against.
        orderTypeGroup.addRadioButton(getString(R.string.order_mkt_short), "TRAIL", true);
        orderTypeGroup.addRadioButton(getString(R.string.order_lmt_short), "TRAIL_LIMIT", false);

        // On an order type change this cancels through the presenter, stores the tag in orderData,
        // and resets to amount mode, which also clears the trail input. It hides the offset
        // container for plain TRAIL, since that type carries no offset. priceContainer is assigned
        // below, so this listener relies on firing only after onCreateView has finished.
        orderTypeGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
            @Override
            public void onSelected(String tag) {
                ((OrderContract.OrderView) presenter).onCancel();
                orderData.setCurrency(tag);

                setTrailType("trail_type_amount");

                priceContainer.setVisibility(TextUtils.equals(tag, "TRAIL") ? View.GONE : View.VISIBLE);
                updateButtonsEnabled();
                setOrderEditable(false);
                setHistoryVisible(false);
            }
        });
        priceInput = (OrderInputLayout) rootView.findViewById(R.id.order_price_input_container);
        priceContainer = rootView.findViewById(R.id.order_price_container);
        priceTypeChooser = rootView.findViewById(R.id.order_price_choose_type);

        amountInput = (OrderInputLayout) rootView.findViewById(R.id.order_amount_input_container);
        amountTypeChooser = rootView.findViewById(R.id.order_amount_choose_type);

        orderButton = (XmlCustomTextView) rootView.findViewById(R.id.order_button);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });

        trailAmountInput.setOrderInputLabel(getString(R.string.order_trail_amount_short));
        priceInput.setOrderInputLabel(getString(R.string.order_offset_full));
        amountInput.setOrderInputLabel(getString(R.string.order_amount));

        // Each input gets its own listener, because the trail input also drives the pop-up tip and
        // accepts different number patterns depending on mode.
        priceInput.setInputLayoutListener(priceInputListener);
        amountInput.setInputLayoutListener(amountInputListener);
        trailAmountInput.setInputLayoutListener(trailAmountListener);

        priceInput.setEventParams(26000,26);
        amountInput.setEventParams(26000,27);

        // Applies the side already held in orderData to all three inputs before any user choice.
        setOrderSide(orderData.getName());

        faqButton = rootView.findViewById(R.id.order_type_faq);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the help page anchor from the checked order type's tag: plain TRAIL opens
                // the TRAIL section, and anything else opens the TRAILLIMIT section.
                int id=orderTypeGroup.getGroup().getCheckedRadioButtonId();
                View selectedButton=orderTypeGroup.findViewById(id);
                if(TextUtils.equals("TRAIL", (String) selectedButton.getTag())) {
                    DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=order#TRAIL"));
                } else {
                    DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=order#TRAILLIMIT"));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the views exist; both calls go through getOrder, which reads the checked order
        // type button.
        updatePriceDirectionTitle();
        updateHint(getOrder().getName());
    }

    /**
     * Left empty, so prices pushed from elsewhere never overwrite the price input, which here
     * holds the limit offset.
     */
    @Override
    public void setPriceValue(String price, boolean byLimitQuotePrice) {
    }

    @Override
    public void switchOrderSide(String side) {
        // The base class records the new side first, so getOrder inside the following refreshes
        // already sees it.
        super.switchOrderSide(side);
        updatePriceDirectionTitle();
        updateHint(getOrder().getName());
        updatePopTip();
    }

    /**
     * Gives the same side to all three inputs; it is first called from onCreateView with the side
     * already held in orderData.
     */
    @Override
    protected void setOrderSide(String side) {
        amountInput.setOrderSide(side);
        priceInput.setOrderSide(side);
        trailAmountInput.setOrderSide(side);
    }

    /**
     * Builds a single-select menu with the percent item listed first and the amount item
     * preselected. A picked item's key goes straight to setTrailType.
     */
    private OrderSelectPopup createTrailTypeMenu() {
        ArrayList<OrderSelectPopup.MenuItem2> list = new ArrayList<>();

        OrderSelectPopup.MenuItem2 item2 = new OrderSelectPopup.MenuItem2();
        item2.setKey("trail_type_percent");
        item2.setTitle(getString(R.string.tip_order_trailing_percent));
        item2.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        item2.setTextColor(getActivity().getResources().getColor(R.color.xy_primary_blue));
        list.add(item2);

        OrderSelectPopup.MenuItem2 item1 = new OrderSelectPopup.MenuItem2();
        item1.setKey("trail_type_amount");
        item1.setTitle(getString(R.string.tip_order_trailing_amount));
        item1.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        item1.setTextColor(getActivity().getResources().getColor(R.color.xy_primary_blue));
        item1.setDefaultSelected(true);
        list.add(item1);

        OrderSelectPopup trailMenu = new OrderSelectPopup(getContext(), list);
        trailMenu.setSingleSelect(true);
        trailMenu.setItemClickListener(new OrderSelectPopup.OnItemClickListener() {
            @Override
            public void onPopMenuItemClick(String key) {
                setTrailType(key);
            }
        });
        return trailMenu;
    }

    /**
     * The input is cleared before updatePopTip runs, so the tip sees empty text and hides. Amount
     * mode steps by the stock's tickSize and percent mode by 0.01; both pass 0.01 as the second
     * value. An unrecognised type string only changes the field and clears the input.
     */
    protected void setTrailType(String type) {
        trailType = type;
        trailAmountInput.getEditText().setText("");
        updatePopTip();
        switch (type) {
            case "trail_type_amount":
                trailAmountInput.setOrderInputLabel(getString(R.string.order_trail_amount_short));
                trailAmountInput.setStepAndLimit(tickSize, 0.01);
                trailAmountInput.setEditTextHint(getString(R.string.order_trail_amount_input));
                trailAmountButton.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_trade_trail_amount_selector, getContext()));
                break;
            case "trail_type_percent":
                trailAmountInput.setOrderInputLabel(getString(R.string.order_trail_percent_short));
                trailAmountInput.setStepAndLimit(0.01, 0.01);
                trailAmountInput.setEditTextHint(getString(R.string.order_trail_percent_input));
                trailAmountButton.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_trade_trail_percent_selector, getContext()));
                break;
        }
    }



    @Override
    public OrderContract.OrderView createOrderView() {
        // Builds the presenter with "TRAIL" whichever order type button is checked; the limit
        // variant is carried in orderData's currency instead.
        return new OrderPresenter(this, "TRAIL", getAccount());
    }

    @Override
    public void showTitle(String title) {
        // Writes the given text into the quantity input and moves the cursor to its end, so
        // further typing appends.
        amountInput.getEditText().setText(title);
        amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
    }

    @Override
    public void setStockInfo(TradableStockInfo info) {
        // The base class runs first; a detached fragment then stops here without cancelling or
        // touching the inputs.
        super.setStockInfo(info);
        if (!isAdded()) {
            return;
        }
        ((OrderContract.OrderView) presenter).onCancel();
        if (info != null) {
            // Step limits are reapplied from tickSize and lotSize for the new stock, and the trail
            // input keeps the rule of whichever mode is active.
            priceInput.setStepAndLimit(tickSize, 0.01);
            amountInput.setStepAndLimit(lotSize, 1);
            if (TextUtils.equals(trailType, "trail_type_amount")) {
                trailAmountInput.setStepAndLimit(tickSize, 0.01);
            } else {
                trailAmountInput.setStepAndLimit(0.01, 0.01);
            }
            // Free-amount stock types get a generic quantity hint, and HKEX stocks get a
            // minimum-lot hint built from the stock's lotSize (for example 500 gives the unit
            // label, "500" and the share label). Other stocks keep their current hint.
            if (StockUtils.isFreeAmountType(info.getStock().getType())) {
                amountInput.setEditTextHint(getString(R.string.order_input_amount));
            } else if(TextUtils.equals(info.getTrade().getEtype(),"HKEX")){
                amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + info.getStock().lotSize + getString(R.string.order_share));
            }
        }
    }

    @Override
    protected void updateButtonsEnabled() {
        // orderState 1 enables the button without checking inputs; orderState 0 needs a complete
        // trail order; any other state disables it.
        if (orderState == 1
                || (orderState == 0 && hasValidTrailInput(false))) {
            orderButton.setEnabled(true);
            if (orderView != null) {
                orderView.setLoadingVisible(true);
            }
        } else {
            orderButton.setEnabled(false);
            if (orderView != null) {
                orderView.setLoadingVisible(false);
            }
        }
    }

    /**
     * Only checks that values are non-zero: a quantity, an offset text for TRAIL_LIMIT, and either
     * the trail amount or the trail percent. The stricter positive checks run in
     * validateOrderParams. Calling getOrder here rewrites orderData as a side effect.
     */
    private boolean hasValidTrailInput(boolean showError) {
        if (stockInfo == null) {
            return false;
        }

        HoldingInfo order = getOrder();

        if (order.getAverageCost() == 0d) {
            return false;
        }

        // Only the text length is tested here; for example, an offset of "-" or "0" passes this
        // check.
        if (TextUtils.equals(order.getCurrency(), "TRAIL_LIMIT") && priceInput.getEditText().getText().length() == 0) {
            return false;
        }

        if (order.getProfitRate() == 0d && order.getDayProfit() == 0d) {
            return false;
        }

        return true;
    }

    @Override
    protected void setPriceSelectType(String type) {
    }

    /**
     * Fills the confirmation row from the order built by getOrder: averageCost is the quantity,
     * holdingQuantity is the offset, and name is the side.
     */
    @Override
    protected void bindOrderItem(OrderInfoViewHolder holder, HoldingInfo order, StringBuffer orderText) {
        holder.name.setText(stockInfo.getStock().name);
        holder.symbol.setText(stockInfo.getStock().symbol);
        holder.action.setText(buildOrderTitle(order));

        holder.orderType.setText(getString(R.string.order_trail_stp));

        // A remark other than "DAY" or "GTC" leaves the validity row visible with whatever text it
        // already had.
        String gtcValue = order.getRemark();
        if (TextUtils.isEmpty(gtcValue)) {
            holder.gtcTag.setVisibility(View.GONE);
            holder.gtc.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(gtcValue, "DAY")) {
                holder.gtc.setText(getString(R.string.order_day));
            } else if (TextUtils.equals(gtcValue, "GTC")) {
                holder.gtc.setText(getString(R.string.order_gtc));
            }
        }

        // The RTH row appears only for TRAIL_LIMIT orders on stock types that support it; when
        // isTradable is true it shows the "no" string, and otherwise "yes".
        if (StockUtils.supportsRth(stockInfo.getStock().type) && TextUtils.equals(order.getCurrency(), "TRAIL_LIMIT")) {
            holder.rth.setText(getString(order.isTradable() ? R.string.order_no : R.string.order_yes));
        } else {
            holder.rth.setVisibility(View.GONE);
            holder.rthTag.setVisibility(View.GONE);
        }

        String price = TextUtils.equals(order.getCurrency(), "TRAIL") ? getString(R.string.order_mkt_short)
                : getString(R.string.tip_order_limit_offset) + StockUtils.formatNumber(order.getHoldingQuantity());
        holder.price.setText(price);

        String unit = TradeViewUtil.INSTANCE.getQuantityUnit(order.getSortOrder());
        // The quantity is truncated to an int before formatting; for example, 150.0 appears as
        // "150" followed by the unit for the order's sortOrder.
        holder.amount.setText(NumberFormatUtils.formatInteger((int) order.getAverageCost()) + unit);
        holder.totalTag.setVisibility(View.GONE);
        holder.total.setVisibility(View.GONE);

        holder.stopPriceTag.setVisibility(View.GONE);
        holder.stopPrice.setVisibility(View.GONE);

        holder.condition.setText(getString(TextUtils.equals(order.getName(), "BUY") ? R.string.order_up : R.string.order_down));

        // Uses the current trailType, not a field of the order, so the row must be bound before
        // the mode changes; the percent branch shows dayProfit followed by a percent sign.
        if (TextUtils.equals(trailType, "trail_type_amount")) {
            holder.trailTag.setText(getString(R.string.tip_order_trailing_amount));
            holder.trail.setText(StockUtils.formatNumber(order.getProfitRate()));
        } else if (TextUtils.equals(trailType, "trail_type_percent")) {
            holder.trailTag.setText(getString(R.string.tip_order_trailing_percent));
            holder.trail.setText(String.format("%s%%", StockUtils.formatNumber(order.getDayProfit())));
        }
    }

    /**
     * Disables both choosers, hides the tip and resets the three inputs. The price hint is first
     * set to the SELL form and then replaced by updateHint with the current side's form. trailType
     * is not reset, so the trail hint follows the mode still in effect.
     */
    @Override
    public void resetAfterOrder() {
        super.resetAfterOrder();
        accountInfoView.clear();
        setPriceSelectType("price_select_type_specified");
        if (orderSelectPopup != null) {
            orderSelectPopup.restoreSelection();
        }

        amountTypeChooser.setEnabled(false);
        amountTypeChooser.setOnClickListener(null);

        popTip.setVisibility(View.INVISIBLE);
        priceTypeChooser.setEnabled(false);

        trailAmountInput.reset();
        trailAmountInput.setAutoAddPoint(true);
        priceInput.reset();
        amountInput.reset();

        priceInput.setEditTextHint(String.format("%s=%s-%s",
                getString(R.string.order_lmt_short),
                getString(R.string.order_trigger_market_price),
                getString(R.string.order_offset_short)));
        updateHint(getOrder().getName());
        amountInput.setEditTextHint(getString(R.string.order_input_amount));
        if (TextUtils.equals(trailType, "trail_type_amount")) {
            trailAmountInput.setEditTextHint(getString(R.string.order_trail_amount_input));
        } else {
            trailAmountInput.setEditTextHint(getString(R.string.order_trail_percent_input));
        }
    }

    /**
     * Rebuilds orderData from the views on every call, so even read-only callers such as
     * updatePopTip and isValidInput overwrite its fields. A plain TRAIL order always gets offset
     * 0.
     */
    @Override
    public HoldingInfo getOrder() {
        // Assumes some order type button is checked; a missing button makes the tag read below
        // throw.
        int id = orderTypeGroup.getGroup().getCheckedRadioButtonId();
        View selectedButton = orderTypeGroup.findViewById(id);
        String currency = (String) selectedButton.getTag();

        orderData.setCurrency(currency);

        if (TextUtils.equals("TRAIL", currency)) {
            // A limit offset text is parsed; a plain TRAIL order is stored with offset 0.
            orderData.setHoldingQuantity(0);
        } else {
            orderData.setHoldingQuantity(NumberParser.parseDouble(priceInput.getEditText().getText().toString()));
        }
        orderData.setAverageCost(NumberParser.parseDouble(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));

        // RTH-only is false when accountInfoView is null, and in that case remark keeps its earlier
        // value.
        orderData.setTradable(accountInfoView != null && accountInfoView.getOrderConditionsForceOnlyRTH());

        if (accountInfoView != null) {
            orderData.setRemark(accountInfoView.getOrderConditionsPlaceGtc());
        }

        // In two-direction mode the side comes from the disabled action group, which the direction
        // listener keeps in step. In single-direction mode orderData's name is left untouched.
        if (!TradeNavigator.isSingleDirectionMode()) {
            int actionId = orderActionGroup.getGroup().getCheckedRadioButtonId();
            View selectedActionBtn = orderActionGroup.findViewById(actionId);
            String name = (String) selectedActionBtn.getTag();
            orderData.setName(name);
        }

        // Exactly one of profitRate (amount) and dayProfit (percent) gets the parsed trail value
        // and the other is zeroed, so readers can test either field without stale data from the
        // other mode.
        if (TextUtils.equals(trailType, "trail_type_amount")) {
            orderData.setDayProfit(0);
            orderData.setProfitRate(NumberParser.parseDouble(trailAmountInput.getEditText().getText().toString()));
        } else if (TextUtils.equals(trailType, "trail_type_percent")) {
            orderData.setProfitRate(0);
            orderData.setDayProfit(NumberParser.parseDouble(trailAmountInput.getEditText().getText().toString()));
        }

        // Returns whatever the base getOrder produces after these writes to orderData.
        return super.getOrder();
    }

    /**
     * Only changes the title in single-direction mode; any side other than BUY gets the
     * falling-price wording.
     */
    private void updatePriceDirectionTitle() {
        if (TradeNavigator.isSingleDirectionMode()) {
            if (TextUtils.equals(getOrder().getName(), "BUY")) {
                priceDirectionTitle.setText(getString(R.string.order_if_share_price) + getString(R.string.order_up));
            } else {
                priceDirectionTitle.setText(getString(R.string.order_if_share_price) + getString(R.string.order_down));
            }
        }
    }

    /**
     * The side parameter is not read; the side comes from getOrder. For BUY the hint reads limit =
     * trigger market price + offset, and for SELL it reads limit = trigger market price - offset.
     */
    private void updateHint(String side) {
        String name = getOrder().getName();
        if (TextUtils.equals(name, "BUY")) {
            priceInput.getEditText().setHint(String.format("%s=%s+%s",
                    getString(R.string.order_lmt_short),
                    getString(R.string.order_trigger_market_price),
                    getString(R.string.order_offset_short)));
        } else if (TextUtils.equals(name, "SELL")) {
            priceInput.getEditText().setHint(String.format("%s=%s-%s",
                    getString(R.string.order_lmt_short),
                    getString(R.string.order_trigger_market_price),
                    getString(R.string.order_offset_short)));
        }

        // In percent mode BUY accepts up to four integer digits and SELL only two (see
        // isValidInput), so a side change clears the percent text.
        if (TextUtils.equals(trailType, "trail_type_percent")) {
            trailAmountInput.getEditText().setText("");
        }
    }

    @Override
    public void onQuoteUpdated(StockQuote sq) {
        super.onQuoteUpdated(sq);
        if (!isAdded()) {
            return;
        }
        // The tip depends on currentPrice, so each quote recomputes it.
        updatePopTip();
    }

    /**
     * Shows the trigger price the trail would start from. The tip is visible only while the trail
     * input has focus, and it hides when there is no stock or the input is empty. If the side is
     * neither BUY nor SELL, the earlier tip text stays.
     */
    private void updatePopTip() {
        if (!isAdded()) {
            return;
        }
        if (stockInfo == null) {
            popTip.setVisibility(View.INVISIBLE);
            return;
        }

        if (trailAmountInput.getEditText().getText().length() == 0) {
            popTip.setVisibility(View.INVISIBLE);
            return;
        }

        String side = getOrder().getName();

        if (TextUtils.equals(trailType, "trail_type_amount")) {
            double trailAmount = NumberParser.parseDouble(trailAmountInput.getEditText().getText().toString());

            // The amount is expressed as a fraction of the current price; for example, 2 against a
            // price of 50 gives 0.04, shown as "4.00%", with trigger 52 for BUY and 48 for SELL
            // after rounding to tickSize.
            double ratio = trailAmount / currentPrice;

            String ratioText;
            // A trail larger than the price, such as 60 against 50 (ratio 1.2), shows the
            // over-100% text instead of a number.
            if (ratio > 1) {
                ratioText = getString(R.string.tip_order_trail_more_than_100);
            } else {
                DecimalFormat df = new DecimalFormat("0.00%");
                ratioText = df.format(ratio < 0 ? -ratio : ratio);
            }

            if (trailAmountInput.getEditText().hasFocus()) {
                popTip.setVisibility(View.VISIBLE);
            } else {
                popTip.setVisibility(View.INVISIBLE);
            }

            // Visibility is already set, so a zero trail still shows the tip, with the current
            // price as the trigger.
            if (trailAmount == 0) {
                popTipText.setText(String.format("%s%s，%s",
                        getString(R.string.order_initial_trigger_price),
                        String.valueOf(StockUtils.formatWithStep(tickSize, currentPrice + trailAmount)),
                        getString(R.string.tip_order_equal_current)));
                return;
            }

            if (TextUtils.equals(side, "BUY")) {
                popTipText.setText(String.format("%s%s，%s%s%s",
                        getString(R.string.order_initial_trigger_price),
                        String.valueOf(StockUtils.formatWithStep(tickSize, currentPrice + trailAmount)),
                        getString(R.string.order_compare_to_current),
                        getString(R.string.stock_rise_short),
                        ratioText
                ));
            } else if (TextUtils.equals(side, "SELL")) {
                popTipText.setText(String.format("%s%s，%s%s%s",
                        getString(R.string.order_initial_trigger_price),
                        String.valueOf(StockUtils.formatWithStep(tickSize, currentPrice - trailAmount)),
                        getString(R.string.order_compare_to_current),
                        getString(R.string.stock_drop_short),
                        ratioText
                ));
            }
        } else if (TextUtils.equals(trailType, "trail_type_percent")) {
            double trailPercent = NumberParser.parseDouble(trailAmountInput.getEditText().getText().toString());

            // Percent is turned into an amount of price; for example, 3 at a price of 50 gives
            // 1.5, so the trigger is 51.5 for BUY and 48.5 for SELL. The tip shows that amount,
            // rounded to tickSize, rather than a percent.
            double trailAmount = currentPrice * trailPercent / 100;
            String trailAmountText = StockUtils.formatWithStep(tickSize, trailAmount);

            if (trailAmountInput.getEditText().hasFocus()) {
                popTip.setVisibility(View.VISIBLE);
            } else {
                popTip.setVisibility(View.INVISIBLE);
            }

            if (trailPercent == 0d) {
                popTipText.setText(String.format("%s%s，%s",
                        getString(R.string.order_initial_trigger_price),
                        String.valueOf(StockUtils.formatWithStep(tickSize, currentPrice)),
                        getString(R.string.tip_order_equal_current)));
                return;
            }

            if (TextUtils.equals(side, "BUY")) {
                popTipText.setText(String.format("%s%s，%s%s%s",
                        getString(R.string.order_initial_trigger_price),
                        String.valueOf(StockUtils.formatWithStep(tickSize, currentPrice + trailAmount)),
                        getString(R.string.order_compare_to_current),
                        getString(R.string.stock_rise_short),
                        trailAmountText
                ));
            } else if (TextUtils.equals(side, "SELL")) {
                popTipText.setText(String.format("%s%s，%s%s%s",
                        getString(R.string.order_initial_trigger_price),
                        String.valueOf(StockUtils.formatWithStep(tickSize, currentPrice - trailAmount)),
                        getString(R.string.order_compare_to_current),
                        getString(R.string.stock_drop_short),
                        trailAmountText
                ));
            }
        }
    }

    @Override
    public void clearInputs() {
        super.clearInputs();
        // The null check covers calls made before onCreateView has assigned the input.
        if (amountInput != null) {
            amountInput.clearText();
        }
    }

    /**
     * Requires the quantity and the active trail field (profitRate for amount, dayProfit for
     * percent) to be strictly positive, and TRAIL_LIMIT also needs a positive offset. Any other
     * order type fails. A failure shows a toast chosen by trailType.
     */
    @Override
    public boolean validateOrderParams() {
        try {
            HoldingInfo order = getOrder();
            boolean validate = true;
            switch (order.getCurrency()) {
                case "TRAIL":
                    if (TextUtils.equals(trailType, "trail_type_amount")) {
                        if (!(order.getAverageCost() > 0 && order.getProfitRate() > 0)) {
                            validate = false;
                        }
                    } else {
                        if (!(order.getAverageCost() > 0 && order.getDayProfit() > 0)) {
                            validate = false;
                        }
                    }
                    break;
                case "TRAIL_LIMIT":
                    if (TextUtils.equals(trailType, "trail_type_amount")) {
                        if (!(order.getAverageCost() > 0 && order.getProfitRate() > 0 && order.getHoldingQuantity() > 0)) {
                            validate = false;
                        }
                    } else {
                        if (!(order.getAverageCost() > 0 && order.getDayProfit() > 0 && order.getHoldingQuantity() > 0)) {
                            validate = false;
                        }
                    }
                    break;
                default:
                    validate = false;
                    break;
            }
            if (!validate) {
                if (TextUtils.equals(trailType, "trail_type_amount")) {
                    ErrorNotifier.showToast("追踪金额及限价抵消及数量必须大于0");
                } else {
                    ErrorNotifier.showToast("追踪百分比及限价抵消及数量必须大于0");
                }
            }
            return validate;
        } catch (Exception e) {
            setOrderEditable(false);
            return false;
        }
    }

    @Override
    protected void showKeyboard(EditText inputEdit) {
        // The quantity input asks for a different numpad type from the price and trail inputs; the
        // types are passed through unchanged.
        int numpadType = 2;
        if (inputEdit == amountInput.getEditText()) {
            numpadType = 6;
        }
        keyboardHelper.show(numpadType, inputEdit, new CustomKeyboardHelper.OnKeyInputListener() {
            @Override
            public void onKeyInput(EditText editText, int key) {
                if (editText == trailAmountInput.getEditText()) {

                    // "next" key on the trail input moves focus to the amount input
                    if (key == 100031) {
                        amountInput.getEditText().requestFocus();
                    }

                }
            }
        });
    }

    /**
     * The trail input's listener, which alone also drives the pop-up tip on focus and text
     * changes.
     */
    private OrderInputLayout.OnInputListener trailAmountListener = new OrderInputLayout.OnInputListener() {
        private boolean longPressed;

        @Override
        public void onFocusChanged(EditText editText, boolean hasFocus) {
            // The tip is refreshed on both focus gain and loss, because updatePopTip shows it only
            // while this input has focus.
            updatePopTip();
            if (hasFocus) {
                showKeyboard(editText);
            }
        }

        @Override
        public void onTextInput(EditText editText, CharSequence s, int start, int before, int count) {
            // Passes false to setLoading while a long-press is in progress, then refreshes the
            // button and the tip for the new text.
            if (isAdded()) {
                ((OrderContract.OrderView) orderView).setLoading(!longPressed);
                updateButtonsEnabled();
                updatePopTip();
                setOrderEditable(false);
                setHistoryVisible(false);
            }
        }

        @Override
        public boolean isValidInput(CharSequence charSequence) {
            // getOrder supplies the side, which also rewrites orderData. A BUY percent allows up
            // to four integer digits and two decimals ("1234.56"), a SELL percent allows two
            // ("99.99" passes, "100" fails), and an amount allows seven and five. Each pattern
            // also accepts the empty string.
            if (TextUtils.equals(trailType, "trail_type_percent")) {
                if (TextUtils.equals(getOrder().getName(), "BUY")) {
                    return charSequence.toString().matches("((\\d{1,4}([\\.]\\d{0,2})?)|(\\s{0}))");
                } else {
                    return charSequence.toString().matches("((\\d{1,2}([\\.]\\d{0,2})?)|(\\s{0}))");
                }
            } else {
                return charSequence.toString().matches("((\\d{1,7}([\\.]\\d{0,5})?)|(\\s{0}))");
            }
        }

        @Override
        public void onAmountChanged() {

        }

        @Override
        public void onLongPressChanged(boolean longPressed) {
            // Only when a long-press ends is setLoading called again, based on whether
            // priceSelectType is "price_select_type_specified".
            if (this.longPressed && !longPressed) {
                ((OrderContract.OrderView) orderView).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
            }
            this.longPressed = longPressed;
        }

        @Override
        public void onKeyBoardHide(boolean hasText) {
            // Reports whether text remains only when the host activity implements
            // QuoteChartListener.
            if (getActivity() instanceof TradeCallbacks.QuoteChartListener) {
                ((TradeCallbacks.QuoteChartListener) getActivity()).setLoading(hasText);
            }
        }

        @Override
        public void onEditTextClick(EditText editText) {
            showKeyboard(editText);
        }
    };

    /**
     * The listener for the limit offset input.
     */
    protected OrderInputLayout.OnInputListener priceInputListener = new OrderInputLayout.OnInputListener() {
        private boolean longPressed;

        @Override
        public void onFocusChanged(EditText editText, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard(editText);
            }
        }

        @Override
        public void onTextInput(EditText editText, CharSequence s, int start, int before, int count) {
            // When the EditText's tag is Boolean true, this returns before the price-select popup
            // is restored and the type is set back to specified.
            if (isAdded()) {
                ((OrderContract.OrderView) orderView).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified") && !longPressed);
                updateButtonsEnabled();
                if (editText.getTag() != null && (boolean) editText.getTag()) {
                    return;
                }

                if (orderSelectPopup != null) {
                    orderSelectPopup.restoreSelection();
                    setPriceSelectType("price_select_type_specified");
                }
            }
        }

        @Override
        public boolean isValidInput(CharSequence charSequence) {
            // An optional leading minus is allowed, so "-0.5" and even "-" pass here, while
            // validateOrderParams still needs the offset to be above 0.
            return charSequence.toString().matches("((-?(\\d{1,7}([\\.]\\d{0,5})?)?)|(\\s{0}))");
        }

        @Override
        public void onAmountChanged() {
            ((OrderContract.OrderView) orderView).showMessage("amount_select_type_default");
        }

        @Override
        public void onLongPressChanged(boolean longPressed) {
            // Mirrors the trail listener: the loading state is reapplied only on the transition
            // from pressed to released.
            if (this.longPressed && !longPressed) {
                ((OrderContract.OrderView) orderView).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
            }
            this.longPressed = longPressed;
        }

        @Override
        public void onKeyBoardHide(boolean hasText) {
            if (getActivity() instanceof TradeCallbacks.QuoteChartListener) {
                ((TradeCallbacks.QuoteChartListener) getActivity()).setLoading(hasText);
            }
        }

        @Override
        public void onEditTextClick(EditText editText) {
            showKeyboard(editText);
        }
    };
}
