/*
 * Builds the shared order-entry screen that each concrete order type extends, collecting price,
 * quantity, side and stock into one HoldingInfo and handing it to an OrderPresenter created from
 * the arguments. Quote and order-book updates keep tick size, lot size and reference prices
 * current, and subclasses fill the price field from them. Confirming runs a chain of dialogs:
 * market-order tip, then active-order warning, then price, tick and lot checks, then short-sell
 * warning, then the final confirmation. Each step calls the next only when it passes or the user
 * continues. Order state goes out on the EventBus: 5 after a confirmed order, and 0 again after an
 * error or cancel.
 */
package com.sollenex.xueying.trade.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.router.DefaultUrlOpener;
import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.DecimalUtils;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.BackgroundConfig;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.classes.PresenterFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.FingerTutorialActivity;
import com.sollenex.xueying.trade.LimitOrderOpenAccountFragment;
import com.sollenex.xueying.trade.MarketOrderFragment;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.OrderActionListener;
import com.sollenex.xueying.trade.OrderInfoViewHolder;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.ValueContainer;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.bundle.OrderBundleHost;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.callback.TradeCallbacks;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.OrderPageSetting;
import com.sollenex.xueying.trade.model.Preview;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.order.OrderPresenter;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.view.OrderInputLayout;
import com.sollenex.xueying.trade.view.TradeOrderView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Base fragment for one order form. Subclasses supply price filling, side switching, button state,
 * the completion event name and the confirmation row binding, while this class owns validation and
 * the dialogs.
 */
public abstract class BaseOrderFragment extends PresenterFragment implements OrderContract.OrderPresenter, OrderActionListener {
    /**
     * Order quantity read from the "extra_amount" argument in onCreate; stays 0 when no arguments
     * are given.
     */
    protected int amount = 0; // 委托数量
    /**
     * Order type string from the arguments; loadOrderPageSetting falls back to it when orderData
     * has no currency value set.
     */
    protected String orderType;
    /**
     * Single order object reused for the fragment's whole life; getOrder refreshes its stock
     * fields on every call, and its name holds the side, "BUY" or "SELL".
     */
    protected HoldingInfo orderData = new HoldingInfo();
    protected String orderSide;
    protected View historyButton;
    /**
     * Code used to look up the stored page setting; -1000 until loadOrderPageSetting or
     * setOrderCode sets it.
     */
    protected int orderCode = -1000;
    /**
     * 5 means the order was confirmed and blocks confirmOrder and onSideChanged from confirming
     * again; showError puts it back to 0.
     */
    protected int orderState = 0; // 委托操作状态
    protected TradableStockInfo stockInfo; // 委托的股票数据信息
    /**
     * Last price from onQuoteUpdated; the limit-price sanity check in checkPriceAndLot skips
     * itself while this is 0.
     */
    protected double currentPrice;  // 当前股票价格
    protected double buy1Price;
    protected double sell1Price;
    /**
     * 0 means no tick-size rule is known, which turns off the tick-step check unless
     * variableTickSize is set.
     */
    protected double tickSize; //最小价位
    /**
     * Reset to 1 by resetStock so the remainder checks in calcAmount and checkPriceAndLot have a
     * usable divisor before the first quote arrives.
     */
    protected double lotSize; // 股数步长
    /**
     * Passed to StockUtils.getTickSize together with the price, so the step used can depend on the
     * price level.
     */
    protected String variableTickSize; // 变价下的最小价位

    /**
     * 1001 makes the amount popup list only the current side's choices; any other value lists both
     * buy and sell choices.
     */
    protected int orderVersion = 1000;
    protected AccountInfoView accountInfoView; // 委托时账户信息
    /**
     * Decides which quote feeds the price field: market type follows the last price, follow-buy-1
     * and follow-sell-1 follow the order book, and "specified" means the user typed the price.
     */
    protected String priceSelectType; // 默认价格的类型
    protected OrderSelectPopup orderSelectPopup;
    protected TradeOrderView orderView;  //交易的详细View
    protected CustomKeyboardHelper keyboardHelper = null;
    protected OrderPageSetting pageSetting; // 委托跨页时页面条件

    protected int amountIndex;  // 选择数量的位置

    /**
     * Layout inflater cloned into themeWrapper, so every dialog and popup view this class inflates
     * takes the trade theme instead of the activity's theme.
     */
    private LayoutInflater inflater;
    private ContextThemeWrapper themeWrapper;
    /**
     * Kept even before the fragment is attached, so onViewCreated can apply an order-book item
     * that arrived earlier.
     */
    private StockTradePankou.PankouTradeItem pankouItem;
    private CustomKeyboardHelper.OnVisibilityChangeListener keyboardListener = null;
    /**
     * Last condition passed to showCondition; read by the amount popup, the active-order warning,
     * the short-sell check and the confirmation dialog, and each of them treats null as "no
     * information".
     */
    private OrderCondition orderCondition;

    /**
     * The presenter is the order view made by createOrderView, so every later cast of presenter to
     * OrderContract.OrderView relies on this.
     */
    @Override
    public Presenter createPresenter() {
        return createOrderView();
    }

    /**
     * Builds the themed context and inflater before any view exists, then reads type, version,
     * side and amount from the arguments. The side defaults to "BUY" and is copied into
     * orderData's name right away, because the side checks all read it from there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeWrapper = new ContextThemeWrapper(getActivity(), ThemeManager.getInstance().getCurrentThemeRes());
        inflater = getActivity().getLayoutInflater().cloneInContext(themeWrapper);
        if (getArguments() != null) {
            orderType = getArguments().getString("extra_order_type");
            orderVersion = getArguments().getInt("extra_order_version", 1000);
            orderSide = getArguments().getString("extra_order_side", "BUY");
            orderData.setName(orderSide);
            amount = getArguments().getInt("extra_amount");
        }
    }

    /**
     * Order matters here: the stock is reset first, the keyboard helper must exist before any
     * input listener fires, and the stock already shown by orderView is applied before the layout
     * and page setting load. An order-book item stored before attachment is applied last, so
     * follow-price modes get a value as soon as the view exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetStock();
        initKeyboardHelper();
        if (orderView != null) {
            setStockInfo(orderView.getTradableStockInfo());
            if (historyButton != null) {
                historyButton.setSelected(orderView.isSubmitEnabled());
                historyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the selection first so orderView receives the button in its new
                        // state.
                        v.setSelected(!v.isSelected());
                        orderView.onOrderHistoryButtonClick(v);
                    }
                });
            }
        }
        updateTradeLayout();
        loadOrderPageSetting(orderCode);
        if (pankouItem != null) {
            setPankouItem(pankouItem);
        }
    }

    /**
     * Reads the account from the arguments; the fragment must be created with arguments holding
     * "extra_account_value".
     */
    @NotNull
    public TradeAccount getAccount() {
        return getArguments().getParcelable("extra_account_value");
    }

