/*
 * Builds a stop and stop-limit order screen with a side group, a type group, trigger, limit-price
 * and amount inputs, and one submit button that calls confirmOrder. getOrder reads every widget
 * into the shared orderData on each call. isSubmittable, updateComparisonTip and the type listener
 * all call it, so each of them also rewrites orderData. Quote updates set the trigger field's base
 * text to currentPrice and refresh a percentage tip comparing trigger and quote. The presenter is
 * an OrderPresenter for "STOP" created through createPresenter and createOrderView. onCreateView
 * must finish before getOrder or the tip run, since both read its views.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.gear.util.NumberParser;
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
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.order.OrderPresenter;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.OrderInputLayout;
import com.sollenex.xueying.trade.view.TradeRadioGroup;

import java.text.DecimalFormat;

public class StopOrderFragment extends BaseOrderFragment {
  /**
   * Hidden in single-direction mode, and getOrder then skips it.
   */
  protected TradeRadioGroup sideRadioGroup;
  /**
   * Its tags are "STOP" and "STOP_LIMIT", which getOrder copies into the currency field.
   */
  protected TradeRadioGroup typeRadioGroup;
  /**
   * Limit price, read only for STOP_LIMIT and stored as the market value.
   */
  public OrderInputLayout priceInput;
  public OrderInputLayout amountInput;
  /**
   * Trigger price, stored by getOrder as the profit field and compared with currentPrice in the
   * tip.
   */
  protected OrderInputLayout stopPriceInput;
  protected XmlCustomTextView submitButton;
  protected View amountTypeView;
  protected View priceTypeView;
  private View rootView;
  /**
   * Wraps the limit-price input and is hidden while STOP is chosen.
   */
  private View priceContainer;
  private View faqView;
  private TextView popTipText;
  /**
   * Holds the comparison tip, which updateComparisonTip shows only while the trigger field has
   * focus and a nonzero value.
   */
  private View popTipView;
  private ContextThemeWrapper themeContext;

  /**
   * Delegates so the presenter is the OrderPresenter from createOrderView; the rest of the class
   * casts it to OrderContract.OrderView.
   */
  @Override
  public Presenter createPresenter() {
    return createOrderView();
  }

  /**
   * Writes the order type into the caller's own bundle, which must be non-null and is changed by
   * this call.
   */
  public static BaseOrderFragment newInstance(Bundle args) {
    BaseOrderFragment fragment = new StopOrderFragment();
    args.putString("extra_order_type", "STOP");
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.themeContext = new ContextThemeWrapper(getActivity(), ThemeManager.getInstance().getCurrentThemeRes());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    inflater = inflater.cloneInContext(themeContext);
    // Inflating through the cloned inflater applies the theme wrapper built in onCreate.
    rootView = inflater.inflate(R.layout.xy_trade_stp_container, container, false);

    accountInfoView = rootView.findViewById(R.id.order_account_info);
    historyButton = rootView.findViewById(R.id.order_history_button);
    stopPriceInput = rootView.findViewById(R.id.order_stop_price_input_container);
    popTipView = rootView.findViewById(R.id.order_pop_tip);
    popTipText = rootView.findViewById(R.id.order_pop_tip_text);

    // The stop-price button is disabled and not kept in a field.
    View stopButton = rootView.findViewById(R.id.order_stop_price_button);
    stopButton.setEnabled(false);

    sideRadioGroup = rootView.findViewById(R.id.order_action_choose);
    // When the group is hidden, getOrder never reads it, and the side stays whatever orderData
    // already holds.
    if (TradeNavigator.isSingleDirectionMode()) {
      sideRadioGroup.setVisibility(View.GONE);
    } else {
      sideRadioGroup.setVisibility(View.VISIBLE);
      sideRadioGroup.setTitle(getString(R.string.order_direction));
      sideRadioGroup.addRadioButton(getString(R.string.order_buy), "BUY", false);
      sideRadioGroup.addRadioButton(getString(R.string.order_sell), "SELL", true);

      // A side change only refreshes the tip text; the button state is not recomputed here.
      sideRadioGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
        @Override
        public void onSelected(String value) {
          updateComparisonTip();
        }
      });
    }

    typeRadioGroup = rootView.findViewById(R.id.order_type_choose);
    typeRadioGroup.setTitle(getString(R.string.order_quote));
    typeRadioGroup.addRadioButton(getString(R.string.order_mkt_short), "STOP", true);
    typeRadioGroup.addRadioButton(getString(R.string.order_lmt_short), "STOP_LIMIT", false);

    // The presenter's onCancel runs first. The order is then rebuilt, the limit-price container is
    // shown or hidden, and the button is re-evaluated against the new type.
    typeRadioGroup.setOnCheckChangeListener(new TradeRadioGroup.OnTagSelectedListener() {
      @Override
      public void onSelected(String value) {
        ((OrderContract.OrderView) presenter).onCancel();
        orderData.setCurrency(value);

        // Called for its side effect: it runs getOrder(), which copies the current inputs into
        // orderData.
        isSubmittable(false);
        // Only STOP_LIMIT shows the limit-price input; for STOP, getOrder writes 0 as the limit
        // price.
        priceContainer.setVisibility(TextUtils.equals(value, "STOP") ? View.GONE : View.VISIBLE);
        updateButtonsEnabled();

        setOrderEditable(false);
        setHistoryVisible(false);
      }
    });

    priceInput = rootView.findViewById(R.id.order_price_input_container);
    priceContainer = rootView.findViewById(R.id.order_price_container);
    priceTypeView = rootView.findViewById(R.id.order_price_choose_type);
    amountInput = rootView.findViewById(R.id.order_amount_input_container);
    amountTypeView = rootView.findViewById(R.id.order_amount_choose_type);
    submitButton = rootView.findViewById(R.id.order_button);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmOrder();
      }
    });

    stopPriceInput.setOrderInputLabel(getString(R.string.order_price));
    priceInput.setOrderInputLabel(getString(R.string.order_price));
    amountInput.setOrderInputLabel(getString(R.string.order_amount));
    // Price and amount use the base listeners, while the trigger uses stopPriceListener below,
    // which also updates the tip.
    priceInput.setInputLayoutListener(priceInputListener);
    amountInput.setInputLayoutListener(amountInputListener);

    priceInput.setEventParams(26000, 26);
    amountInput.setEventParams(26000, 27);

    stopPriceInput.setInputLayoutListener(stopPriceListener);

    // Placed after all three inputs are found, because setOrderSide touches each of them.
    setOrderSide(orderData.getName());

    faqView = rootView.findViewById(R.id.order_type_faq);
    faqView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The type is read at click time. "STOP" opens the STP anchor of the order explanation
        // page, and any other tag opens STPLMT.
        int checkedRadioButtonId = typeRadioGroup.getGroup().getCheckedRadioButtonId();
        View button = typeRadioGroup.findViewById(checkedRadioButtonId);
        String type = (String) button.getTag();

        if (TextUtils.equals("STOP", type)) {
          DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=order" + "#STP"));
        } else {
          DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=order" + "#STPLMT"));
        }
      }
    });

    return rootView;
  }

  @Override
  public OrderContract.OrderView createOrderView() {
    // Each call builds a new presenter for "STOP" with the account current at that moment.
    return new OrderPresenter(this, "STOP", getAccount());
  }

  @Override
  public void setStockInfo(TradableStockInfo stockInfo) {
    super.setStockInfo(stockInfo);
    // Views exist only after onCreateView, so nothing is set while the fragment is detached.
    if (!isAdded()) return;

    ((OrderContract.OrderView) presenter).onCancel();

    // Only a null stockInfo returns here; the stock inside it is read below.
    if (stockInfo == null) {
      return;
    }

    // Limit and trigger prices share tickSize and variableTickSize, so both move in the same
    // increments, while the amount moves by lotSize.
    priceInput.setStepAndLimit(tickSize, 0.01);
    priceInput.setVariableStepSize(variableTickSize);

    amountInput.setStepAndLimit(lotSize, 1.0);
    stopPriceInput.setStepAndLimit(tickSize, 0.01);
    stopPriceInput.setVariableStepSize(variableTickSize);

    // Same hint rules as the market screen: cash types, then HKEX with the lot size, then stock
    // type 7. Other stocks keep the current hint.
    if (StockUtils.isCashType(stockInfo.getStock().getType())) {
      amountInput.setEditTextHint(getString(R.string.order_input_amount));
    } else if (TextUtils.equals(stockInfo.getTrade().getEtype(), "HKEX")) {
      amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + stockInfo.getStock().lotSize + getString(R.string.order_share));
    } else if (stockInfo.getStock().type == 7) {
      amountInput.setEditTextHint(getString(R.string.stock_option_trade_tip, stockInfo.getStock().contractSize));
    }
  }

  @Override
  public void showTitle(String title) {
    // Puts the given text in the amount field and moves the cursor to its end.
    amountInput.getEditText().setText(title);
    amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
  }

  @Override
  protected void updateButtonsEnabled() {
    // State 1 always enables the button. State 0 needs isSubmittable, and any other
    // value disables it. The loading view follows the same state.
    if ((orderState == 1 || (orderState == 0 && isSubmittable(false)))) {
      submitButton.setEnabled(true);

      if (orderView != null) {
        orderView.setLoadingVisible(true);
      }
    } else {
      submitButton.setEnabled(false);

      if (orderView != null) {
        orderView.setLoadingVisible(false);
      }
    }
  }

  @Override
  public void switchOrderSide(String type) {
    // The tip text depends on the side, so it is refreshed after the base switch.
    super.switchOrderSide(type);
    updateComparisonTip();
  }

  @Override
  protected void setOrderSide(String orderSide) {
    // All three inputs receive the side, unlike the market screen, which has only an amount.
    amountInput.setOrderSide(orderSide);
    priceInput.setOrderSide(orderSide);
    stopPriceInput.setOrderSide(orderSide);
  }

  /**
   * Reads the fields the same way fillOrderRow does: getAverageCost() is the amount, getCurrency()
   * the order type, getMarketValue() the limit price and getProfit() the trigger price. A zero
   * amount or trigger blocks submission, and so does a zero limit price on STOP_LIMIT. For
   * example, amount 100, STOP_LIMIT and limit 0 give false. This also rewrites orderData through
   * getOrder().
   */
  private boolean isSubmittable(boolean showError) {
    // Returns before getOrder, so a missing stock leaves orderData untouched.
    if (stockInfo == null) return false;

    HoldingInfo order = getOrder();

    boolean isSubmittable = true;
    // The checks run in order, and the first zero found makes the order unsubmittable.
    if (order.getAverageCost() == 0) {
      isSubmittable = false;
    } else if (TextUtils.equals(order.getCurrency(), "STOP_LIMIT") && order.getMarketValue() == 0) {
      isSubmittable = false;
    } else if (order.getProfit() == 0) {
      isSubmittable = false;
    }

    return isSubmittable;
  }

  @Override
  public void showCondition(OrderCondition condition, StockQuote stockQuote, double effectiveRate) {
    super.showCondition(condition, stockQuote, effectiveRate);
    // A null condition keeps the old listener. Otherwise the listener is replaced with one
    // capturing the new popup, and the view is disabled when there is no popup.
    if (condition == null) return;
    final OrderSelectPopup popup = createAmountPopup(condition);

    if (popup == null) {
      amountTypeView.setEnabled(false);
    } else {
      amountTypeView.setEnabled(true);
    }

    amountTypeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (popup != null) {
          popup.showAtAnchor(v);
        }

        // Reported on every click, whether a popup is shown or not.
        EventFacade.reportPosition(26000, 9);
      }
    });
  }

  @Override
  protected void bindOrderItem(OrderInfoViewHolder holder, HoldingInfo order, StringBuffer filledAmount) {
    // Name and symbol come from stockInfo, which must hold a stock.
    holder.name.setText(stockInfo.getStock().name);
    holder.symbol.setText(stockInfo.getStock().symbol);
    holder.action.setText(buildOrderTitle(order));

    holder.orderType.setText(getString(R.string.order_stp));

    // 订单有效期
    String remark = order.getRemark();

    // An empty remark hides both views. Values other than DAY and GTC leave them as they were.
    if (TextUtils.isEmpty(remark)) {
      holder.gtcTag.setVisibility(View.GONE);
      holder.gtc.setVisibility(View.GONE);
    } else if (TextUtils.equals(remark, "DAY")) {
      holder.gtc.setText(getString(R.string.order_day));
    } else if (TextUtils.equals(remark, "GTC")) {
      holder.gtc.setText(getString(R.string.order_gtc));
    }

    // 仅在RTH执行
    if (StockUtils.supportsStopLimit(stockInfo.getStock().type) && TextUtils.equals(order.getCurrency(), "STOP_LIMIT")) {
      // Shown only for STOP_LIMIT on types that support it. isTradable holds the forceOnlyRTH
      // value from getOrder; true shows the order_no text and false shows order_yes.
      holder.rth.setText(getString(order.isTradable() ? R.string.order_no : R.string.order_yes));
    } else {
      holder.rth.setVisibility(View.GONE);
      holder.rthTag.setVisibility(View.GONE);
    }

    // 委托价格
    String priceText;
    // STOP shows the market label and an estimated total, while STOP_LIMIT shows the formatted
    // limit price and the plain total.
    if (TextUtils.equals(order.getCurrency(), "STOP")) {
      priceText = getString(R.string.order_mkt_short);

      String value = String.format("%s(%s)", NumberFormatUtils.formatPreciseString(filledAmount.toString()), getString(R.string.order_price_estimated));
      holder.total.setText(value);
    } else {
      priceText = StockUtils.formatPrice(order.getMarketValue());
      holder.total.setText(NumberFormatUtils.formatPreciseString(filledAmount.toString()));
    }
    holder.price.setText(priceText);

    // 委托数量
    final String unit = TradeViewUtil.INSTANCE.getQuantityUnit(order.getSortOrder());
    // The int cast drops any fraction, so 12.7 shows as 12.
    holder.amount.setText(NumberFormatUtils.formatInteger((int) order.getAverageCost()) + unit);

    // 触发价格
    holder.stopPrice.setText(StockUtils.formatPrice(order.getProfit()));

    // 追踪比例
    holder.trail.setVisibility(View.GONE);
    holder.trailTag.setVisibility(View.GONE);

    // 条件触发
    holder.condition.setVisibility(View.GONE);
    holder.conditionTag.setVisibility(View.GONE);
  }

  @Override
  public void resetAfterOrder() {
    super.resetAfterOrder();

    // After the base reset, this clears the account info, restores the popup selection, disables
    // both choose-type views and hides the tip.
    accountInfoView.clear();
    // This class's setPriceSelectType has an empty body, so this call changes no field here.
    setPriceSelectType("price_select_type_specified");
    // The popup selection is restored only when a popup exists.
    if (orderSelectPopup != null) orderSelectPopup.restoreSelection();
    amountTypeView.setEnabled(false);
    amountTypeView.setOnClickListener(null);
    priceTypeView.setEnabled(false);

    // INVISIBLE keeps the tip's space in the layout, so the form does not shift when the tip
    // reappears.
    popTipView.setVisibility(View.INVISIBLE);

    // All three inputs are reset before their hints are set, so each one shows its placeholder.
    stopPriceInput.reset();
    priceInput.reset();

    amountInput.reset();
    priceInput.setEditTextHint(getString(R.string.order_input_price));
    amountInput.setEditTextHint(getString(R.string.order_input_amount));
    stopPriceInput.setEditTextHint(getString(R.string.order_input_trigger_price_placeholder));
  }

  @Override
  public void setPriceValue(String price, boolean byLimitQuotePrice) {

  }

  @Override
  public HoldingInfo getOrder() {
    // The order type is taken from the checked radio tag on every call, so the on-screen choice
    // always overrides orderData.
    final int checkedRadioOrderId = typeRadioGroup.getGroup().getCheckedRadioButtonId();
    View radioButton = typeRadioGroup.findViewById(checkedRadioOrderId);

    String type = (String) radioButton.getTag();
    orderData.setCurrency(type);

    // STOP writes 0, so an earlier limit price never reaches the order; STOP_LIMIT parses the
    // limit field as typed.
    if (TextUtils.equals("STOP", type)) {
      orderData.setMarketValue(0d);
    } else {
      double price = NumberParser.parseDouble(priceInput.getEditText().getText().toString());
      orderData.setMarketValue(price);
    }

    // Only the amount has commas stripped. "1,000" becomes 1000.0, while price and trigger text
    // are parsed as they are.
    double rate = NumberParser.parseDouble(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString()));
    orderData.setAverageCost(rate);

    // False when accountInfoView is absent, and the remark then keeps its old value.
    final boolean forceOnlyRTH = accountInfoView != null && accountInfoView.getOrderConditionsForceOnlyRTH();
    orderData.setTradable(forceOnlyRTH);

    if (accountInfoView != null) {
      orderData.setRemark(accountInfoView.getOrderConditionsPlaceGtc());
    }

    // Only a visible side group overrides the side already in orderData.
    if (!TradeNavigator.isSingleDirectionMode()) {
      // The side comes from the checked radio's tag, "BUY" or "SELL".
      final int checkedRadioSideId = sideRadioGroup.getGroup().getCheckedRadioButtonId();
      View radio = sideRadioGroup.findViewById(checkedRadioSideId);
      String side = (String) radio.getTag();

      orderData.setName(side);
    }

    double stopPrice = NumberParser.parseDouble(stopPriceInput.getEditText().getText().toString());
    // The trigger goes into the profit field, which isSubmittable and bindOrderItem read.
    orderData.setProfit(stopPrice);

    // Every field is written before the base method runs.
    return super.getOrder();
  }

  @Override
  public void onQuoteUpdated(StockQuote quote) {
    super.onQuoteUpdated(quote);
    if (!isAdded()) return;

    // currentPrice is read after the base call; it becomes the trigger field's base text, and then
    // the tip is recomputed.
    stopPriceInput.setEditTextBaseText(currentPrice);
    updateComparisonTip();
  }

  private OrderInputLayout.OnInputListener stopPriceListener = new OrderInputLayout.OnInputListener() {
    // Holds the last value passed to onLongPressChanged; onTextInput and onLongPressChanged read
    // it.
    private boolean longPressed = false;

    @Override
    public void onKeyBoardHide(final boolean needsScrollDown) {
      // Only an activity implementing QuoteChartListener is told; other activities get nothing.
      if (getActivity() instanceof TradeCallbacks.QuoteChartListener) {
        ((TradeCallbacks.QuoteChartListener) getActivity()).setLoading(needsScrollDown);
      }
    }

    @Override
    public void onFocusChanged(EditText input, boolean hasFocus) {
      // The tip's visibility depends on focus, so every focus change refreshes it.
      if (isAdded()) {
        updateComparisonTip();
      }

      if (hasFocus) {
        showKeyboard(input);
      }
    }

    @Override
    public void onTextInput(EditText input, CharSequence content, int start, int before, int count) {
      // setLoading gets false while longPressed is set and true otherwise. Buttons and tip then
      // follow each edit.
      if (isAdded()) {
        ((OrderContract.OrderView) presenter).setLoading(!longPressed);

        updateButtonsEnabled();
        updateComparisonTip();
      }
    }

    @Override
    public void onAmountChanged() {

    }

    @Override
    public boolean isValidInput(CharSequence content) {
      // Accepts up to 7 integer digits with an optional dot and up to 5 decimals, or empty text.
      // "1234567.12345" and "12." pass, while "12345678" and ".5" fail.
      return content.toString().matches("((\\d{1,7}([\\.]\\d{0,5})?)|(\\s{0}))");
    }

    @Override
    public void onLongPressChanged(boolean longPressed) {
      // Acts only when the flag goes from true to false, passing whether priceSelectType equals
      // the specified type.
      if (this.longPressed && !longPressed) {
        ((OrderContract.OrderView) presenter).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
      }

      this.longPressed = longPressed;
    }

    @Override
    public void onEditTextClick(EditText editText) {
      // Opens the keyboard on click as well as on focus gain.
      showKeyboard(editText);
    }
  };

  /**
   * Compares the trigger with currentPrice as a percentage. With base 20 and trigger 18 the
   * difference is -10, shown to a sell as a 10.00% drop. A buy needs a trigger above base and a
   * sell needs one below. At 100% or more, the "more than 100" text replaces the number. The tip
   * is visible only while the trigger field has focus and holds a nonzero value.
   */
  private void updateComparisonTip() {
    // Without a stock, neither visibility nor text changes.
    if (stockInfo == null) return;

    double stopPrice = NumberParser.parseDouble(stopPriceInput.getEditText().getText().toString());

    if (stopPriceInput.getEditText().hasFocus()) {
      popTipView.setVisibility(stopPrice == 0 ? View.INVISIBLE : View.VISIBLE);
    } else {
      popTipView.setVisibility(View.INVISIBLE);
    }

    // Always two decimals, so 12.5 prints as 12.50.
    DecimalFormat format = new DecimalFormat("0.00");

    // With currentPrice 0, a positive trigger gives Infinity, which takes the "more than 100" branch.
    // A zero trigger gives NaN, which fails every comparison and shows the invalid-price text.
    double difference = (stopPrice - currentPrice) / currentPrice * 100;
    String percent = "";
    // The sign is dropped here, and the rise or drop label carries the direction. Base 20 and
    // trigger 25 give 25.00.
    if (difference >= 0) {
      percent = format.format(difference);
    } else {
      percent = format.format(-difference);
    }

    // getName() holds the side here, and calling getOrder() also refreshes orderData. Any side
    // other than BUY or SELL leaves the tip text unchanged.
    String action = getOrder().getName();
    if (TextUtils.equals(action, "BUY")) {
      // For a buy, base 20 and trigger 45 give 125, which is not below 100, so the "more than 100"
      // text is shown. A trigger at or below 20 shows the buy-invalid text.
      if (difference > 0) {
        String text;
        if (difference < 100) {
          text = String.format("%s%s%s%%", getString(R.string.order_compare_to_current), getString(R.string.stock_rise_short), percent);
        } else {
          text = String.format("%s%s%s", getString(R.string.order_compare_to_current), getString(R.string.stock_rise_short), getString(R.string.tip_order_trail_more_than_100));
        }
        popTipText.setText(text);
      } else {
        popTipText.setText(getString(R.string.tip_order_trail_buy_invalid_price));
      }
    } else if (TextUtils.equals(action, "SELL")) {
      // For a sell, trigger 0 gives exactly -100, which takes the "more than 100" branch, though
      // the tip is hidden for a zero trigger. A trigger at or above base shows the sell-invalid
      // text.
      if (difference < 0) {
        String text;
        if (difference > -100) {
          text = String.format("%s%s%s%%", getString(R.string.order_compare_to_current), getString(R.string.stock_drop_short), percent);
        } else {
          text = String.format("%s%s%s", getString(R.string.order_compare_to_current), getString(R.string.stock_drop_short), getString(R.string.tip_order_trail_more_than_100));
        }
        popTipText.setText(text);
      } else {
        popTipText.setText(getString(R.string.tip_order_trail_sell_invalid_price));
      }
    }
  }

  @Override
  protected String getCompletedEventName() {
    // Differs from the market screen's "order_completed" event name.
    return "advanced_order_completed";
  }

  @Override
  protected void setPriceSelectType(String type) {

  }

  @Override
  public void clearInputs() {
    super.clearInputs();
    // Only the amount is cleared, and trigger and limit price keep their text. The null check
    // covers calls before onCreateView.
    if (amountInput != null) {
      amountInput.clearText();
    }
  }

  @Override
  protected void showKeyboard(EditText editText) {
    // custom keyboard type: 6 for the amount input, 2 otherwise
    int keyboardFactoryType = 2;
    // The amount gets keyboard type 6, and price and trigger get type 2.
    if (editText == amountInput.getEditText()) {
      keyboardFactoryType = 6;
    }

    keyboardHelper.show(keyboardFactoryType, editText, new CustomKeyboardHelper.OnKeyInputListener() {
      @Override
      public void onKeyInput(EditText editText, final int keyCode) {
        // Key handling applies only to keys typed into the trigger field.
        if (editText != stopPriceInput.getEditText()) return;

        // key 100031 moves focus from the trigger price to the amount input
        if (keyCode == 100031) {
          amountInput.getEditText().requestFocus();
        }
      }
    });
  }

  @Nullable
  @Override
  public Context getContext() {
    // Returns the theme wrapper, which is null before onCreate.
    return themeContext;
  }
}
