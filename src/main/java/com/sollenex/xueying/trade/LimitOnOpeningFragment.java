/*
 * Builds the auction order screen. A price-type group (market or limit) and a time-type group
 * (open or close) together select one of four auction order kinds through getOrderType. onCreate
 * prepares a themed context, and onCreateView uses it to inflate the layout and wire both groups,
 * the buy and sell buttons and the price and amount inputs. Later calls (setStockInfo,
 * setPriceValue, showCondition, resetAfterOrder) update those views; setStockInfo and
 * setPriceValue return early when the fragment is not added. getOrder copies the inputs and the
 * derived kind into orderData before the base class builds the order, and bindOrderItem shows that
 * order for confirmation.
 */
package com.sollenex.xueying.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.gear.util.NumberParser;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.fragment.AccountInfoView;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.order.OrderPresenter;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.OrderInputLayout;
import com.sollenex.xueying.trade.view.TradeRadioGroup;

public class LimitOnOpeningFragment extends BaseOrderFragment {

    /**
     * Themed wrapper around the activity, created in onCreate so it exists before onCreateView
     * clones the inflater with it; the layout therefore takes the theme ThemeManager reports when
     * the fragment is created.
     */
    private ContextThemeWrapper inflaterContext;

    public Presenter providePresenter() {
        return createPresenter();
    }

    /**
     * Stamps the arguments with the fixed "LIMIT_ON_OPENING" type before attaching them; the
     * caller's Bundle is changed in place, and a null args would fail at putString.
     */
    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new LimitOnOpeningFragment();
        args.putString("extra_order_type", "LIMIT_ON_OPENING");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public OrderContract.OrderView createOrderView() {
        // The presenter is always built with "LIMIT_ON_OPENING", while getOrder records the kind
        // derived from the two radio groups.
        return new OrderPresenter(LimitOnOpeningFragment.this, "LIMIT_ON_OPENING", getAccount());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflaterContext = new ContextThemeWrapper(getActivity(),
                ThemeManager.getInstance().getCurrentThemeRes());
    }