    /**
     * Empty hook that both input listeners call on focus and click; subclasses override it to show
     * their own keyboard.
     */
    protected void showKeyboard(EditText anchorView) {
    }

    @Override
    public void onPriceChanged(String price) {
        setPriceValue(price, false);
    }

    public abstract void setPriceValue(String price, boolean byLimitQuotePrice);

    protected abstract void setPriceSelectType(String priceSelectType);

    protected abstract void setOrderSide(String orderSide);

    /**
     * 获取用户的输入数据
     */
    @Override
    public HoldingInfo getOrder() {
        if (stockInfo != null) {
            if (stockInfo.getStock() != null) {
                orderData.setMarket(stockInfo.getStock().symbol);
                orderData.setSortOrder(stockInfo.getStock().type);
                orderData.setTag(stockInfo.getStock().exchange);
            }
            if (stockInfo.getTrade() != null) {
                orderData.setExchange(stockInfo.getTrade().getEtype());
            }
        }
        return orderData;
    }

    /**
     * Stores the new side in both the field and orderData, then lets the subclass update its
     * views. The UI steps run only while the fragment is added and resumed. Any open preview and
     * history are closed, since they showed the other side.
     */
    public void switchOrderSide(String side) {
        orderSide = side;
        orderData.setName(side);
        setOrderSide(side);
        if (isAdded() && isResumed()) {
            // With a stock selected the presenter hides the keyboard; without one, only the
            // cash-to-buy area of the account view is refreshed from the updated order.
            if (stockInfo != null) {
                ((OrderContract.OrderView) presenter).hideKeyboard();
            } else {
                if (accountInfoView != null) {
                    accountInfoView.updateCashBuyContainer(getOrder());
                }
            }
            updateButtonsEnabled();
            setOrderEditable(false);
            setHistoryVisible(false);
        }
    }

    protected abstract void updateButtonsEnabled();

    /**
     * A null condition is ignored, so the last known condition stays in use for later checks.
     */
    @Override
    public void showCondition(OrderCondition evt, StockQuote quote, double price) {
        if (evt == null) {
            return;
        }
        orderCondition = evt;
        if (accountInfoView != null) {
            accountInfoView.bindOrder(evt, getOrder(), quote, price);
        }
    }

    @Override
    public void finishHostRefresh() {
        if (getActivity() instanceof OrderBundleHost) {
            ((OrderBundleHost) getActivity()).finishRefresh();
        }
    }

    /**
     * Called through createPresenter, so getAccount must already work when the presenter is first
     * created.
     */
    public OrderContract.OrderView createOrderView() {
        return new OrderPresenter(this, orderType, getAccount());
    }

    /**
     * Confirms only when the presenter's validation passes and the order isn't already finished
     * (state 5). The position event is reported on every call, confirmed or not.
     */
    public void confirmOrder() {
        if (((OrderContract.OrderView) presenter).validate(true) && orderState != 5) {
            ((OrderContract.OrderView) presenter).onConfirm();
        }
        EventFacade.reportPosition(26000, 13);
    }

    /**
     * Same guard as confirmOrder, but it sets the side on orderData first so the confirmed order
     * carries the button's side.
     */
    public void onSideChanged(boolean isBuyAction) {
        if (((OrderContract.OrderView) presenter).validate(true) &&
                orderState != 5) {
            orderData.setName(isBuyAction ? "BUY" : "SELL");
            ((OrderContract.OrderView) presenter).onConfirm();
        }
        // Two of the order fragments report a generic tracking event; all others report a separate
        // buy or sell position.
        if (this instanceof LimitOrderOpenAccountFragment || this instanceof MarketOrderFragment) {
            TrackEvent trackEvent = new TrackEvent(7200, 3);
            trackEvent.addProperty("type", "order");
            EventFacade.reportEvent(trackEvent);
        } else {
            if (isBuyAction) {
                EventFacade.reportPosition(26000, 11);
            } else {
                EventFacade.reportPosition(26000, 12);
            }
        }
    }

    /**
     * Ignores calls before attachment and null input. resetStock clears the old stock and
     * refreshes the presenter, onQuoteUpdated then loads tick size, lot size and price from the
     * new quote, and only after that is the stock stored and shown.
     */
    public void setStockInfo(TradableStockInfo tradableStockInfo) {
        if (!isAdded() || tradableStockInfo == null) {
            return;
        }
        resetStock();
        onQuoteUpdated(tradableStockInfo.getStock());
        if (stockInfo != null && TextUtils.equals(tradableStockInfo.getStock().symbol, stockInfo.getStock().symbol)) {
            return;
        }
        stockInfo = tradableStockInfo;
        ((OrderContract.OrderView) presenter).showStock(tradableStockInfo);
    }

    /**
     * Marks the order as confirmed and broadcasts state 5 over the EventBus so other screens can
     * react.
     */
    public void markFinished() {
        orderState = 5;
        EventBus.getDefault().post(new ValueContainer.IntStringPair(orderState));
    }

    /**
     * Updates tick size, lot size and variable tick size only when the quote provides non-zero or
     * non-null values, so a partial quote never wipes a known rule. In market price mode the price
     * field follows the new last price.
     */
    public void onQuoteUpdated(StockQuote stock) {
        if (!isAdded()) {
            return;
        }
        currentPrice = stock.current;
        if (stock.tickSize != 0) {
            tickSize = stock.tickSize;
        }
        if (stock.lotSize != 0) {
            lotSize = stock.lotSize;
        }
        if (stock.variableTickSize != null) {
            variableTickSize = stock.variableTickSize;
        }
        if (TextUtils.equals(priceSelectType, "price_select_type_market")) {
            setPriceValue(String.valueOf(currentPrice), true);
        }
    }

    public void refreshOrder() {
        if (presenter != null) {
            ((OrderContract.OrderView) presenter).onRefresh();
        }
    }

    /**
     * Does nothing before attachment. Otherwise it clears the stock, sets lotSize to 1 and
     * tickSize to 0 (no rule), and asks the presenter to refresh.
     */
    public void resetStock() {
        if (!isAdded()) {
            return;
        }
        stockInfo = null;
        lotSize = 1;
        tickSize = 0;
        refreshOrder();
    }

