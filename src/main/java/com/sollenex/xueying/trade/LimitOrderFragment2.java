/*
 * Limit-order entry screen. It inflates a themed layout and wires the price and amount inputs and
 * the buy and sell buttons. It turns the stock info, quotes and order conditions passed into its
 * overridden callbacks into menus, step sizes and hints. setStockInfo builds the price-type menu,
 * and picking an item relabels the price field and may fill it from the current, buy-1 or sell-1
 * price. getOrder copies the field text into the shared orderData before delegating, and
 * bindOrderItem reads those same fields back for the confirmation row. resetAfterOrder puts the
 * controls back to their state before any stock info arrived.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.gear.util.NumberParser;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.fragment.AccountInfoView;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.OrderInputLayout;

import java.util.ArrayList;

public class LimitOrderFragment2 extends BaseOrderFragment {

    /**
     * Writes the order type "LIMIT" into the caller's bundle before attaching it as arguments, so
     * the caller's bundle carries the key as well; a null bundle throws NullPointerException on
     * putString.
     */
    public static BaseOrderFragment newInstance(Bundle bundle) {
        BaseOrderFragment fragment = new LimitOrderFragment2();
        bundle.putString("extra_order_type", "LIMIT");
        fragment.setArguments(bundle);
        return fragment;
    }

    public OrderInputLayout priceInput;
    public OrderInputLayout amountInput;

    protected XmlCustomTextView buyButton;
    protected XmlCustomTextView sellButton;

    protected View priceTypeView;
    protected View amountTypeView;

    /**
     * themeContext is built in onCreate and used both for inflation and as the value of
     * getContext, so it must exist before onCreateView runs.
     */
    private View rootView;
    private ContextThemeWrapper themeContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read once per creation, so a later theme change reaches this fragment only
        // when it is created again.
        int theme = ThemeManager.getInstance().getCurrentThemeRes();
        themeContext = new ContextThemeWrapper(getActivity(), theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater onto themeContext makes the inflated views resolve theme attributes
        // from the chosen theme instead of the activity's own theme.
        LayoutInflater layoutInflater = inflater.cloneInContext(themeContext);
        rootView = layoutInflater.inflate(R.layout.xy_trade_lmt_container, container, false);

        accountInfoView = (AccountInfoView) rootView.findViewById(R.id.order_account_info);
        historyButton = rootView.findViewById(R.id.order_history_button);

        priceInput = (OrderInputLayout) rootView.findViewById(R.id.order_price_input_container);
        priceTypeView = rootView.findViewById(R.id.order_price_choose_type);

        amountInput = (OrderInputLayout) rootView.findViewById(R.id.order_amount_input_container);
        amountTypeView = rootView.findViewById(R.id.order_amount_choose_type);

        buyButton = (XmlCustomTextView) rootView.findViewById(R.id.order_buy_button);
        // Both buttons go through onSideChanged, with true for buy and false for sell.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSideChanged(true);
            }
        });

        sellButton = (XmlCustomTextView) rootView.findViewById(R.id.order_sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSideChanged(false);
            }
        });

        // When isPtAccount() is true, both labels get a smaller parenthesised suffix, rendered
        // from the HTML small tag.
        if (getAccount().isPtAccount()) {
            buyButton.setText(Html.fromHtml("买入<small>(模拟)</small>"));
            sellButton.setText(Html.fromHtml("卖出<small>(模拟)</small>"));
        }

        priceInput.setOrderInputLabel(getString(R.string.order_price));
        amountInput.setOrderInputLabel(getString(R.string.order_amount));

        priceInput.setInputLayoutListener(priceInputListener);
        amountInput.setInputLayoutListener(amountInputListener);

        // Both inputs get the same first event value and differ only in the second.
        priceInput.setEventParams(26000, 26);
        amountInput.setEventParams(26000, 27);
        // Sets the side on both inputs from orderData's name field, so they match the order from
        // the first frame.
        setOrderSide(orderData.getName());
        return rootView;
    }

    @Override
    public void setStockInfo(TradableStockInfo stockInfo) {
        super.setStockInfo(stockInfo);
        // super runs before this check, so the base still receives the info when the view is gone;
        // only the view work below is skipped.
        if (!isAdded()) {
            return;
        }

        if (stockInfo == null || stockInfo.getStock() == null) {
            return;
        }
        // The popup is rebuilt on every call so its follow-price items match the privilege for the
        // new stock's type; resetAfterOrder later restores its selection.
        orderSelectPopup = createPriceSelectMenu(stockInfo);
        priceTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderSelectPopup != null) {
                    orderSelectPopup.showAtAnchor(view);
                }
                EventFacade.reportPosition(26000, 8);
            }
        });
        // Re-enabled here because resetAfterOrder disables it until a stock with a non-null quote
        // arrives.
        priceTypeView.setEnabled(true);
        priceInput.setStepAndLimit(tickSize, 0.01);
        priceInput.setVariableStepSize(variableTickSize);
        amountInput.setStepAndLimit(lotSize, 1.0);

        // Futures are checked first, so they get the plain amount hint whatever their exchange. A
        // stock matching no branch keeps the hint already shown, which after resetAfterOrder is the
        // generic amount hint.
        if (StockUtils.isFuturesType(stockInfo.getStock().getType())) {
            amountInput.setEditTextHint(getString(R.string.order_input_amount));
        } else if (TextUtils.equals(stockInfo.getTrade().getEtype(), "HKEX")) {
            String hint = getString(R.string.order_smallest_unit) + stockInfo.getStock().lotSize + getString(R.string.order_share);
            amountInput.setEditTextHint(hint);
        } else if (stockInfo.getStock().type == 7) {
            String hint = getString(R.string.stock_option_trade_tip, stockInfo.getStock().contractSize);
            amountInput.setEditTextHint(hint);
        }
        // A pending amount is shown once and then zeroed, so a later stock-info update does not
        // overwrite what the user has typed.
        if (amount != 0) {
            showTitle(String.valueOf(amount));
            amount = 0;
        }
    }

    @Override
    protected void setPriceSelectType(String type) {
        // The type is stored before anything else, so the new mode is recorded even for a key that
        // matches no case; such a key leaves the label and the price text unchanged.
        priceSelectType = type;

        switch (type) {
            // Specified mode only relabels the field and keeps any price text already there; the
            // follow modes pass isFollow true, which setPriceValue records on the edit text.
            case "price_select_type_specified":
                priceInput.setOrderInputLabel(getString(R.string.order_price));
                break;
            case "price_select_type_market":
                priceInput.setOrderInputLabel(getString(R.string.order_current_price));
                setPriceValue(String.valueOf(currentPrice), true);
                break;
            case "price_select_type_follow_buy_1":
                priceInput.setOrderInputLabel(getString(R.string.order_buy_1));
                setPriceValue(String.valueOf(buy1Price), true);
                break;
            case "price_select_type_follow_sell_1":
                priceInput.setOrderInputLabel(getString(R.string.order_sell_1));
                setPriceValue(String.valueOf(sell1Price), true);
                break;
        }
    }

    private OrderSelectPopup createPriceSelectMenu(TradableStockInfo stockInfo) {

        // 价格选择菜单
        final ArrayList<OrderSelectPopup.MenuItem2> menuList = new ArrayList<OrderSelectPopup.MenuItem2>();
        // The specified-price item is the default selection, which matches the mode
        // resetAfterOrder sets.
        final OrderSelectPopup.MenuItem2 menu1 = new OrderSelectPopup.MenuItem2();
        menu1.setKey("price_select_type_specified"); // 指定价格
        menu1.setTitle(getString(R.string.order_select_price));
        menu1.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        menu1.setTextColor(getActivity().getResources().getColor(R.color.xy_primary_blue));
        menu1.setDefaultSelected(true);
        menuList.add(menu1);

        final OrderSelectPopup.MenuItem2 menu2 = new OrderSelectPopup.MenuItem2();
        menu2.setKey("price_select_type_market"); // 市价
        menu2.setTitle(getString(R.string.order_follow_current_price));
        menu2.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        menu2.setTextColor(getActivity().getResources().getColor(R.color.xy_primary_blue));
        menuList.add(menu2);

        final int type = stockInfo.getStock().type;
        // The buy-1 and sell-1 follow items are added only when the privilege manager supports
        // this stock type, so the menu has two or four items.
        boolean isPermitted = UserPrivilegeManager.getInstance().supportsSide(type);
        if (isPermitted) {
            final OrderSelectPopup.MenuItem2 menu3 = new OrderSelectPopup.MenuItem2();
            menu3.setKey("price_select_type_follow_buy_1");
            menu3.setTitle(getString(R.string.order_follow_buy_1));
            menu3.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
            menu3.setTextColor(getActivity().getResources().getColor(R.color.xy_primary_blue));
            menu3.setDefaultSelected(false);
            menuList.add(menu3);

            final OrderSelectPopup.MenuItem2 menu4 = new OrderSelectPopup.MenuItem2();
            menu4.setKey("price_select_type_follow_sell_1");
            menu4.setTitle(getString(R.string.order_follow_sell_1));
            menu4.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
            menu4.setTextColor(getActivity().getResources().getColor(R.color.xy_primary_blue));
            menuList.add(menu4);
        }

        // getContext() here returns themeContext through the override below, so the popup is
        // themed like the rest of the screen.
        final OrderSelectPopup orderSelectPopup = new OrderSelectPopup(getContext(), menuList);
        orderSelectPopup.setSingleSelect(true);
        orderSelectPopup.setItemClickListener(new OrderSelectPopup.OnItemClickListener() {
            @Override
            public void onPopMenuItemClick(String key) {

                // Dispatches virtually, so a subclass override of setPriceSelectType decides what
                // a menu choice does.
                setPriceSelectType(key);
            }
        });

        return orderSelectPopup;
    }

    @Override
    public void setPriceValue(String price, boolean isFollow) {
        if (!isAdded()) {
            return;
        }
        // The Boolean tag records whether this value came from a follow-price mode, so other code
        // can tell it apart from a typed price.
        priceInput.getEditText().setTag(Boolean.valueOf(isFollow));
        // Non-numeric text is written as given and returns before the cursor is moved.
        if (!NumberParser.isValidNumber(price)) {
            priceInput.getEditText().setText(price);
            return;
        } else if (tickSize != 0) {
            double priceFloat = NumberParser.parseDouble(price);
            price = StockUtils.formatWithStep(tickSize, priceFloat);
            priceInput.getEditText().setText(price);
        } else {
            priceInput.getEditText().setText(price);
        }
        // Moves the cursor to the end so further typing appends to the price.
        priceInput.getEditText().setSelection(priceInput.getEditText().getText().length());
    }

    @Override
    public void showTitle(String amount) {
        // Despite the method name, the text goes into the amount field, with the cursor placed at
        // the end.
        amountInput.getEditText().setText(amount);
        amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
    }

    @Override
    protected void updateButtonsEnabled() {
        // State 1 enables both buttons without validation, state 0 requires the presenter's
        // validate(false), and any other state disables them; the loading indicator follows the
        // same outcome.
        if (orderState == 1
                || (orderState == 0 &&
                ((OrderContract.OrderView) presenter).validate(false))) {
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);

            if (orderView != null) {
                orderView.setLoadingVisible(true);
            }
        } else {
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);
            if (orderView != null) {
                orderView.setLoadingVisible(false);
            }
        }
    }

    // 显示该股票支持的订单类型
    @Override
    public void showCondition(OrderCondition condition, StockQuote quote, double lastPrice) {
        super.showCondition(condition, quote, lastPrice);
        // super has already run; a null condition leaves amountTypeView untouched, which after
        // resetAfterOrder means disabled with no listener.
        if (condition == null) {
            return;
        }
        final OrderSelectPopup conditionMenu = createAmountPopup(condition);

        // A null menu disables the view, but the listener is still set and checks for null itself
        // before showing.
        if (null == conditionMenu) {
            amountTypeView.setEnabled(false);
        } else {
            amountTypeView.setEnabled(true);
        }

        amountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conditionMenu != null) {
                    conditionMenu.showAtAnchor(view);
                }
                EventFacade.reportPosition(26000, 9);
            }
        });
    }

    @Override
    protected void bindOrderItem(OrderInfoViewHolder holder, HoldingInfo info, StringBuffer total) {
        // Reads back the fields getOrder wrote: marketValue as the price, averageCost as the
        // amount, remark as the time restriction and the tradable flag as the RTH row.
        holder.name.setText(stockInfo.getStock().name);
        holder.symbol.setText(stockInfo.getStock().symbol);
        holder.action.setText(buildOrderTitle(info));
        holder.orderType.setText(getString(R.string.order_lmt));
        String timeRestriction = info.getRemark();
        // An empty remark hides both time-restriction views; a non-empty value other than DAY or
        // GTC leaves them visible with their existing text.
        if (TextUtils.isEmpty(timeRestriction)) {
            holder.gtcTag.setVisibility(View.GONE);
            holder.gtc.setVisibility(View.GONE);
        } else if (TextUtils.equals(timeRestriction, "DAY")) {
            holder.gtc.setText(getString(R.string.order_day));
        } else if (TextUtils.equals(timeRestriction, "GTC")) {
            holder.gtc.setText(getString(R.string.order_gtc));
        }

        if (StockUtils.isFuturesOrOption(stockInfo.getStock().type)) {
            // Shown only for futures and options, with a true tradable flag shown as order_no and
            // false as order_yes.
            holder.rth.setText(getString(info.isTradable() ? R.string.order_no : R.string.order_yes));
        } else {
            holder.rth.setVisibility(View.GONE);
            holder.rthTag.setVisibility(View.GONE);
        }

        holder.price.setText(StockUtils.formatValue(info.getMarketValue()));

        String sizeUnit = TradeViewUtil.INSTANCE.getQuantityUnit(info.getSortOrder());
        // The (int) cast truncates the amount, so 150.7 is shown as 150 followed by the unit from
        // getQuantityUnit.
        String amountValue = NumberFormatUtils.formatInteger((int) info.getAverageCost()) + sizeUnit;
        holder.amount.setText(amountValue);
        holder.total.setText(NumberFormatUtils.formatPreciseString(total.toString()));

        // Limit orders carry no stop price, condition or trail, so those rows are always hidden.
        holder.stopPriceTag.setVisibility(View.GONE);
        holder.stopPrice.setVisibility(View.GONE);

        holder.conditionTag.setVisibility(View.GONE);
        holder.condition.setVisibility(View.GONE);

        holder.trailTag.setVisibility(View.GONE);
        holder.trail.setVisibility(View.GONE);
    }

    @Override
    public void resetAfterOrder() {
        // super runs first, then the account info is cleared before the controls are reset.
        super.resetAfterOrder();
        accountInfoView.clear();

        // The price-type view stays disabled until the next setStockInfo with a non-null stock
        // turns it back on.
        priceTypeView.setEnabled(false);
        // This call dispatches virtually, so in a subclass whose override only records the type
        // the label is not reset.
        setPriceSelectType("price_select_type_specified");
        if (orderSelectPopup != null) {
            orderSelectPopup.restoreSelection();
        }

        // Removing the listener means the amount-type menu cannot open until showCondition
        // installs a new one.
        amountTypeView.setEnabled(false);
        amountTypeView.setOnClickListener(null);

        priceInput.reset();
        amountInput.reset();
        priceInput.setEditTextHint(getString(R.string.order_input_price));
        amountInput.setEditTextHint(getString(R.string.order_input_amount));
    }

    @Override
    public HoldingInfo getOrder() {

        // The price is parsed from the raw text, while the amount has its commas stripped first,
        // so "1,000" becomes 1000.
        orderData.setMarketValue(NumberParser.parseDouble(priceInput.getEditText().getText().toString()));
        orderData.setAverageCost(NumberParser.parseDouble(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));
        // The tradable flag holds the force-only-RTH choice, and it is false when accountInfoView
        // is null.
        orderData.setTradable(accountInfoView != null && accountInfoView.getOrderConditionsForceOnlyRTH());
        if (accountInfoView != null) {
            // The remark is written only when the account view exists; otherwise the earlier
            // remark stays on orderData.
            orderData.setRemark(accountInfoView.getOrderConditionsPlaceGtc());
        }
        orderData.setCurrency("LIMIT");
        return super.getOrder();
    }

    @Override
    public void clearInputs() {
        // The null check covers calls made before onCreateView has created amountInput.
        super.clearInputs();
        if (amountInput != null) {
            amountInput.clearText();
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        // Every caller, base-class code included, gets the themed wrapper, so this returns null
        // until onCreate has run.
        return themeContext;
    }

    @Override
    protected void showKeyboard(EditText inputEditText) {
        // The keyboard type follows the field: the amount field gets 6 and any other field gets 2.
        int keyboardType = 2;
        if (inputEditText == amountInput.getEditText()) {
            keyboardType = 6;
        }
        keyboardHelper.show(keyboardType, inputEditText, new CustomKeyboardHelper.OnKeyInputListener() {
            @Override
            public void onKeyInput(EditText inputText, int action) {
                if (inputText == priceInput.getEditText()) {
                    switch (action) {
                        // this key in the price field moves focus on to the amount field
                        case 100031:
                            amountInput.getEditText().requestFocus();
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void setOrderSide(String side) {
        // Both inputs get the same side string, so their side-dependent display stays in step.
        amountInput.setOrderSide(side);
        priceInput.setOrderSide(side);
    }
    @Override
    protected String getCompletedEventName() {
        // Returns the completion event name the base class reports once an order from this screen
        // finishes.
        return "order_completed";
    }
}