    public OrderInputLayout priceInput, amountInput;
    protected View priceChooseType, amountChooseType;
    protected XmlCustomTextView buyButton, sellButton;
    protected TradeRadioGroup priceTypeGroup, timeTypeGroup;
    private View auctionContainer;
    private TextView introText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through the cloned inflater applies inflaterContext's theme; attachToRoot is
        // false because the fragment returns this view itself.
        auctionContainer = inflater.cloneInContext(inflaterContext).inflate(R.layout.xy_trade_auction_container, container, false);
        accountInfoView = (AccountInfoView) auctionContainer.findViewById(R.id.order_account_info);
        historyButton = auctionContainer.findViewById(R.id.order_history_button);
        priceTypeGroup = (TradeRadioGroup) auctionContainer.findViewById(R.id.order_price_type);
        priceTypeGroup.setTitle(getString(R.string.order_quote));
        priceTypeGroup.addRadioButton(getString(R.string.order_mkt_short), "price_type_mkt", false);
        priceTypeGroup.addRadioButton(getString(R.string.order_lmt_short), "price_type_lmt", true);
        // Switching price type calls the presenter's onCancel, hides the price row for market
        // orders, rechecks the buttons and intro text, and sets the order back to non-editable
        // with history hidden.
        priceTypeGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
            @Override
            public void onSelected(String tag) {
                ((OrderContract.OrderView) presenter).onCancel();
                auctionContainer.findViewById(R.id.order_price_container).setVisibility("price_type_mkt".equals(tag) ? View.GONE : View.VISIBLE);
                updateButtonsEnabled();
                updateIntroText();
                setOrderEditable(false);
                setHistoryVisible(false);
            }
        });
        timeTypeGroup = (TradeRadioGroup) auctionContainer.findViewById(R.id.order_time_type);
        timeTypeGroup.setTitle(getString(R.string.order_period));
        timeTypeGroup.addRadioButton(getString(R.string.order_period_open), "time_type_open", true);
        timeTypeGroup.addRadioButton(getString(R.string.order_period_close), "time_type_close", false);
        // Unlike the price listener, a time change leaves the presenter and button state alone and
        // only refreshes the intro text and the editable and history flags.
        timeTypeGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
            @Override
            public void onSelected(String tag) {
                updateIntroText();
                setOrderEditable(false);
                setHistoryVisible(false);
            }
        });
        priceInput = (OrderInputLayout) auctionContainer.findViewById(R.id.order_price_input_container);
        priceChooseType = auctionContainer.findViewById(R.id.order_price_choose_type);
        // The price choose-type control starts disabled, and resetAfterOrder disables it again.
        priceChooseType.setEnabled(false);
        amountInput = (OrderInputLayout) auctionContainer.findViewById(R.id.order_amount_input_container);
        amountChooseType = auctionContainer.findViewById(R.id.order_amount_choose_type);
        buyButton = (XmlCustomTextView) auctionContainer.findViewById(R.id.order_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSideChanged(true);
            }
        });
        sellButton = (XmlCustomTextView) auctionContainer.findViewById(R.id.order_sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSideChanged(false);
            }
        });
        introText = (TextView) auctionContainer.findViewById(R.id.order_introduction);
        // Runs only after introText is found, since updateIntroText writes to it and reads both
        // radio groups through getOrderType.
        updateIntroText();
        priceInput.setOrderInputLabel(getString(R.string.order_price));
        amountInput.setOrderInputLabel(getString(R.string.order_amount));
        priceInput.setInputLayoutListener(priceInputListener);
        amountInput.setInputLayoutListener(amountInputListener);
        // Both inputs take the side from orderData's name value.
        setOrderSide(orderData.getName());
        return auctionContainer;
    }

    /**
     * Picks the description for the kind returned by getOrderType; because that method always
     * returns one of these four strings, the text is always replaced.
     */
    private void updateIntroText() {
        switch (getOrderType()) {
            case "LIMIT_ON_OPENING":
                introText.setText(getResources().getString(R.string.order_loo_desc));
                break;
            case "MARKET_ON_OPENING":
                introText.setText(getResources().getString(R.string.order_moo_desc));
                break;
            case "LIMIT_ON_CLOSE":
                introText.setText(getResources().getString(R.string.order_loc_desc));
                break;
            case "MARKET_ON_CLOSE":
                introText.setText(getResources().getString(R.string.order_moc_desc));
                break;
        }
    }

    @Override
    public void setStockInfo(TradableStockInfo stockInfo) {
        super.setStockInfo(stockInfo);
        // The super call still runs first; returning early when not added keeps the views, which
        // may not exist yet, untouched.
        if (!isAdded()) return;
        if (stockInfo != null) {
            // Price steps by tickSize with limit 0.01 and amount steps by lotSize with limit 1;
            // the variable tick table is also handed to the price input.
            priceInput.setStepAndLimit(tickSize, 0.01);
            priceInput.setVariableStepSize(variableTickSize);
            amountInput.setStepAndLimit(lotSize, 1.0);
            if (TextUtils.equals(stockInfo.getTrade().getEtype(), "HKEX")) {
                // For HKEX stocks the hint is the smallest-unit label, then the lot size, then the
                // share label; a lot size of 500 puts 500 between the two labels.
                amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + stockInfo.getStock().lotSize + getString(R.string.order_share));
            }
            // Type 32 only allows the opening auction
            if (stockInfo.getStock().type == 32) {
                timeTypeGroup.getGroup().check(timeTypeGroup.getGroup().findViewWithTag("time_type_open").getId());
                for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
                    timeTypeGroup.getGroup().getChildAt(i).setEnabled(false);
                }
            } else {
                // Every other stock type gets all time options enabled again, undoing a lock left
                // by an earlier type 32 stock.
                for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
                    timeTypeGroup.getGroup().getChildAt(i).setEnabled(true);
                }
            }
        }
    }

    @Override
    public void setPriceValue(String price, boolean isFromQuote) {
        if (!isAdded()) return;
        // The Boolean tag on the EditText records whether this price came from a quote.
        priceInput.getEditText().setTag(isFromQuote);
        // Non-numeric text is shown as given and leaves the cursor where it was; numeric text may
        // be reformatted and then has the cursor moved to its end.
        if (!NumberParser.isNumber(price)) {
            priceInput.getEditText().setText(price);
        } else {
            // Without a tick size or a variable tick table the number is shown as given; otherwise
            // it is formatted to the scale StockUtils.getStepScale derives for that price.
            if (tickSize == 0 || variableTickSize == null) {
                priceInput.getEditText().setText(price);
            } else {
                priceInput.getEditText().setText(StockUtils.formatByScale(StockUtils.getStepScale(variableTickSize, tickSize, NumberParser.parseDouble(price)), NumberParser.parseDouble(price)));
            }
            priceInput.getEditText().setSelection(priceInput.getEditText().getText().length());
        }
    }

    @Override
    public void showTitle(String title) {
        // Puts the given text into the amount field and moves the cursor to its end.
        amountInput.getEditText().setText(title);
        amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
    }

    @Override
    protected String getCompletedEventName() {
        return "advanced_order_completed";
    }

    @Override
    protected void updateButtonsEnabled() {
        // State 1 enables the actions without validation. 0 requires
        // presenter.validate(false). Any other value disables them.
        if (orderState == 1 || (orderState == 0 && ((OrderContract.OrderView) presenter).validate(false))) {
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
            orderView.setLoadingVisible(true);
        } else {
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);
            orderView.setLoadingVisible(false);
        }
    }

    @Override
    public void showCondition(OrderCondition condition, StockQuote stock, double maxAmt) {
        // The super call runs first even for a null condition; after that, a null condition leaves
        // the amount chooser untouched.
        super.showCondition(condition, stock, maxAmt);
        if (condition == null) {
            return;
        }
        // When createAmountPopup yields null the chooser is disabled; otherwise it is enabled.
        final OrderSelectPopup orderSelectPopup = createAmountPopup(condition);
        if (orderSelectPopup == null) {
            amountChooseType.setEnabled(false);
        } else {
            amountChooseType.setEnabled(true);
        }
        // The popup is captured as a final local, so each click shows the popup built for this
        // condition; the position event is reported whether or not a popup exists.
        amountChooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderSelectPopup != null) {
                    orderSelectPopup.showAtAnchor(view);
                }
                EventFacade.reportPosition(26000, 9);
            }
        });
    }

    @Override
    protected void bindOrderItem(OrderInfoViewHolder holder, HoldingInfo order, StringBuffer buf) {
        // Name and symbol come from the current stockInfo, not from the order being shown.
        holder.name.setText(stockInfo.getStock().name);
        holder.symbol.setText(stockInfo.getStock().symbol);
        holder.action.setText(buildOrderTitle(order));
        holder.orderType.setText(getString(R.string.order_auction));
        // Time-in-force, trading-hours, stop, condition and trail rows are hidden for every
        // auction order kind.
        holder.gtc.setVisibility(View.GONE);
        holder.gtcTag.setVisibility(View.GONE);
        holder.rth.setVisibility(View.GONE);
        holder.rthTag.setVisibility(View.GONE);
        String otype = getOrderType();
        // Market kinds show the short market label instead of a number; limit kinds show the price
        // that getOrder stored in the order's market value field.
        if (TextUtils.equals(otype, "MARKET_ON_CLOSE") || TextUtils.equals(otype, "MARKET_ON_OPENING")) {
            holder.price.setText(getString(R.string.order_mkt_short));
        } else {
            holder.price.setText(StockUtils.formatPrice(order.getMarketValue()));
        }
        String unit = TradeViewUtil.INSTANCE.getQuantityUnit(order.getSortOrder());
        // The amount, stored by getOrder in the average cost field, is cast to int, so 150.9 would
        // show as 150, followed by the unit chosen from the order's sort order value.
        holder.amount.setText(NumberFormatUtils.formatInteger((int) order.getAverageCost()) + unit);
        // The total arrives prebuilt in buf and is only formatted here.
        holder.total.setText(NumberFormatUtils.formatPreciseString(buf.toString()));
        holder.stopPriceTag.setVisibility(View.GONE);
        holder.stopPrice.setVisibility(View.GONE);
        holder.conditionTag.setVisibility(View.GONE);
        holder.condition.setVisibility(View.GONE);
        holder.trailTag.setVisibility(View.GONE);
        holder.trail.setVisibility(View.GONE);
    }

    @Override
    public void resetAfterOrder() {
        super.resetAfterOrder();
        // The time options are re-enabled below unless the current stock is type 32, which stays
        // locked to the opening auction.
        accountInfoView.clear();
        // Clears the account view and disables both chooser controls; the amount listener is
        // removed, so no old popup can open before showCondition attaches a new one.
        priceChooseType.setEnabled(false);
        setPriceSelectType("price_select_type_specified");
        if (orderSelectPopup != null) {
            orderSelectPopup.restoreSelection();
        }
        amountChooseType.setEnabled(false);
        amountChooseType.setOnClickListener(null);
        // Inputs are emptied and their hints returned to the generic price and amount prompts,
        // which also replaces the HKEX lot-size hint set in setStockInfo.
        priceInput.reset();
        amountInput.reset();
        priceInput.setEditTextHint(getString(R.string.order_input_price));
        amountInput.setEditTextHint(getString(R.string.order_input_amount));
        // A null stockInfo counts as not type 32, so all time options are re-enabled.
        if (stockInfo == null || stockInfo.getStock().type != 32) {
            for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
                timeTypeGroup.getGroup().getChildAt(i).setEnabled(true);
            }
        }
    }

    @Override
    public HoldingInfo getOrder() {
        // The price text is parsed directly, while commas are stripped from the amount first, so
        // "1,000" becomes 1000; the order kind goes into the currency field before the base class
        // builds the order.
        orderData.setMarketValue(NumberParser.parseDouble(priceInput.getEditText().getText().toString()));
        orderData.setAverageCost(NumberParser.parseDouble(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));
        orderData.setCurrency(getOrderType());
        return super.getOrder();
    }

    /**
     * Maps the two checked tags to an order kind: limit with open gives "LIMIT_ON_OPENING", market
     * with close gives "MARKET_ON_CLOSE", and so on; any unmatched pair falls back to
     * "LIMIT_ON_OPENING". Each group needs a checked button, because the tag is read from the view
     * found by the checked id.
     */
    public String getOrderType() {
        int priceId = priceTypeGroup.getGroup().getCheckedRadioButtonId();
        String priceTag = (String) priceTypeGroup.findViewById(priceId).getTag();
        int timeId = timeTypeGroup.getGroup().getCheckedRadioButtonId();
        String timeTag = (String) timeTypeGroup.findViewById(timeId).getTag();
        if ("price_type_lmt".equals(priceTag) && "time_type_open".equals(timeTag)) {
            return "LIMIT_ON_OPENING";
        } else if ("price_type_mkt".equals(priceTag) && "time_type_open".equals(timeTag)) {
            return "MARKET_ON_OPENING";
        } else if ("price_type_lmt".equals(priceTag) && "time_type_close".equals(timeTag)) {
            return "LIMIT_ON_CLOSE";
        } else if ("price_type_mkt".equals(priceTag) && "time_type_close".equals(timeTag)) {
            return "MARKET_ON_CLOSE";
        } else {
            return "LIMIT_ON_OPENING";
        }
    }

    @Override
    public void clearInputs() {
        super.clearInputs();
        // The null check lets this run before onCreateView has assigned amountInput.
        if(null !=amountInput){
            amountInput.clearText();
        }
    }

    @Override
    protected void showKeyboard(final EditText edit) {
        // The amount field and the price field each get their own keyboard mode.
        int mode = (edit == amountInput.getEditText() ? 6 : 2);
        keyboardHelper.show(mode, edit, new CustomKeyboardHelper.OnKeyInputListener() {
            @Override
            public void onKeyInput(EditText editText, int keyCode) {
                // Jump from the price input to the amount input
                if(editText == priceInput.getEditText() && keyCode == 100031) {
                    amountInput.getEditText().requestFocus();
                }
            }
        });
    }

    @Override
    protected void setOrderSide(String orderSide) {
        amountInput.setOrderSide(orderSide);
        priceInput.setOrderSide(orderSide);
    }

    @Override
    protected void setPriceSelectType(String priceType) {

    }
}