    /**
     * Clears what the user typed before the order page swaps this form for another type; each
     * order type clears its own amount field after this.
     */
    public void clearInputs() {
        dismissKeyboard();
    }

    /**
     * Puts the form back to its empty state after an order went through; each order type resets
     * its own inputs after this. The preview and benefit cells close, as they showed the old order.
     */
    public void resetAfterOrder() {
        dismissKeyboard();
        setOrderEditable(false);
        setHistoryVisible(false);
    }

    /**
     * Builds the quick-amount menu from the condition's cash-based and holding-based quantities.
     * It returns null when both are 0, or when every fraction rounds down to nothing. With
     * orderVersion 1001 only the side in orderData is offered; otherwise buy items come first,
     * then sell items.
     */
    protected OrderSelectPopup createAmountPopup(OrderCondition condition) {
        double cash = condition.getAvailableQuantityByCash();
        double holdings = condition.getHoldingQuantity();

        if (cash == 0 && holdings == 0) {
            return null;
        }
        ArrayList<OrderSelectPopup.MenuItem2> items = new ArrayList<>();
        if (orderVersion == 1001) {
            if ("BUY".equals(getOrder().getName())) {
                addAmountItems(false, items, cash, ResourceUtil.getThemeColor(R.attr.attr_blk_level1, themeWrapper.getTheme()));
            } else {
                addAmountItems(true, items, holdings, ResourceUtil.getThemeColor(R.attr.attr_blk_level1, themeWrapper.getTheme()));
            }
        } else {
            addAmountItems(false, items, cash, ResourceUtil.getThemeColor(R.attr.attr_blk_level1, themeWrapper.getTheme()));
            addAmountItems(true, items, holdings, ResourceUtil.getThemeColor(R.attr.attr_blk_level1, themeWrapper.getTheme()));
        }

        if (items.size() == 0) {
            return null;
        }

        OrderSelectPopup popup = new OrderSelectPopup(getContext(), items, false);
        popup.setItemViewFactory(new OrderSelectPopup.ItemViewFactory() {
            @Override
            public View createItemView(Context context, OrderSelectPopup.MenuItem2 menuItem) {
                // Inflated with the themed inflater so the row takes the trade theme.
                View root = BaseOrderFragment.this.inflater.inflate(R.layout.xy_trade_widget_amount_type_item, null);
                XmlCustomTextView name = (XmlCustomTextView) root.findViewById(R.id.widget_amount_type_name);
                BackgroundConfig config = new BackgroundConfig();
                // addAmountItems stores the default text color in itemId, so the view factory
                // reads it back from there.
                config.setTextColor(menuItem.itemId);
                config.setTextSelectedColor(menuItem.textColor);
                config.setTextDisabledColor(menuItem.iconRes);
                name.applyXmlCustomViewParams(config);
                name.setText(menuItem.title);
                TextView number = (TextView) root.findViewById(R.id.widget_amount_type_number);
                number.setText(menuItem.getPayload().toString());
                return root;
            }
        });
        // The clicked item's key is sent to the presenter, which fills in the matching amount.
        popup.setItemClickListener(new OrderSelectPopup.OnItemClickListener() {
            @Override
            public void onPopMenuItemClick(String key) {
                ((OrderContract.OrderView) presenter).showMessage(key);
            }
        });
        return popup;
    }

    /**
     * Adds up to three items for the whole, half and one third of volume, in that order. A
     * fraction that rounds to 0 after lot rounding is skipped, so a small volume can yield fewer
     * than three items. Quantities are shown with thousands separators.
     */
    private void addAmountItems(boolean isSell, ArrayList<OrderSelectPopup.MenuItem2> items, Double volume, int defaultColor) {
        for (int i = 1; i < 4; i++) {
            double quantity = calcAmount(i, volume);
            if (quantity <= 0)
                continue;
            OrderSelectPopup.MenuItem2 item = new OrderSelectPopup.MenuItem2();
            item.setItemId(defaultColor);
            item.setPayload(new DecimalFormat("#,###").format(quantity));
            switch (i) {
                case 1:
                    item.setKey(isSell ? "amount_select_type_all" : "amount_select_type_buy_all");
                    item.setTitle(getString(isSell ? R.string.order_sell_all : R.string.order_buy_all));
                    break;
                case 2:
                    item.setKey(isSell ? "amount_select_type_half" : "amount_select_type_buy_half");
                    item.setTitle(getString(isSell ? R.string.order_sell_half : R.string.order_buy_half));
                    break;
                case 3:
                    item.setKey(isSell ? "amount_select_type_oneThird" : "amount_select_type_buy_oneThird");
                    item.setTitle(getString(isSell ? R.string.order_sell_one_third : R.string.order_buy_one_third));
                    break;
            }
            items.add(item);
        }
    }

    /**
     * Divides the whole part of volume by divisor and rounds down to a multiple of lotSize.
     * Example: volume 1000, divisor 3, lotSize 100 gives 333, which is not a multiple of 100, so
     * it becomes 3 × 100 = 300. Null or negative volume gives 0.
     */
    private double calcAmount(int divisor, Double volume) {
        if (volume == null)
            return 0;
        int quantity = volume.intValue() / divisor;
        if (quantity < 0)
            return 0;
        return (quantity % lotSize == 0) ? quantity : (int) (lotSize * (int) (quantity / lotSize));
    }

    /**
     * Any error puts the order state back to idle (0), so confirming works again, and broadcasts
     * the code and message.
     */
    @Override
    public void showError(int errorCode, String errorMessage) {
        orderState = 0;
        EventBus.getDefault().post(new ValueContainer.IntStringPair(errorCode, errorMessage));
    }

    public void setOrderCode(int code) {
        orderCode = code;
    }

    /**
     * Reads the stored JSON list of page settings and picks the first whose type equals code and
     * whose order type matches. That order type is orderData's currency value, or the fragment's
     * orderType when it is null. An empty store keeps the previous pageSetting; a non-empty store
     * with no match sets it to null. The account view always gets the result.
     */
    public void loadOrderPageSetting(int code) {
        setOrderCode(code);
        String pageSettingStr = XYTradeStorageHelp.getTradeStorage().getString("order_page_setting", "");
        String orderType = orderData.getCurrency() == null ? this.orderType : orderData.getCurrency();
        if (!TextUtils.isEmpty(pageSettingStr)) {
            pageSetting = null;
            ArrayList<OrderPageSetting> pageSettings = GsonHolder.getGson().fromJson(pageSettingStr, new TypeToken<ArrayList<OrderPageSetting>>() {
            }.getType());
            for (OrderPageSetting result : pageSettings) {
                if (result.getType().equals(String.valueOf(code)) && result.getOrderType().equals(orderType)) {
                    pageSetting = result;
                    break;
                }
            }
        }
        if (accountInfoView != null) {
            accountInfoView.updateConditionVisibility(pageSetting);
        }
    }

