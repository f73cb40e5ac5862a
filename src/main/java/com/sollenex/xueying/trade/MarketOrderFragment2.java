/*
 * Builds a market-order screen whose only input is the amount, with separate buy and sell buttons
 * that each call onSideChanged. onCreate makes a theme wrapper that onCreateView inflates with and
 * getContext returns, so onCreate must run before either of them. setStockInfo sets the amount
 * step and hint, showCondition wires the amount-type popup, and resetAfterOrder undoes both.
 * getOrder copies the amount, the quote price, the RTH and GTC choices and the type "MARKET" into
 * the shared orderData, then hands off to BaseOrderFragment.getOrder. updateButtonsEnabled gates
 * both buttons on orderState and a silent presenter check.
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
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.OrderInputLayout;

/**
 * Market order screen: the user enters only an amount, and the price sent is the latest quote price (currentPrice).
 * Buy and sell are separate buttons rather than a side choice.
 */
public class MarketOrderFragment2 extends BaseOrderFragment {
  /**
   * Found in onCreateView, so it is null until then; clearInputs checks for that, while the other
   * methods assume the view exists.
   */
  public OrderInputLayout amountInput;
  protected XmlCustomTextView buyButton;
  protected XmlCustomTextView sellButton;
  protected View amountTypeView;
  private View rootView;
  /**
   * Built from the current theme resource in onCreate; the inflater is cloned into it and
   * getContext returns it, so both see the same theme.
   */
  private ContextThemeWrapper themeContext;