    /**
     * Stores and broadcasts a state together with an order type, unlike markFinished, which sends
     * the state alone.
     */
    protected void postOrderState(int orderState, String orderType) {
        this.orderState = orderState;
        EventBus.getDefault().post(new ValueContainer.IntStringPair(this.orderState, orderType));
    }

    /**
     * After an order completes, shows the subclass's completion message in orderView and, if the
     * history button is enabled, selects it and opens the history. It may then open the
     * fingerprint tutorial once.
     */
    public void updateMainState() {
        if (orderView != null) {
            orderView.showErrorMessage(getCompletedEventName());
            if (historyButton != null && historyButton.isEnabled()) {
                historyButton.setSelected(true);
                orderView.onOrderHistoryButtonClick(historyButton);
            }
        }
        //显示指纹交易启用教程
        if (shouldShowFingerTutorial()) {
            startActivityWithAnim(new Intent(getContext(), FingerTutorialActivity.class), R.anim.push_bottom_in, 0);
        }
    }

    /**
     * The tutorial is offered only while the stored flag is still true. It returns false and
     * leaves the flag set for practice accounts, when fingerprint auth isn't available or no
     * hardware is detected, and when a key exists and fingerprints are already enrolled. In every
     * other case it clears the flag and returns true, so the tutorial shows only once.
     */
    private boolean shouldShowFingerTutorial() {
        //自动弹出一次指纹教程
        if (XYTradeStorageHelp.getTradeStorage().getBoolean("xid_finger_trade_tip", true)) {
            //是否是PT账户，如果是则不弹出
            if (getAccount().isPtAccount()) {
                return false;
            }

            //是否支持指纹SOTER识别
            if (!FingerprintAuthHelper.isFingerprintAvailable()) {
                return false;
            }

            //是否已经开通安锁验证
            if (!FingerprintAuthHelper.isFingerprintHardwareDetected(getContext())) {
                return false;
            }

            //指纹密钥是否存在
            if (FingerprintAuthHelper.getFingerData(getContext()) != null) {
                //检查是否已经录入指纹
                boolean hasEnrolledFingerprints = FingerprintManagerCompat.from(AppContext.AppContextHolder.getApplicationContext()).hasEnrolledFingerprints();
                if (hasEnrolledFingerprints) {
                    return false;
                }
            }

            XYTradeStorageHelp.getTradeStorage().putBoolean("xid_finger_trade_tip", false);
            return true;
        }
        return false;
    }

    protected abstract String getCompletedEventName();

    public OrderCondition getOrderCondition() {
        return orderCondition;
    }

    /**
     * Market orders go through the one-time market tip first; all other types start at the
     * active-order check.
     */
    @Override
    public void showPrice(double step, String des) {
        if ("MARKET".equals(getOrder().getCurrency())) {
            checkMarketOrderTip(step, des);
        } else {
            checkActiveOrders(step, des);
        }
    }

    /**
     * Starts the chain at the price and lot checks, skipping the market tip and active-order
     * warnings.
     */
    @Override
    public void showVolume(double step, String des) {
        checkPriceAndLot(step, des);
    }

    /**
     * Runs three checks in order and stops at the first failure, showing its alert and returning
     * true. For limit-type orders, a price above 10 times the last price fails (last 5.00 and
     * price 60 fails, since 60 > 50). For limit and stop-limit types, a price that isn't a
     * multiple of the tick fails. Finally, a quantity that isn't a multiple of lotSize fails. If
     * all pass it moves on to the short-sell check.
     */
    private boolean checkPriceAndLot(final double step, final String des) {
        final HoldingInfo data = getOrder();
        if ((TextUtils.equals(data.getCurrency(), "LIMIT")
                || TextUtils.equals(data.getCurrency(), "LIMIT_ON_CLOSE")
                || TextUtils.equals(data.getCurrency(), "LIMIT_ON_OPENING"))
                && data.getMarketValue() != 0 && currentPrice != 0  && data.getMarketValue() > currentPrice * 10) {
            showOrderAlert(1, step, des, getString(R.string.tip_order_invalid_max_price_android, StockUtils.formatPrice(data.getMarketValue()),
                    stockInfo.getStock().name, stockInfo.getStock().symbol, StockUtils.formatPrice(currentPrice)),
                    StockUtils.formatPrice(data.getMarketValue()), StockUtils.formatPrice(currentPrice));
            EventFacade.reportPosition(26000, 15);
            return true;
        }
        if ((TextUtils.equals(data.getCurrency(), "LIMIT")
                || TextUtils.equals(data.getCurrency(), "LIMIT_ON_CLOSE")
                || TextUtils.equals(data.getCurrency(), "LIMIT_ON_OPENING")
                || TextUtils.equals(data.getCurrency(), "STOP_LIMIT")
                || TextUtils.equals(data.getCurrency(), "TRAIL_LIMIT"))
                && data.getMarketValue() != 0 && (tickSize != 0 || variableTickSize != null)) {
            double mTickSize = StockUtils.getTickSize(variableTickSize, tickSize, data.getMarketValue());
            if (DecimalUtils.remainder(data.getMarketValue(), mTickSize) != 0) {
                showOrderAlert(3, step, des, getString(R.string.tip_order_invalid_price_step_android,
                        stockInfo.getStock().name, stockInfo.getStock().symbol, StockUtils.formatPrice(mTickSize), StockUtils.formatPrice(data.getMarketValue())),
                        StockUtils.formatPrice(data.getMarketValue()), StockUtils.formatPrice(mTickSize));
                EventFacade.reportPosition(26000, 17);
                return true;
            }
        }
        // Runs only when a price is present; the value from getAverageCost is checked as the
        // quantity, so 150 with lotSize 100 raises the lot alert (type 2).
        if (data.getMarketValue() != 0 && lotSize != 0 && DecimalUtils.remainder(data.getAverageCost(), lotSize) != 0) {
            showOrderAlert(2, step, des, getString(R.string.tip_order_invalid_lot_size_android,
                    stockInfo.getStock().name, stockInfo.getStock().symbol, NumberFormatUtils.formatInteger(lotSize), NumberFormatUtils.formatInteger(data.getAverageCost())),
                    NumberFormatUtils.formatInteger(data.getAverageCost()), NumberFormatUtils.formatInteger(lotSize));
            EventFacade.reportPosition(26000, 19);
            return true;
        }
        checkShortAndConfirm(step, des);
        return false;
    }

    /**
     * Shows the market-order tip until the user ticks its checkbox, which stores the "don't show
     * again" flag. When the flag is set or there is no context, it goes straight to the
     * active-order check.
     */
    private void checkMarketOrderTip(final double step, final String des) {
        if (!XYTradeStorageHelp.getTradeStorage().getBoolean("xy_display_market_order_tip_key", false)
                && getContext() != null) {
            // The returned color is not used here.
            DisplayUtils.getThemeColor(R.attr.attr_light_blue, themeWrapper);
            View view = inflater.inflate(R.layout.xy_tip_content_with_checkbox, null);
            ((TextView) view.findViewById(R.id.tip_content_text)).setText(getString(R.string.xy_trade_market_order_tips_content));
            view.findViewById(R.id.tip_content_text_checkbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    XYTradeStorageHelp.getTradeStorage().putBoolean("xy_display_market_order_tip_key", v.isSelected());
                }
            });
            AlertDialogBuilder.DialogBuilder.with(themeWrapper)
                    .setTitle(getString(R.string.xy_trade_market_order_tips_title))
                    .setView(view).singleButton()
                    .setPositiveButton(getString(R.string.account_ok),
                            v -> onMarketTipConfirmed(step, des, v));
        } else {
            checkActiveOrders(step, des);
        }
    }

    /**
     * Continues the market-order chain with the active-order check once the tip is acknowledged.
     */
    private void onMarketTipConfirmed(double step, String des, View v) {
        checkActiveOrders(step, des);
    }

    /**
     * Shows either the new or the old trade layout parts, depending on
     * TradeNavigator.isNewVersion. The action container and old line appear only in the old
     * version. Any view missing from the layout is skipped.
     */
    protected void updateTradeLayout() {
        View order_action_container = findViewInLayout(R.id.order_action_container);
        View new_version_trade_line = findViewInLayout(R.id.new_version_trade_line);
        View old_version_trade_line = findViewInLayout(R.id.old_version_trade_line);

        if (order_action_container != null) {
            order_action_container.setVisibility(TradeNavigator.isNewVersion() ? View.GONE : View.VISIBLE);
        }
        if (new_version_trade_line != null) {
            new_version_trade_line.setVisibility(TradeNavigator.isNewVersion() ? View.VISIBLE : View.GONE);
        }
        if (old_version_trade_line != null) {
            old_version_trade_line.setVisibility(TradeNavigator.isNewVersion() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * When the condition reports the stock is already in the order list and the user hasn't turned
     * the warning off, it shows the warning and returns true. Cancel stops there, and continue
     * resumes at the price and lot checks. Otherwise it runs those checks directly and returns
     * their result.
     */
    private boolean checkActiveOrders(final double step, final String des) {
        if (orderCondition != null && orderCondition.getInOrderList()
                && !XYTradeStorageHelp.getAccountStorage().getBoolean("key_show_current_active_order", false)) {
            View view = inflater.inflate(R.layout.xy_tip_content_with_checkbox, null);
            ((TextView) view.findViewById(R.id.tip_content_text)).setText(getString(R.string.tip_order_current_active));
            view.findViewById(R.id.tip_content_text_checkbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    XYTradeStorageHelp.getAccountStorage().putBoolean("key_show_current_active_order", v.isSelected());
                }
            });
            AlertDialogBuilder.DialogBuilder.with(themeWrapper).setTitle(getString(R.string.tip_order_alert))
                    .setView(view)
                    .setNegativeButton(getString(R.string.cancel),
                            DisplayUtils.getThemeResourceId(R.attr.attr_blk_level1, themeWrapper.getTheme()),
                            null)
                    .setPositiveButton(getString(R.string.tip_order_continue),
                            v -> onActiveOrderConfirmed(step, des, v));
            return true;
        }
        return checkPriceAndLot(step, des);
    }

    private void onActiveOrderConfirmed(double step, String des, View v) {
        checkPriceAndLot(step, des);
    }

    /**
     * Colors each value in args inside msg with the side color, red-style sell color for sells and
     * light blue otherwise. Only matches with a space on both sides are colored, because the key
     * is the value wrapped in spaces. A lot-size alert on a sell gets a menu of continue, cancel
     * and an odd-lot tutorial link; every other alert gets cancel and continue buttons.
     */
    protected void showOrderAlert(int type, double step, String des, String msg, Object... args) {
        final HoldingInfo data = getOrder();
        if (data == null) {
            return;
        }
        int pressColorValue = "SELL".equals(data.getName())
                ? DisplayUtils.getThemeColor(R.attr.attr_sell_color, themeWrapper)
                : DisplayUtils.getThemeColor(R.attr.attr_light_blue, themeWrapper);
        SpannableString string = new SpannableString(msg);
        for (Object arg : args) {
            String key = " " + arg + " ";
            int position = 0;
            //遍历出所有的key，给它设置颜色
            while (true) {
                if (msg.indexOf(key, position) == -1) {
                    break;
                }
                int target = msg.indexOf(key, position);
                position = target + key.length();
                if (target < 0 || position < target) {
                    return;
                }
                string.setSpan(new ForegroundColorSpan(pressColorValue), target, position, 0);
            }
        }
        CommonDialog dialog;
        if (type == 2 && "SELL".equals(data.getName())) {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.tip_order_alert_continue));
            items.add(getString(R.string.tip_order_alert_cancel));
            items.add(getString(R.string.order_odd_lot_trade_tutorial_title));
            View contentView = inflater.inflate(R.layout.dialog_sell_notice_content, null, false);
            ((TextView) contentView.findViewById(R.id.order_sell_info)).setText(string);
            dialog = CommonDialog.create(themeWrapper).setTitleText(getString(R.string.tip_order_alert_title)).setMenuItemsWithColor(
                    items, R.attr.attr_light_blue)
                    .addContentView(contentView)
                    .setDialogCancelable(false)
                    .setListener(new CommonDialog.OnItemClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int which) {
                            // Index 0 continues to the short-sell check, 1 and any other index
                            // close the dialog, and 2 opens the help page while leaving the dialog
                            // open.
                            switch (which) {
                                case 0:
                                    checkShortAndConfirm(step, des);
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    DefaultUrlOpener.INSTANCE.open(getContext(), "https://www.brokerage.example/help/hk-stock/wenti4");
                                    break;
                                default:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
        } else {
            dialog = CommonDialog.create(themeWrapper).setTitleText(getString(R.string.tip_order_alert_title)).setContent(string)
                    .setLeftButton(getString(R.string.tip_order_alert_cancel)).setLeftButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                    .setRightButton(getString(R.string.tip_order_alert_continue))
                    .setRightButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                    .setListener(new CommonDialog.OnItemClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int which) {
                            // Only which == 2, the continue button, goes on; the tracking position
                            // matches the alert type (1 limit price, 2 lot, 3 tick).
                            if (which == 2) {
                                checkShortAndConfirm(step, des);
                                switch (type) {
                                    case 3:
                                        EventFacade.reportPosition(26000, 18);
                                        break;
                                    case 2:
                                        EventFacade.reportPosition(26000, 20);
                                        break;
                                    case 1:
                                        EventFacade.reportPosition(26000, 16);
                                        break;
                                }
                            }
                        }
                    });
        }
        dialog.show();

    }

    /**
     * Shows a short-sale warning when the stock allows selling short, the side is sell and the
     * order quantity is more than the holding. Returns true when the dialog was built, so the
     * caller doesn't open the confirmation itself. Returns false when there is no condition yet.
     */
    private boolean checkShortSell(final double step, final String des) {
        final HoldingInfo data = getOrder();
        if (orderCondition == null) {
            return false;
        }
        int quantity = (int) (double) orderCondition.getHoldingQuantity();
        // Position after the order; holding 100 and selling 300 gives -200.
        int holdings = (int) (quantity - data.getAverageCost());
        if (stockInfo.getStock().canSellEmpty() && "SELL".equals(data.getName()) && holdings < 0) {
            String message = String.format(Locale.CHINA, "订单成交后，当前持仓数量将由%d变成%d(做空)，请注意持有空头仓位的客户面临在无事先通知的情况下被补仓抛售的风险。",
                    quantity, holdings);
            int resolvedColor = DisplayUtils.getThemeColor(R.attr.attr_sell_color, themeWrapper);
            SpannableString borrowString = new SpannableString(message);
            // The message prefix before the first number is 14 characters long, so the span covers
            // the current holding; with 100 it colors indexes 14 to 17.
            borrowString.setSpan(new ForegroundColorSpan(resolvedColor), 14,
                    String.valueOf(quantity).length() + 14, 0);
            // Skips the two characters between the numbers; with 100 and -200, start is 19 and the
            // span runs to 27, covering "-200" plus the four-character "(做空)" suffix.
            int start = String.valueOf(quantity).length() + 14 + 2;
            borrowString.setSpan(new ForegroundColorSpan(resolvedColor), start, String.valueOf(holdings).length() + start + 4, 0);

            AlertDialogBuilder.DialogBuilder.with(themeWrapper).setTitle("做空提醒")
                    .setMessage(borrowString)
                    .setNegativeButton(getString(R.string.cancel),
                            DisplayUtils.getThemeResourceId(R.attr.attr_blk_level1, themeWrapper.getTheme()),
                            null)
                    .setPositiveButton(getString(R.string.confirm),
                            v -> onShortWarningConfirmed(step, des, v));
            return true;
        }
        return false;
    }

    /**
     * Going ahead after the short-sale warning opens the final confirmation.
     */
    private void onShortWarningConfirmed(double step, String des, View v) {
        showOrderConfirm(step, des);
    }

    /**
     * Last step before confirming: either the short-sale warning shows, and its confirm leads here
     * anyway, or the confirmation opens at once.
     */
    private void checkShortAndConfirm(final double step, final String des) {
        if (!checkShortSell(step, des)) {
            showOrderConfirm(step, des);
        }
    }

    /**
     * Builds the final confirmation dialog. It shows the remaining day trades, and extra tips when
     * a buy's amount is more than settled cash, when a sell's quantity is more than the holding,
     * or when orders are pending. The subclass fills the detail rows. Confirm sends the order to
     * the presenter and marks it finished; cancel or dismissing puts the state back to idle.
     */
    public void showOrderConfirm(final double step, final String des) {
        final HoldingInfo data = getOrder();
        final double quantity = data.getAverageCost();
        String content = des == null ? getString(R.string.tip_order_confirm) : des;
        View contentView = inflater.inflate(R.layout.dialog_order_info_content, null);
        LinearLayout mLayoutInfo = (LinearLayout) contentView.findViewById(R.id.dialog_order_info_layout);
        TextView mDayTradeText = (TextView) contentView.findViewById(R.id.order_info_dialog_day_trade);
        View mCanShortSell = contentView.findViewById(R.id.has_short_sell_tip_view);
        View mCanLeverage = contentView.findViewById(R.id.has_leverage_tip_view);
        View mHasPendingOrder = contentView.findViewById(R.id.has_pending_order_view);
        // BigDecimal's plain string avoids scientific notation, so a step of 1.0E7 is shown as
        // "10000000".
        StringBuffer tmp = new StringBuffer(new BigDecimal(String.valueOf(step)).toPlainString());

        if (orderCondition != null && !StockUtils.isConditionalOrderType(data.getSortOrder())) {
            // Hidden when the remaining count is missing or not numeric. A negative count means no
            // limit and shows the no-limit text instead.
            if (!StringFormatter.isNumeric(orderCondition.getDayTradeRemaining()) ||
                    TextUtils.isEmpty(orderCondition.getDayTradeRemaining()))
                mDayTradeText.setVisibility(View.GONE);
            else {
                if (Integer.valueOf(orderCondition.getDayTradeRemaining()) >= 0)
                    mDayTradeText.setText(getString(R.string.tip_order_day_trade_remain_android, orderCondition.getDayTradeRemaining()));
                else
                    mDayTradeText.setText(getString(R.string.tip_order_day_trade_remain_android, getString(R.string.tip_order_day_trade_no_limit)));
            }
        } else {
            mDayTradeText.setVisibility(View.GONE);
        }
        if (getAccount().isPtAccount()) {
            contentView.findViewById(R.id.order_info_dialog_account).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.order_info_dialog_account_tag).setVisibility(View.VISIBLE);
        }
        if (StockUtils.isConditionalOrderType(data.getSortOrder())){
            contentView.findViewById(R.id.order_info_dialog_total).setVisibility(View.GONE);
            contentView.findViewById(R.id.order_info_dialog_total_tag).setVisibility(View.GONE);
        }
        // Flagged when the amount in step is more than settled cash on a buy; sort order 7 and
        // conditional types never show it.
        boolean canLeverage = false;
        if(orderCondition !=null) {
            if ("BUY".equals(data.getName())) {
                Double cash = orderCondition.getSettledCash();
                if(cash!=null && step>cash){
                    canLeverage = true;
                }
            }
        }
        if (data.getSortOrder() == 7 || StockUtils.isConditionalOrderType(data.getSortOrder())) {
            canLeverage = false;
        }
        mCanLeverage.setVisibility(canLeverage ? View.VISIBLE : View.GONE);

        boolean canShortSell = false;
        if(orderCondition !=null) {
            if ("SELL".equals(data.getName())) {
                Double holdingQuantity = orderCondition.getHoldingQuantity();
                if (holdingQuantity != null && quantity > holdingQuantity) {
                    canShortSell = true;
                }
            }
        }
        mCanShortSell.setVisibility(canShortSell ? View.VISIBLE : View.GONE);
        if (orderCondition != null && orderCondition.getOrderListNotEmpty()) {
            mHasPendingOrder.setVisibility(View.VISIBLE);
        } else {
            mHasPendingOrder.setVisibility(View.GONE);
        }
        bindOrderItem(OrderInfoViewHolder.fromView(mLayoutInfo), data, tmp);
        // Any loading dialog from the presenter's preview is closed before the confirmation opens.
        dismissLoadingDialog();
        AlertDialogBuilder.DialogBuilder.with(themeWrapper).setTitle(content)
                .setView(contentView)
                .setNegativeButton(getString(R.string.cancel),
                        DisplayUtils.getThemeResourceId(R.attr.attr_blk_level1, themeWrapper.getTheme()),
                        (v) -> {
                            onConfirmCancelled((View) v);
                        })
                .setPositiveButton(getString(R.string.confirm), v -> onOrderConfirmed(data, v))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showError(0, null);
                    }
                });
        EventFacade.reportPosition(26000, 21);
    }

    protected abstract void bindOrderItem(OrderInfoViewHolder viewHolder, HoldingInfo orderData, StringBuffer step);

    private void onConfirmCancelled(View view) {
        showError(0, null);
    }

    /**
     * Sends the order through the presenter, then sets state 5 so confirmOrder and onSideChanged
     * can't submit it again.
     */
    private void onOrderConfirmed(HoldingInfo data, View view) {
        ((OrderContract.OrderView) presenter).showOrder(data);
        markFinished();
        EventFacade.reportPosition(26000, 22);
    }

    /**
     * Builds the side label in the side's color. Because start is always 0, the span covers the
     * whole label.
     */
    protected SpannableString buildOrderTitle(HoldingInfo data) {
        String content;
        int defaultColor;
        if (TextUtils.equals(data.getName(), "BUY")) {
            content = getString(R.string.order_buy);
            defaultColor = DisplayUtils.getThemeColor(R.attr.attr_light_blue, themeWrapper);
        } else {
            content = getString(R.string.order_sell);
            defaultColor = DisplayUtils.getThemeColor(R.attr.attr_sell_color, themeWrapper);
        }
        int start = content.indexOf(content);
        int end = start + content.length();
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(defaultColor),
                start,
                end, 0);
        return spannableString;
    }

    /**
     * Does nothing before attachment or before a presenter exists.
     */
    public void cancelOrder() {
        if (!isAdded() || presenter == null) {
            return;
        }
        ((OrderContract.OrderView) presenter).onCancel();
    }

    /**
     * Stores the item first so onViewCreated can apply it later when the fragment isn't attached
     * yet. In follow-bid or follow-ask mode the price field takes the matching best price.
     */
    public void setPankouItem(StockTradePankou.PankouTradeItem item) {
        this.pankouItem = item;
        if (!isAdded()) {
            return;
        }
        buy1Price = item.getBuyPrice();
        sell1Price = item.getSellPrice();
        if (TextUtils.equals(priceSelectType, "price_select_type_follow_buy_1")) {
            setPriceValue(String.valueOf(buy1Price), true);
        } else if (TextUtils.equals(priceSelectType, "price_select_type_follow_sell_1")) {
            setPriceValue(String.valueOf(sell1Price), true);
        }
    }

    public void setOrderView(TradeOrderView orderView) {
        this.orderView = orderView;
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showAccount(Preview preview) {
        if (orderView != null && preview != null) {
            orderView.showAccountInfo(preview);
        }
    }


    public void showOrderInfo(HoldingInfo holdingInfo) {
        if (orderView != null) {
            orderView.showOrderInfo(holdingInfo);
        }
    }

    @Override
    public void setOrderEditable(boolean enabled) {
        if (orderView != null) {
            orderView.setEditable(enabled);
        }
    }

    public void setHistoryVisible(boolean visible) {
        if (orderView != null) {
            orderView.setHistoryVisible(visible);
        }
    }


    /**
     * Opens the order detail through the presenter only when validateOrderParams passes; a failure
     * or any exception disables editing instead.
     */
    public void showOrderDetailIfValid() {
        try {
            HoldingInfo data = getOrder();
            if (validateOrderParams()) {
                ((OrderContract.OrderView) presenter).showOrderDetail(data);
            } else {
                setOrderEditable(false);
            }
        } catch (Exception e) {
            setOrderEditable(false);
        }
    }

    /**
     * Same guard as showOrderDetailIfValid, but shows the order info in orderView and hides the
     * history on failure.
     */
    public void showOrderInfoIfValid() {
        try {
            HoldingInfo data = getOrder();
            if (validateOrderParams()) {
                showOrderInfo(data);
            } else {
                setHistoryVisible(false);
            }
        } catch (Exception e) {
            setHistoryVisible(false);
        }
    }

    /**
     * Checks the fields each order type needs: limit types need a quantity and a price, stop needs
     * a quantity and the getProfit value, stop-limit needs all three, and market and auction types
     * only need a quantity. An unknown type returns false with no message. A failed check shows
     * the matching toast. An exception, such as a null type in the switch, closes editing and
     * history and returns false.
     */
    public boolean validateOrderParams() {
        boolean valid = false;
        String tips = "";
        try {
            HoldingInfo data = getOrder();
            switch (data.getCurrency()) {
                case "LIMIT":
                case "LIMIT_ON_OPENING":
                case "LIMIT_ON_CLOSE":
                    tips = "价格及数量必须大于0";
                    valid = data.getAverageCost() > 0 && data.getMarketValue() > 0;
                    break;
                case "STOP":
                    tips = "触发价及数量必须大于0";
                    valid = data.getAverageCost() > 0 && data.getProfit() > 0;
                    break;
                case "STOP_LIMIT":
                    tips = "触发价及价格及数量必须大于0";
                    valid = data.getAverageCost() > 0 && data.getProfit() > 0 && data.getMarketValue() > 0;
                    break;
                case "MARKET":
                case "MARKET_ON_OPENING":
                case "MARKET_ON_CLOSE":
                case "AUCTION":
                    tips = "数量必须大于0";
                    valid = data.getAverageCost() > 0;
                    break;
                default:
                    return false;
            }
            if (!valid) {
                ErrorNotifier.showToast(tips);
            }
        } catch (Exception e) {
            setOrderEditable(false);
            setHistoryVisible(false);
        }
        return valid;
    }

    /**
     * Called from onViewCreated; a listener set before this is attached once the helper exists.
     */
    private void initKeyboardHelper() {

        keyboardHelper = new CustomKeyboardHelper(getActivity());
        if (keyboardListener != null) {
            keyboardHelper.setVisibilityListener(keyboardListener);
        }
    }

    public void dismissKeyboard() {
        if (keyboardHelper != null) {
            keyboardHelper.hide();
        }
    }

    /**
     * Can be called before or after the helper exists; the listener is kept and attached in both
     * cases.
     */
    public void setKeyboardVisibilityListener(CustomKeyboardHelper.OnVisibilityChangeListener listener) {
        this.keyboardListener = listener;
        if (keyboardHelper != null) {
            keyboardHelper.setVisibilityListener(keyboardListener);
        }
    }

    /**
     * A visible keyboard takes the first request: it is hidden and true is returned, so the
     * superclass is not asked.
     */
    @Override
    public boolean isLazyLoadPending() {
        if (keyboardHelper.isShowing()) {
            keyboardHelper.hide();
            return true;
        } else {
            return super.isLazyLoadPending();
        }
    }

    public CustomKeyboardHelper getKeyboardHelper() {
        return keyboardHelper;
    }

    public void setAmountIndex(int index) {
        this.amountIndex = index;
    }

    /**
     * Returns the screen y of the conditions container; accountInfoView must be set and laid out.
     */
    public int getConditionsScreenY() {
        int[] location = new int[2];
        accountInfoView.findViewById(R.id.order_conditions_container).getLocationOnScreen(location);
        return location[1];
    }

    @Override
    public void onPause() {
        dismissKeyboard();
        super.onPause();
    }

    /**
     * Listener for the amount field. It feeds loading state, button state and the selected popup
     * item back to the presenter and subclass, and closes preview and history on every change.
     */
    protected OrderInputLayout.OnInputListener amountInputListener = new OrderInputLayout.OnInputListener() {
        // True while a long press on the field is going on, so loading is held off until it ends.
        private boolean wasLongPressed;

        @Override
        public void onTextInput(EditText editText, CharSequence s, int start, int before, int count) {
            if (isAdded()) {
                ((OrderContract.OrderView) presenter).setLoading(!(priceSelectType != null && !TextUtils.equals(priceSelectType, "price_select_type_specified")) && !wasLongPressed);
                updateButtonsEnabled();

                // A Boolean true tag marks text set by code; then the popup selection and price
                // mode are left alone.
                boolean isSetText = editText.getTag() != null && (Boolean) editText.getTag();

                if (isSetText) {
                    return;
                }

                if (orderSelectPopup != null) {
                    orderSelectPopup.restoreSelection();
                    setPriceSelectType("price_select_type_specified");
                }
            }
            setOrderEditable(false);
            setHistoryVisible(false);
        }

        @Override
        public void onFocusChanged(EditText editText, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard(editText);
            }
        }

        @Override
        public boolean isValidInput(CharSequence currentString) {
            // Allows up to 7 whole digits and up to 5 decimals, or an empty string;
            // "1234567.12345" passes and "12345678" fails.
            return currentString.toString().matches("((\\d{1,7}([\\.]\\d{0,5})?)|(\\s{0}))");
        }

        @Override
        public void onAmountChanged() {
            ((OrderContract.OrderView) presenter).showMessage("amount_select_type_default");
        }

        @Override
        public void onLongPressChanged(boolean isPressed) {
            // When a long press ends, loading follows whether the price is typed by the user.
            if (wasLongPressed && !isPressed) {
                ((OrderContract.OrderView) presenter).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
            }
            wasLongPressed = isPressed;
        }

        @Override
        public void onKeyBoardHide(boolean isHide) {
            // Tells the host activity about keyboard visibility only when it implements the quote
            // chart listener.
            if (getActivity() instanceof TradeCallbacks.QuoteChartListener) {
                ((TradeCallbacks.QuoteChartListener) getActivity()).setLoading(isHide);
            }
        }

        @Override
        public void onEditTextClick(EditText ed) {
            showKeyboard(ed);
        }

    };

    /**
     * Listener for the second input field: it keeps the text in thousands-separated form and
     * closes preview and history on every change.
     */
    protected OrderInputLayout.OnInputListener priceInputListener = new OrderInputLayout.OnInputListener() {

        @Override
        public void onFocusChanged(EditText editText, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard(editText);
            }
        }

        @Override
        public void onTextInput(EditText editText, CharSequence s, int start, int before, int count) {
            // Reformats unformatted text with separators and moves the cursor to the end, since
            // setText moves the cursor to the start.
            if (!NumberFormatUtils.isFormattedNumber(editText.getText().toString())) {
                editText.setText(NumberFormatUtils.formatIntegerString(
                        NumberFormatUtils.stripCommas(editText.getText().toString())));
                editText.setSelection(editText.getText().length());
            }
            // Keyboard and button updates run only while the fragment is added and resumed, but
            // reformatting always runs.
            if (isAdded() && isResumed()) {
                if (stockInfo != null) {
                    ((OrderContract.OrderView) presenter).hideKeyboard();
                }
                updateButtonsEnabled();
                setOrderEditable(false);
                setHistoryVisible(false);
            }
        }

        @Override
        public boolean isValidInput(CharSequence s) {
            // After commas are removed, only 1 to 8 digits or an empty string pass; "12,345,678"
            // passes and "123456789" fails.
            return s.toString().replace(",", "").matches("(\\d{1,8})|(\\s{0})");
        }

        @Override
        public void onAmountChanged() {
            ((OrderContract.OrderView) presenter).showMessage("amount_select_type_default");
        }

        @Override
        public void onLongPressChanged(boolean isPressed) {
        }

        @Override
        public void onKeyBoardHide(boolean isHide) {
            if (getActivity() instanceof TradeCallbacks.QuoteChartListener) {
                ((TradeCallbacks.QuoteChartListener) getActivity()).setLoading(isHide);
            }
        }

        @Override
        public void onEditTextClick(EditText ed) {
            showKeyboard(ed);
        }
    };
}