  /**
   * Writes the order type into the caller's own bundle before attaching it, so args must be
   * non-null and the caller's bundle is changed.
   */
  public static BaseOrderFragment newInstance(Bundle args) {
    BaseOrderFragment fragment = new MarketOrderFragment2();
    args.putString("extra_order_type", "MARKET");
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
    // Cloning the inflater makes the layout resolve its attributes against the wrapped theme
    // rather than the activity's.
    inflater = inflater.cloneInContext(themeContext);
    rootView = inflater.inflate(R.layout.xy_trade_mkt_container, container, false);

    accountInfoView = rootView.findViewById(R.id.order_account_info);
    historyButton = rootView.findViewById(R.id.order_history_button);
    amountInput = rootView.findViewById(R.id.order_amount_input_container);
    amountTypeView = rootView.findViewById(R.id.order_amount_choose_type);
    buyButton = rootView.findViewById(R.id.order_buy_button);
    buyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSideChanged(true);
      }
    });
    sellButton = rootView.findViewById(R.id.order_sell_button);
    sellButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSideChanged(false);
      }
    });

    // For these accounts both labels get a small suffix rendered through Html.fromHtml; other
    // accounts keep the layout text.
    if (getAccount().isPtAccount()) {
      buyButton.setText(Html.fromHtml("买入<small>(模拟)</small>"));
      sellButton.setText(Html.fromHtml("卖出<small>(模拟)</small>"));
    }

    amountInput.setOrderInputLabel(getString(R.string.order_amount));
    amountInput.setInputLayoutListener(amountInputListener);
    amountInput.setEventParams(26000, 27);

    // Runs after the inputs exist, so the amount field starts on the side already held in
    // orderData.
    setOrderSide(orderData.getName());

    return rootView;
  }

  @Override
  public void setStockInfo(TradableStockInfo stockInfo) {
    super.setStockInfo(stockInfo);
    // The base method runs first, but the views exist only after onCreateView, so nothing on
    // screen is touched while the fragment is detached.
    if (!isAdded()) return;

    ((OrderContract.OrderView) presenter).onCancel();

    // Without a stock, the step and hint from the previous stock stay in place.
    if (stockInfo == null || stockInfo.getStock() == null) {
      return;
    }

    // The amount moves in lotSize steps, with 1.0 as the second bound.
    amountInput.setStepAndLimit(lotSize, 1.0);
    // The first matching case sets the hint: cash types, then the HKEX exchange, then stock type
    // 7, and other stocks keep the hint the field already had. For an HKEX stock with lotSize 500,
    // the hint is the smallest-unit text, then 500, then the share text.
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
    // The given text goes into the amount field and the cursor moves to its end, so further typing
    // appends.
    amountInput.getEditText().setText(title);
    amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
  }

  @Override
  protected void updateButtonsEnabled() {
    // State 1 enables the buttons without validation. State 0 needs the presenter to
    // validate without showing errors. Any other value disables them. The loading view follows the
    // same state.
    if (orderState == 1 || (orderState == 0 && ((OrderContract.OrderView) presenter).validate(false))) {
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

  /**
   * A null condition returns after the base call and leaves the amount-type view as it was. Each
   * non-null condition builds a new popup and replaces the click listener with one that captures
   * it. A null popup disables the view.
   */
  @Override
  public void showCondition(OrderCondition condition, StockQuote stockQuote, double effectiveRate) {
    super.showCondition(condition, stockQuote, effectiveRate);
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

        // The position event is reported on every click, whether or not a popup was shown.
        EventFacade.reportPosition(26000, 9);
      }
    });

  }

  /**
   * Fills a confirmation row. The amount comes from getAverageCost, where getOrder stores it, and
   * name and symbol come from stockInfo, which must hold a stock.
   */
  @Override
  protected void bindOrderItem(OrderInfoViewHolder holder, HoldingInfo order, StringBuffer filledAmount) {
    holder.name.setText(stockInfo.getStock().name);
    holder.symbol.setText(stockInfo.getStock().symbol);
    holder.action.setText(buildOrderTitle(order));

    holder.orderType.setText(getString(R.string.order_mkt));

    String remark = order.getRemark();

    // An empty remark hides both validity views. DAY and GTC set the text, and any other remark
    // leaves the views unchanged.
    if (TextUtils.isEmpty(remark)) {
      holder.gtcTag.setVisibility(View.GONE);
      holder.gtc.setVisibility(View.GONE);
    } else if (TextUtils.equals(remark, "DAY")) {
      holder.gtc.setText(getString(R.string.order_day));
    } else if (TextUtils.equals(remark, "GTC")) {
      holder.gtc.setText(getString(R.string.order_gtc));
    }

    // Market orders have no RTH row, so both views are hidden.
    holder.rth.setVisibility(View.GONE);
    holder.rthTag.setVisibility(View.GONE);

    // No numeric price is shown; the market short label takes its place.
    holder.price.setText(getString(R.string.order_mkt_short));

    final String unit = TradeViewUtil.INSTANCE.getQuantityUnit(order.getSortOrder());
    // The cast drops the fraction, so an amount of 12.7 shows as 12, followed by the unit picked
    // from the order's getSortOrder value.
    holder.amount.setText(NumberFormatUtils.formatInteger((int) order.getAverageCost()) + unit);

    // The total is the formatted filledAmount followed by the estimated label in parentheses.
    String value = String.format("%s(%s)", NumberFormatUtils.formatPreciseString(filledAmount.toString()), getString(R.string.order_price_estimated));

    holder.total.setText(value);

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

    // Assigned directly because setPriceSelectType in this class has an empty body.
    priceSelectType = "price_select_type_specified";

    // The amount-type view stays disabled and without a listener until the next showCondition.
    amountTypeView.setEnabled(false);
    amountTypeView.setOnClickListener(null);

    accountInfoView.clear();

    amountInput.reset();
    // The generic hint replaces any stock-specific one, and setStockInfo sets that again.
    amountInput.setEditTextHint(getString(R.string.order_input_amount));
  }

  @Override
  public void onQuoteUpdated(StockQuote quote) {
    super.onQuoteUpdated(quote);
    // Skips when detached or before a presenter exists; otherwise each quote calls
    // setLoading(false).
    if (!isAdded() || presenter == null) return;
    ((OrderContract.OrderView) presenter).setLoading(false);
  }

  @Override
  public void setPriceValue(String price, boolean byLimitQuotePrice) {

  }

  @Override
  public HoldingInfo getOrder() {
    // The price is the current quote price. The amount text has its formatting removed before
    // parsing.
    orderData.setMarketValue(currentPrice);
    // Commas are stripped before parsing, so "1,000" becomes 1000.0.
    double rate = NumberParser.parseDouble(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString()));
    orderData.setAverageCost(rate);

    // This is false when there is no accountInfoView.
    final boolean forceOnlyRTH = accountInfoView != null && accountInfoView.getOrderConditionsForceOnlyRTH();
    orderData.setTradable(forceOnlyRTH);

    // With no accountInfoView, the remark already in orderData is kept.
    if (accountInfoView != null) {
      orderData.setRemark(accountInfoView.getOrderConditionsPlaceGtc());
    }
    // The currency field carries the order type here, as it does in the stop screen.
    orderData.setCurrency("MARKET");

    return super.getOrder();
  }

  @Override
  protected void showKeyboard(EditText editText) {
    // custom keyboard type: 6 for the amount input, 2 otherwise
    int keyboardFactoryType = 2;
    // Compares by reference with the amount field's EditText; the key listener below ignores every
    // key.
    if (editText == amountInput.getEditText()) {
      keyboardFactoryType = 6;
    }

    keyboardHelper.show(keyboardFactoryType, editText, new CustomKeyboardHelper.OnKeyInputListener() {
      @Override
      public void onKeyInput(EditText editText, int keyCode) {

      }
    });
  }

  @Override
  protected void setOrderSide(String orderSide) {
    // Only the amount input exists here, so it is the only one told the side.
    amountInput.setOrderSide(orderSide);
  }

  @Nullable
  @Override
  public Context getContext() {
    // Returns the theme wrapper instead of the activity, so anything resolving resources through
    // getContext uses the chosen theme. It is null before onCreate.
    return themeContext;
  }

  @Override
  protected String getCompletedEventName() {
    // Differs from the stop screen's "advanced_order_completed" event name.
    return "order_completed";
  }

  @Override
  protected void setPriceSelectType(String type) {

  }

  @Override
  public void clearInputs() {
    super.clearInputs();
    // clearInputs can run before onCreateView, when amountInput is still null.
    if (amountInput != null) {
      amountInput.clearText();
    }
  }
}
