/*
 * Drives a compact order-entry panel. It inflates a themed layout, binds its views into
 * ViewHolder, and forwards user actions and data changes to the presenter, cast to
 * MarketContracts.MarketView. The presenter calls back through the MarketPresenter methods such as
 * applyCondition, setLimitPrice and setMarketCode to fill the fields. Stock info, trade account
 * and direction come from the arguments in onViewCreated, or later from the host through
 * setStockInfo, setTradeAccount and setDirection, and each of these returns early while the
 * fragment is not added or the value repeats. The shared fields stockInfo, tradeAccount,
 * direction, tickSize and orderStatus decide the order-type menu, the Hong Kong account picker,
 * price formatting and the submit button's label and enabled state.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.ShadeTipsPopup;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.contract.MarketContracts;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.order.OrderPresenter;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;
import com.sollenex.gear.util.NumberParser;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.rensara.framework.log.debug.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderCoreFragment extends BasePresenterFragment implements MarketContracts.MarketPresenter {
    public static final String ARG_IS_LITE = "arg_is_lite";

    public static final String ARG_TRADE_STOCK_INFO = "arg_trade_stock_info";


    /**
     * Filled by ButterKnife.bind in onCreateView. Its two EditText fields are looked up by hand
     * right after the bind.
     */
    protected ViewHolder viewHolder = new ViewHolder();
    protected PrivilegeConfig colorResolver;
    /**
     * 0 while a trade account is set and 1 when there is none. Status 1 turns the submit button
     * into an account-opening action, and the submit handler also tests for 5.
     */
    protected int orderStatus = 0;

    private static final String ARG_TRADE_ACCOUNT = "arg_tradeaccount";
    public static final String ARG_DIRECTION = "arg_direction";

    public static final String ARG_IS_ZERO_SELL = "arg_is_zero_sell";
    private static final String ARG_AMOUNT = "arg_amount";
    private static final String ARG_PRICE = "arg_price";

    protected TradeAccount tradeAccount;
    protected TradableStockInfo stockInfo;

    private String direction = null;
    /**
     * Last quote price stored by updateQuote. Tapping the current-price label copies this number
     * into the price field.
     */
    private double currentPrice;
    /**
     * Custom number keyboard. It stays null until setupPopupHelper runs in onViewCreated, so
     * onBackPressed and showNumberKeyboard rely on the view having been created.
     */
    private TradeKeyboard popupHelper = null;
    /**
     * A value of 0 means no tick is known yet; price texts then fall back to String.valueOf
     * instead of TradeUtils.formatPrice.
     */
    private double tickSize; // 报价单位

    private boolean isZeroSell = false;

    private boolean isLite = false;

    /**
     * Dropdown for the Hong Kong accounts. It is rebuilt on every open and dismissed in onStop.
     */
    private PopupWindow popupWindow = null;
    /**
     * Stored so that a listener given before onViewCreated is still attached when setupPopupHelper
     * creates the keyboard.
     */
    private TradeKeyboard.VisibilityListener popupListener = null;

    private ShadeTipsPopup tipPopup;

    /**
     * Set in onCreateView. resetViews and updateDirectionStyle read theme attributes through it,
     * so they must run after the view exists.
     */
    private ContextThemeWrapper themedContext = null;

    @Override
    public Presenter createPresenter() {
        return createOrderPresenter();
    }

    /**
     * Sets only the lite flag, so stock, account and direction must then arrive through the public
     * setters.
     */
    public static OrderCoreFragment newInstance(boolean isLite) {
        OrderCoreFragment fragment = new OrderCoreFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LITE, isLite);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle is read with the ARG_ keys, the flags in onCreate and the rest in onViewCreated.
     */
    public static OrderCoreFragment newInstance(Bundle args) {
        OrderCoreFragment fragment = new OrderCoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Absent keys read as false, and a null bundle leaves both flags false.
            isZeroSell = getArguments().getBoolean(ARG_IS_ZERO_SELL);
            isLite = getArguments().getBoolean(ARG_IS_LITE);
        }
        colorResolver = PrivilegeConfig.getInstance();
    }

    public MarketContracts.MarketView createOrderPresenter() {
        // Passes the direction held at call time. That field is null until setDirection first
        // runs.
        return new OrderPresenter(this, direction, isLite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme;
        if (AppEngine.getInstance().isNightMode()) {
            theme = R.style.SNB_Theme_Night;
        } else {
            theme = R.style.SNB_Theme;
        }
        themedContext = new ContextThemeWrapper(getActivity(), theme);
        // A cloned inflater bound to themedContext makes the layout's theme attributes resolve
        // against the chosen day or night style rather than the activity's theme.
        View view = inflater.cloneInContext(themedContext).inflate(R.layout.fragment_order_core, container, false);

        ButterKnife.bind(viewHolder, view);
        // Both input layouts hold a child with the same id, so each EditText is searched inside
        // its own layout instead of from the root.
        viewHolder.amountEditText = viewHolder.amountInputLayout.findViewById(R.id.order_input_edit_text);
        viewHolder.priceEditText = viewHolder.priceInputLayout.findViewById(R.id.order_input_edit_text);
        viewHolder.priceInputLayout.setTrackIds(1505, 6);
        viewHolder.amountInputLayout.setTrackIds(1505, 7);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // resetViews puts placeholders in the fields first. The keyboard and listeners are set up
        // next, and only then are the argument values applied.
        resetViews();

        setupPopupHelper();
        bindListeners();
        updateSubmitAlpha();

        if (getArguments() != null) {
            String direction = getArguments().getString(ARG_DIRECTION);
            // The direction defaults to BUY when the argument is absent.
            setDirection(direction == null ? "BUY" : direction);

            // This local shadows the field. setStockInfo assigns the field only if the fragment is
            // added and the code differs.
            TradableStockInfo stockInfo = getArguments().getParcelable(ARG_TRADE_STOCK_INFO);
            if (stockInfo != null) {
                setStockInfo(stockInfo);
            }

            TradeAccount tradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
            // Without an account argument setTradeAccount is not called, and the status line below
            // sets 1 from this local.
            if (tradeAccount != null) {
                setTradeAccount(tradeAccount);
            }

            String amount = getArguments().getString(ARG_AMOUNT);
            if (!TextUtils.isEmpty(amount)) {
                viewHolder.amountEditText.setText(amount);
            }

            String price = getArguments().getString(ARG_PRICE);
            if (!TextUtils.isEmpty(price)) {
                viewHolder.priceEditText.setText(price);
            }
            // Recomputed here so that the no-account case also gets status 1. The label, opacity
            // and enabled state are then refreshed from it.
            orderStatus = tradeAccount == null ? 1 : 0;
            updateSubmitText();
            updateSubmitAlpha();
            updateSubmitEnabled();
        }
    }

    /**
     * Returns every field to its empty state: "--" placeholders, empty inputs, a fresh menu, no
     * ratio, and hidden transfer, HK and plus/minus controls. Runs on view creation and from
     * refresh.
     */
    private void resetViews() {
        int textLevel2Color = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, themedContext.getTheme());
        viewHolder.nowPriceTv.setText("--");
        viewHolder.nowPriceTv.setTextColor(textLevel2Color);
        viewHolder.riseStopTv.setText("--");
        viewHolder.fallStopTv.setText("--");
        // The rise and fall limits are colored through resolveCode with +1 and -1, the same
        // resolver updateQuote feeds with the change percent.
        viewHolder.riseStopTv.setTextColor(colorResolver.resolveCode(1));
        viewHolder.fallStopTv.setTextColor(colorResolver.resolveCode(-1));
        viewHolder.totalPriceTv.setText("--");
        viewHolder.enableBalanceTv.setText("--");
        viewHolder.enableBalanceTv.setTextColor(textLevel2Color);

        viewHolder.priceInputLayout.reset();
        viewHolder.priceInputLayout.setEnabled(true);
        viewHolder.priceEditText.setText("");
        viewHolder.amountEditText.setText("");

        // Rebuilds the order-type menu from the current stockInfo and account. The zero-sell
        // branch below then replaces that menu.
        setupInputs();

        viewHolder.positionRatioView.clearSelection();
        viewHolder.bankTransferTv.setVisibility(View.GONE);
        viewHolder.hkTradableAccountContainer.setVisibility(View.GONE);

        viewHolder.priceInputLayout.setPlusVisible(false);
        viewHolder.priceInputLayout.setMinusVisible(false);
        viewHolder.amountInputLayout.setPlusVisible(false);
        viewHolder.amountInputLayout.setMinusVisible(false);

        // setup otype menu: zero sell only offers OLS
        if (isZeroSell) {
            setupOlsMenu();
            viewHolder.positionRatioView.setVisibleRatios(1);
        }

        // adaption for short screen
        if (DensityUtils.getScreenWidth(getContext()) < DensityUtils.dpToPx(350)) {
            viewHolder.totalPriceTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            viewHolder.totalPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            viewHolder.enableBalanceTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            viewHolder.enableBalanceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            viewHolder.bankTransferTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        }
    }

    /**
     * Resets the views before asking the presenter to refresh, so presenter output lands on fresh
     * placeholders.
     */
    public void refresh() {
        resetViews();
        ((MarketContracts.MarketView) presenter).refreshView();
    }

    /**
     * Replaces the menu with the single OLS entry and sets the title to match.
     */
    private void setupOlsMenu() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(getString(R.string.label_otype_ols), "OLS");
        viewHolder.priceInputLayout.setMenu(map);
        ((MarketContracts.MarketView) presenter).showTitle("OLS");
    }

    /**
     * Returns while detached. A null stock clears stockInfo and tells the presenter. A stock whose
     * code equals the current one is ignored, so price updates for the same stock have to go
     * through updateQuote.
     */
    public void setStockInfo(TradableStockInfo stockInfo) {
        if (!isAdded()) {
            return;
        } else if (stockInfo == null) {
            this.stockInfo = null;
            ((MarketContracts.MarketView) presenter).showTradableInfo((TradableStockInfo) null);
            return;
        } else if (this.stockInfo != null && TextUtils.equals(stockInfo.getStock().getCode(), this.stockInfo.getStock().getCode())) {
            return;
        }
        this.stockInfo = stockInfo;
        // tickSize is set before the limits and quote are formatted, so they use the new unit.
        // updateQuote may still replace it with the quote's own nonzero tick.
        tickSize = stockInfo.getStock().getTickSize();
        updateStopVisibility(stockInfo.getTrade().getEtype());
        updateLimitPrices(stockInfo.getStock().getLimitUp(), stockInfo.getStock().getLimitDown());
        updateHkAccounts();
        // Price steps by 0.01 and amount steps by 100 for the plus and minus buttons.
        setAmountRange(0.01, 100);
        updateQuote(stockInfo.getStock());
        LogManager.INSTANCE.info(" 最新: " + stockInfo.getStock().getCurrent() + " | from: stock/query");
        ((MarketContracts.MarketView) presenter).showTradableInfo(stockInfo);

        // Runs again now that stockInfo holds the new stock, so the menu reflects this stock's
        // order types.
        setupInputs();
        ((MarketContracts.MarketView) presenter).onViewResume();
    }

    /**
     * Shows the first menu value as the presenter title. buildOrderTypeMenu never returns an empty
     * map, so get(0) always finds an entry.
     */
    protected void setupInputs() {
        viewHolder.priceInputLayout.setEditTextHint("输入价格");
        viewHolder.amountInputLayout.setEditTextHint("输入数量");
        viewHolder.amountInputLayout.setSelectorText("仓位");

        LinkedHashMap<String, String> menu = buildOrderTypeMenu();
        viewHolder.priceInputLayout.setMenu(menu);
        List<String> values = new ArrayList<String>(menu.values());
        ((MarketContracts.MarketView) presenter).showTitle(values.get(0));

        // The FIXED tip is only scheduled here; showFixedTip decides whether it actually appears.
        if (menu.containsValue("FIXED")) {
            scheduleFixedTip();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The HK account dropdown is closed so it does not remain on screen after the fragment
        // stops.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Null is allowed and means no account: orderStatus becomes 1 and the button offers account
     * opening. A new account with the same aid as the current one is ignored.
     */
    public void setTradeAccount(TradeAccount tradeAccount) {
        if (!isAdded()) {
            return;
        }
        boolean same = this.tradeAccount != null && tradeAccount != null && tradeAccount.getAid().equals(this.tradeAccount.getAid());
        if (same) {
            return;
        }
        this.tradeAccount = tradeAccount;
        orderStatus = tradeAccount == null ? 1 : 0;
        updateSubmitText();
        updateSubmitAlpha();
        updateSubmitEnabled();
        // HK accounts and the broker-dependent menu are both refreshed because each reads the new
        // tradeAccount.
        updateHkAccounts();
        updateMenuForBroker();
        ((MarketContracts.MarketView) presenter).showAccount(tradeAccount);
    }

    /**
     * Rebuilds the menu only when the broker's fixed-price switch disagrees with whether FIXED is
     * listed. Example: the old menu is LMT, MKT, FIXED with FIXED selected, and the broker lacks
     * the switch. The new menu is LMT, MKT, and the selection falls back to the old map's first
     * value, LMT. Any other selection is kept.
     */
    private void updateMenuForBroker() {
        if (tradeAccount == null || viewHolder.priceInputLayout.getMenuMap() == null) {
            return;
        }
        LinkedHashMap<String, String> oldMap = (LinkedHashMap<String, String>) viewHolder.priceInputLayout.getMenuMap();
        String selectedValue = viewHolder.priceInputLayout.getSelectedMenuItem();
        boolean containsFixed = oldMap.containsValue("FIXED");
        boolean needFixed = tradeAccount.getTradeBroker().isSwitchFixedPrice();
        if (containsFixed != needFixed) {
            LinkedHashMap<String, String> menu = buildOrderTypeMenu();
            viewHolder.priceInputLayout.setMenu(menu);
            if ("FIXED".equals(selectedValue)) {
                List<String> values = new ArrayList<String>(oldMap.values());
                selectedValue = values.get(0);
            }
            viewHolder.priceInputLayout.selectMenuItem(selectedValue);
            ((MarketContracts.MarketView) presenter).showTitle(selectedValue);

            if (menu.containsValue("FIXED")) {
                scheduleFixedTip();
            }
        }
    }

    /**
     * Ignores calls while detached, a null direction and the current direction.
     */
    public void setDirection(String direction) {
        if (!isAdded()) {
            return;
        } else if (direction == null || direction.equals(this.direction)) {
            return;
        }
        // False on the first call, when no direction was set yet, so that call only applies the
        // styling.
        boolean switching = (this.direction != null);
        this.direction = direction;
        updateDirectionStyle();
        ((MarketContracts.MarketView) presenter).showMessage(direction);
        if (switching) {
            onDirectionChanged();
        }
    }

    public void onDirectionChanged() {
        ((MarketContracts.MarketView) presenter).hideProgress();
    }

    public void dismissMenu() {
        if (popupHelper != null) {
            popupHelper.hideKeyboard();
        }
    }

    public TradeKeyboard getPopupHelper() {
        return popupHelper;
    }

    /**
     * Returns the y coordinate of the submit button's top edge on screen.
     */
    public int getSubmitButtonTop() {
        int[] loc = new int[2];
        viewHolder.submitButton.getLocationOnScreen(loc);
        return loc[1];
    }

    /**
     * Passes the stock's symbol, type, exchange and subtype, the direction, both typed texts and
     * the selected ratio. Without a stock an empty quote is sent.
     */
    public void openFullOrder() {
        StockQuote stockQuote = new StockQuote();
        if (this.stockInfo != null) {
            stockQuote.setSymbol(this.stockInfo.getStock().getSymbol());
            stockQuote.setType(this.stockInfo.getStock().getType());
            stockQuote.setExchange(this.stockInfo.getStock().getExchange());
            stockQuote.setSubType(this.stockInfo.getStock().getSubType());
        }

        Intent intent = OrderFullActivity.createIntent(
                getActivity(),
                stockQuote,
                this.stockInfo,
                this.direction,
                viewHolder.priceEditText.getText().toString(),
                viewHolder.amountEditText.getText().toString(),
                viewHolder.positionRatioView.getSelectedType());
        startActivity(intent);
    }

    /**
     * BUY selects the blue colors and drawables, and any other direction selects the orange set.
     */
    private void updateDirectionStyle() {
        boolean buying = "BUY".equals(direction);
        viewHolder.positionRatioView.setEnabled(true);

        int textColor = getResources().getColor(buying ? R.color.blu_level3 : R.color.org);
        int bg = buying ? R.attr.attr_bg_order_edittext_buy_selector : R.attr.attr_bg_order_edittext_sell_selector;
        int plus = buying ? R.drawable.order_plus_buy : R.drawable.order_plus_sell;
        int minus = buying ? R.attr.attr_order_minus_buy_selector : R.attr.attr_order_minus_sell_selector;
        int submit = buying ? R.drawable.bg_gradient_blu_full_radius_selector : R.drawable.bg_gradient_org_full_radius_selector;

        viewHolder.priceInputLayout.setLeftContainerBackground(ResourceUtil.getThemeDrawable(bg, themedContext.getTheme()));
        viewHolder.amountInputLayout.setLeftContainerBackground(ResourceUtil.getThemeDrawable(bg, themedContext.getTheme()));
        viewHolder.positionRatioView.setTextColor(textColor);
        viewHolder.priceInputLayout.setPlusButtonImage(ResourceUtil.getDrawable(plus));
        viewHolder.amountInputLayout.setPlusButtonImage(ResourceUtil.getDrawable(plus));
        viewHolder.priceInputLayout.setMinusButtonImage(ResourceUtil.getThemeDrawable(minus, themedContext.getTheme()));
        viewHolder.amountInputLayout.setMinusButtonImage(ResourceUtil.getThemeDrawable(minus, themedContext.getTheme()));
        ViewUtils2.setBackground(viewHolder.submitButton, ResourceUtil.getDrawable(submit));
        viewHolder.totalPriceTv.setTextColor(textColor);

        // Ends with the label update so the button text follows the new direction.
        updateSubmitText();
    }

    /**
     * Status 0 shows the buy or sell label. Any other status shows the account-opening label.
     */
    protected void updateSubmitText() {
        if (orderStatus == 0) {
            boolean buying = "BUY".equals(direction);
            viewHolder.submitButton.setText(getResources().getString(buying ? R.string.trans_type_buy_in : R.string.trans_type_sale_out));
        } else {
            viewHolder.submitButton.setText("开户");
        }
    }

    /**
     * Full opacity for status 0 or 1, and 0.3 for any other status.
     */
    private void updateSubmitAlpha() {
        boolean isReadyForOrder = orderStatus == 1 || orderStatus == 0;
        viewHolder.submitButton.setAlpha(isReadyForOrder ? 1 : 0.3f);
    }

    /**
     * With no account the button stays enabled so account opening is reachable. Otherwise it
     * follows the presenter's isViewReady.
     */
    private void updateSubmitEnabled() {
        boolean active = orderStatus == 1 || ((MarketContracts.MarketView) presenter).isViewReady();
        viewHolder.submitButton.setEnabled(active);
    }

    private void setupPopupHelper() {
        popupHelper = new TradeKeyboard(getActivity(), 2);
        // A listener given earlier through setPopupListener is attached now that the keyboard
        // exists.
        if (this.popupListener != null) {
            popupHelper.setDismissListener(this.popupListener);
        }
    }

    private void bindListeners() {
        viewHolder.submitButton.setOnClickListener(submitClickListener);
        viewHolder.nowPriceTv.setOnClickListener(priceClickListener);
        viewHolder.riseStopTv.setOnClickListener(priceClickListener);
        viewHolder.fallStopTv.setOnClickListener(priceClickListener);
        viewHolder.faqImageView.setOnClickListener(faqClickListener);
        viewHolder.positionRatioView.setOnPositionRatioSelectListener(positionRatioListener);
        viewHolder.priceInputLayout.setInputLayoutListener(priceInputListener);
        viewHolder.amountInputLayout.setInputLayoutListener(amountInputListener);
        viewHolder.bankTransferTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current account's tid and aid at click time, not when the listener is
                // bound.
                String url = String.format("%s/broker/transfer?tid=%s&aid=%s", "https://community.example", tradeAccount.getTid(), tradeAccount.getAid());
                UrlRouter.open(url, getActivity());
            }
        });
    }

    /**
     * Status 1 leads to account opening, with fund and ETF stocks sent to one page and everything
     * else to the configured URL. Other statuses call reloadView, except 5, and then report a
     * click event. Lite mode attaches the account's tid; full mode picks the event by direction.
     */
    private View.OnClickListener submitClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            LogManager.INSTANCE.debug("Order-Submit-button-click, status=" + orderStatus);
            if (orderStatus == 1) {
                // jump to open account
                if (stockInfo != null && stockInfo.getStock() != null
                        && (StockUtils.isFundType(stockInfo.getStock().getType()) || StockUtils.isEtfType(stockInfo.getStock().getType()))) {
                    UrlRouter.open("https://www.securities.example/?snb_from=xqorder", getActivity());
                } else {
                    UrlRouter.open(TradeConfigs.buildOpenAccountUrl("snb_from=orderlite&group=trade"), getActivity());
                }
            } else {
                if (orderStatus != 5) {
                    ((MarketContracts.MarketView) presenter).reloadView();
                }

                TrackEvent event;
                if (isLite) {
                    event = new TrackEvent(1505, 9);
                    event.addProperty("tid", tradeAccount.getTid());
                } else {
                    int type = "BUY".equals(direction) ? 16 : 17;
                    event = new TrackEvent(1517, type);
                }
                EventFacade.report(event);
            }
        }
    };

    /**
     * Takes the price text from the tapped label. Any other view passes an empty string on to
     * applyQuickPrice.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String price = "";
            if (view == viewHolder.nowPriceTv) {
                // The current price is taken from the stored number. The limit prices are taken
                // from their labels, which may read "--"; applyQuickPrice returns unless
                // NumberParser.isValidNumber accepts the text.
                price = String.valueOf(currentPrice);
            } else if (view == viewHolder.riseStopTv) {
                price = viewHolder.riseStopTv.getText().toString();
            } else if (view == viewHolder.fallStopTv) {
                price = viewHolder.fallStopTv.getText().toString();
            }
            applyQuickPrice(price);
        }
    };

    /**
     * Forwards the chosen ratio index to the presenter through showStatus.
     */
    private PositionRatioView.OnPositionRatioSelectListener positionRatioListener = new PositionRatioView.OnPositionRatioSelectListener() {
        @Override
        public void onPositionRatioSelect(int position) {
            ((MarketContracts.MarketView) presenter).showStatus(position);
        }
    };

    /**
     * Opens the price keyboard on tap or focus, checks typed text against the tick size, passes
     * each parsed price to the presenter, and switches the total's title and the field state when
     * the order type changes.
     */
    OrderInputLayout.OrderInputListener priceInputListener = new OrderInputLayout.OrderInputListener() {
        @Override
        public void onInputClick(View view) {
            showNumberKeyboard((EditText) view);
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                showNumberKeyboard(viewHolder.priceEditText);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isAdded()) {
                return;
            }

            // An empty price resets the total, and the parsed value is still sent to the presenter
            // below.
            if (s.length() == 0) {
                viewHolder.totalPriceTv.setText("--");
            }

            updateSubmitAlpha();

            double price = NumberParser.parseDouble(s.toString());
            ((MarketContracts.MarketView) presenter).showBalance(price);
            updateSubmitEnabled();
        }

        @Override
        public boolean isInputValid(CharSequence s) {
            // 价格长度最多 6 位整数和 n 位小数
            int nDecimals = 2;
            // The decimal count comes from the tick size's text. Example: 0.001 prints as "0.001",
            // which has 5 characters, so 3 decimals; 0.01 gives 2; 0.5 and an unset 0.0 both give
            // 1. The pattern allows 1 to 6 integer digits with up to that many decimals, or an
            // empty string.
            if (String.valueOf(tickSize).length() > 2) {
                nDecimals = String.valueOf(tickSize).length() - 2;
            }
            boolean matches = s.toString().matches(String.format("(\\d{1,6}([\\.]\\d{0,%s})?)|(\\s{0})", nDecimals));
            // The literal 市价 text is accepted besides numbers.
            return matches || TextUtils.equals(s, "市价");
        }

        // Clearing the ratio here keeps a previously chosen ratio from standing beside a reset
        // price.
        @Override
        public void onReset() {
            if (viewHolder.positionRatioView != null) {
                viewHolder.positionRatioView.clearSelection();
                ((MarketContracts.MarketView) presenter).showProgress();
            }
            ((MarketContracts.MarketView) presenter).showProgress();
        }

        @Override
        public void onMenuSelected(String btnValue) {
            // MKT disables the price input and gives the total a reference-balance title. Any
            // other type re-enables the input with the normal title.
            if (TextUtils.equals("MKT", btnValue)) {
                viewHolder.totalPriceTip.setText(R.string.trade_order_reference_balance);
                viewHolder.priceInputLayout.setEnabled(false);
            } else {
                viewHolder.totalPriceTip.setText(R.string.trade_order_balance);
                viewHolder.priceInputLayout.setEnabled(true);
            }

            ((MarketContracts.MarketView) presenter).showTitle(btnValue);
        }
    };

    /**
     * Opens the amount keyboard on tap or focus, limits input to at most 8 digits, and passes each
     * parsed amount through applyAmount.
     */
    OrderInputLayout.OrderInputListener amountInputListener = new OrderInputLayout.OrderInputListener() {
        @Override
        public void onInputClick(View view) {
            showNumberKeyboard((EditText) view);
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                showNumberKeyboard(viewHolder.amountEditText);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isAdded()) {
                return;
            }

            if (s.length() == 0) {
                viewHolder.totalPriceTv.setText("--");
            }

            updateSubmitAlpha();

            // If Integer.valueOf rejects the text, amount stays 0 and is still passed on. The
            // 8-digit rule keeps typed values at or below 99,999,999, which fits in an int.
            int amount = 0;
            try {
                if (!TextUtils.isEmpty(s)) {
                    amount = Integer.valueOf(s.toString()).intValue();
                }
            } catch (NumberFormatException e) {
            }
            applyAmount(amount);
            updateSubmitEnabled();
        }

        @Override
        public boolean isInputValid(CharSequence s) {
            // 数量长度限制 8 位
            boolean matches = s.toString().matches("(\\d{1,8})|(\\s{0})");
            return matches;
        }

        @Override
        public void onReset() {
            // A reset amount also clears the ratio selection and notifies the presenter.
            if (viewHolder.positionRatioView != null) {
                viewHolder.positionRatioView.clearSelection();
                ((MarketContracts.MarketView) presenter).showProgress();
            }
        }

        @Override
        public void onMenuSelected(String btnValue) {
        }
    };

    /**
     * Shows the FAQ layout in a dismissable dialog with 20 dp side margins. The dialog's button
     * listener does nothing.
     */
    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View viewContent = View.inflate(getActivity(), R.layout.order_dialog_faq, null);
            RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpParams.bottomMargin = (int) DensityUtils.dpToPx(16);
            lpParams.topMargin = (int) DensityUtils.dpToPx(12);
            lpParams.leftMargin = (int) DensityUtils.dpToPx(20);
            lpParams.rightMargin = (int) DensityUtils.dpToPx(20);
            viewContent.setLayoutParams(lpParams);
            String calTips = ((TextView) findView(R.id.order_enable_balance_tip)).getText().toString();
            // The title drops the last character of the balance tip label and appends 计算.
            calTips = TextUtils.substring(calTips, 0, calTips.length() - 1) + "计算";
            CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int button) {
                }
            }).setDialogTitle(calTips).addContent(viewContent).setButtonLineVisible(false).setDismissable(true).show();
        }
    };

    /**
     * Opens a broker-specific help page for three tid values. Any other tid, or an empty one,
     * opens nothing.
     */
    private void openHkHelp() {
        String tid = tradeAccount.getTid();
        if (TextUtils.isEmpty(tid)) {
            return;
        }
        if ("PAMID".equals(tid)) {
            UrlRouter.open("https://m.stock.partner.example/static/sbp/ggtsurvey/index.html?aid=YOUR_AID&sid=YOUR_SID&ouid=YOUR_OUID"
                    , getContext());
        } else if ("GJZQ".equals(tid)) {
            UrlRouter.open("https://broker.community.example/help/hk-stocks-through/gjzq", getContext());
        } else if ("GLZQ".equals(tid)) {
            UrlRouter.open("https://broker.community.example/help/hk-stocks-through/glzq", getContext());
        }
    }

    /**
     * Returns when the price input reports input disabled or the text is not a number. Otherwise
     * the value is reformatted to the tick, the cursor is moved to the end, and the presenter gets
     * the number.
     */
    public void applyQuickPrice(String price) {
        if (!viewHolder.priceInputLayout.isInputEnabled()) {
            return;
        }

        if (!NumberParser.isValidNumber(price)) {
            return;
        }

        double priceValue = NumberParser.parseDouble(price);
        viewHolder.priceEditText.setText(tickSize != 0 ? TradeUtils.formatPrice(tickSize, priceValue) : price);
        viewHolder.priceEditText.setSelection(viewHolder.priceEditText.getText().length());
        ((MarketContracts.MarketView) presenter).showBalance(priceValue);
    }

    /**
     * Protected so subclasses can change how an amount is applied. Here the amount only goes to
     * the presenter's showCount.
     */
    protected void applyAmount(int amount) {
        ((MarketContracts.MarketView) presenter).showCount(amount);
    }

    /**
     * The account row appears only for an HK issue type with an account holding at least one HK
     * tradeable account. In that case the picker is wired, a default is chosen, and outside lite
     * mode the privilege is checked. The plus/minus buttons follow the issue type alone.
     */
    private void updateHkAccounts() {
        if ((stockInfo != null && TradeUtils.isHkIssueType(stockInfo.getStock().getIssueType()))
                && tradeAccount != null && tradeAccount.getHkTradeableAccounts() != null && tradeAccount.getHkTradeableAccounts().size() != 0) {
            viewHolder.hkTradableAccountContainer.setVisibility(View.VISIBLE);
            View.OnClickListener hkAccountClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHkAccountMenu(viewHolder.hkTradableAccountSelectedTv, tradeAccount.getHkTradeableAccounts());
                }
            };
            viewHolder.hkTradableAccountSelectedTv.setOnClickListener(hkAccountClick);
            // The arrow beside the label opens the same picker.
            viewHolder.hkTradableAccountContainer.findViewById(R.id.hk_tradable_accounts_arrow).setOnClickListener(hkAccountClick);

            selectHkAccount();

            if (!isLite) {
                checkHkPrivilege();
            }
        } else {
            viewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
            ((MarketContracts.MarketView) presenter).showHkAccount((TradeAccount.HKTradeableAccount) null);
        }

        if (stockInfo != null && TradeUtils.isHkIssueType(stockInfo.getStock().getIssueType())) {
            viewHolder.priceInputLayout.setPlusVisible(true);
            viewHolder.priceInputLayout.setMinusVisible(true);
            viewHolder.amountInputLayout.setPlusVisible(true);
            viewHolder.amountInputLayout.setMinusVisible(true);
        } else {
            viewHolder.priceInputLayout.setPlusVisible(false);
            viewHolder.priceInputLayout.setMinusVisible(false);
            viewHolder.amountInputLayout.setPlusVisible(false);
            viewHolder.amountInputLayout.setMinusVisible(false);
        }
    }

    /**
     * Applies only to HKEX trades. If none of the HK accounts has the trade privilege, a dialog
     * that cannot be cancelled is shown.
     */
    private void checkHkPrivilege() {
        if (tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0) {
            return;
        }

        if (stockInfo == null || !"HKEX".equals(stockInfo.getTrade().getEtype())) {
            return;
        }

        boolean hasPrivilege = false;
        for (TradeAccount.HKTradeableAccount hkTradeableAccount : tradeAccount.getHkTradeableAccounts()) {
            if (hkTradeableAccount.hasHkTradePrivilege()) {
                hasPrivilege = true;
                break;
            }
        }

        if (!hasPrivilege) {
            CommonDialog dialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int button) {
                    // Every button press ends the order, which requires the host to be an
                    // OrderFullActivity for this cast. Button 2 also opens the help page.
                    if (getActivity() != null) {
                        ((OrderFullActivity) getActivity()).finishOrder();
                    }
                    if (button == 2) {
                        openHkHelp();
                    }
                }
            }).setDialogTitle("温馨提示").setMessage(getString(R.string.trade_tip_has_no_hk_privilege))
                    .setMessageGravity(Gravity.LEFT).setLeftButton(getString(R.string.cancel)).setRightButton("开通");

            // Back and outside touches cannot close it, so the user has to press a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void setAccountId(String type) {
        if (tradeAccount == null || tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0) {
            return;
        }

        TradeAccount.HKTradeableAccount selected = null;
        for (TradeAccount.HKTradeableAccount account : tradeAccount.getHkTradeableAccounts()) {
            if (type.equals(account.getId())) {
                selected = account;
                break;
            }
        }

        String labelType = getString(selected.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
        viewHolder.hkTradableAccountSelectedTv.setText(String.format("%s-%s", labelType, type));
        ((MarketContracts.MarketView) presenter).showHkAccount(selected);
        ((MarketContracts.MarketView) presenter).hideProgress();
    }

    /**
     * The first privileged account becomes the default. A later privileged account replaces it and
     * ends the loop only when it matches the issue type. Example: accounts SH then SZ with issue
     * type "4" ends on SZ, while the same list with "2" keeps SH.
     */
    private void selectHkAccount() {
        if (tradeAccount.getHkTradeableAccounts() == null || tradeAccount.getHkTradeableAccounts().size() == 0) {
            return;
        }

        String issueType = stockInfo.getStock().getIssueType();
        // Holds the exchange saved by the last pick in the dropdown, or an empty string.
        String typeSelected = PreferenceHelper.getHkTradeableAccountTypeSelected("");

        TradeAccount.HKTradeableAccount selected = null;
        for (TradeAccount.HKTradeableAccount account : tradeAccount.getHkTradeableAccounts()) {
            if (!account.hasHkTradePrivilege()) {
                continue;
            }

            if (selected == null) {
                selected = account;
                continue;
            }

            if ("2".equals(issueType) && account.isSHExchange()) {
                selected = account;
                break;
            }

            if ("4".equals(issueType) && account.isSZExchange()) {
                selected = account;
                break;
            }

            // For issue type "5" with no saved exchange, the loop stops and keeps the first
            // privileged account.
            if ("5".equals(issueType)) {
                if (TextUtils.isEmpty(typeSelected)) {
                    break;
                }
                if (typeSelected.equals(account.getExchange())) {
                    selected = account;
                    break;
                }
            }
        }

        // Without any privileged account the row is hidden and the presenter is told there is no
        // HK account.
        if (selected == null) {
            viewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
            ((MarketContracts.MarketView) presenter).showHkAccount((TradeAccount.HKTradeableAccount) null);
            return;
        }

        viewHolder.hkTradableAccountContainer.setVisibility(View.VISIBLE);

        String type = getString(selected.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
        viewHolder.hkTradableAccountSelectedTv.setText(String.format("%s-%s", type, selected.getId()));
        ((MarketContracts.MarketView) presenter).showHkAccount(selected);

    }

    /**
     * Builds a new dropdown on every open, with one row per privileged account labeled exchange-id
     * and tagged with that account. Picking a row updates the label, informs the presenter, closes
     * the popup and saves the exchange that selectHkAccount reads for issue type "5".
     */
    private void showHkAccountMenu(View anchor, List<TradeAccount.HKTradeableAccount> results) {
        LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);
        popupWindow = new PopupWindow(menuLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Iterator<TradeAccount.HKTradeableAccount> iterator = results.iterator();
        while (iterator.hasNext()) {
            TradeAccount.HKTradeableAccount hkTradeableAccount = iterator.next();
            if (!hkTradeableAccount.hasHkTradePrivilege()) {
                continue;
            }
            TextView itemView = new TextView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            itemView.setGravity(Gravity.CENTER);
            itemView.setTypeface(Typeface.MONOSPACE);
            itemView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme()));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            int padding12, padding8;
            padding12 = (int) DensityUtils.dpToPx(getContext(), 12);
            padding8 = (int) DensityUtils.dpToPx(getContext(), 8);
            itemView.setPadding(padding12, padding8, padding12, padding8);
            itemView.setTag(hkTradeableAccount);
            String tip = getString(hkTradeableAccount.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
            itemView.setText(String.format("%s-%s", tip, hkTradeableAccount.getId()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.hkTradableAccountSelectedTv.setText(((TextView) view).getText());
                    ((MarketContracts.MarketView) presenter).showHkAccount((TradeAccount.HKTradeableAccount) view.getTag());
                    ((MarketContracts.MarketView) presenter).hideProgress();
                    popupWindow.dismiss();
                    PreferenceHelper.setHkTradeableAccountTypeSelected(((TradeAccount.HKTradeableAccount) view.getTag()).getExchange());
                }
            });
            menuLayout.addView(itemView);

            // A divider follows a row whenever the list has further entries, whether or not those
            // entries are shown.
            if (iterator.hasNext()) {
                View line = new View(getContext());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lineParams.leftMargin = lineParams.rightMargin = (int) DensityUtils.dpToPx(getContext(), 11);
                lineParams.gravity = Gravity.CENTER;
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_cell_stroke_color, getContext().getTheme()));
                menuLayout.addView(line);
            }

        }
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, (int) DensityUtils.dpToPx(-5), (int) DensityUtils.dpToPx(2));
    }

    /**
     * The amount field uses keyboard type 1 and the price field type 2. Keys are checked in order:
     * 100031 on the price field moves focus to amount, -3 shows the submit button, 100013 appends
     * "00" to the amount, and 100020 to 100023 select ratios 1 to 4. Any other key clears the
     * ratio.
     */
    private void showNumberKeyboard(EditText anchor) {
        int type = 2;
        if (anchor == viewHolder.amountEditText) {
            type = 1;
        }
        popupHelper.show(type, anchor, new TradeKeyboard.KeyPressListener() {
            @Override
            public void onKeyPressed(EditText editText, int value) {
                if (editText == viewHolder.priceEditText && value == 100031) {
                    viewHolder.amountEditText.requestFocus();
                } else if (value == -3) {
                    viewHolder.submitButton.setVisibility(View.VISIBLE);
                } else if (value == 100013) {
                    viewHolder.amountEditText.getText().insert(viewHolder.amountEditText.length(), "00");
                    ((MarketContracts.MarketView) presenter).showProgress();
                    viewHolder.positionRatioView.clearSelection();
                } else if (value == 100020) {
                    viewHolder.positionRatioView.setPositionRatio(1);
                } else if (value == 100021) {
                    viewHolder.positionRatioView.setPositionRatio(2);
                } else if (value == 100022) {
                    viewHolder.positionRatioView.setPositionRatio(3);
                } else if (value == 100023) {
                    viewHolder.positionRatioView.setPositionRatio(4);
                } else {
                    ((MarketContracts.MarketView) presenter).showProgress();
                    viewHolder.positionRatioView.clearSelection();
                }
            }
        });

        // The price keyboard is reported only in lite mode; the amount keyboard is reported in
        // both modes with different positions.
        if (anchor == viewHolder.priceEditText && isLite) {
            EventFacade.reportPosition(1517, 14);
        } else if (anchor == viewHolder.amountEditText) {
            EventFacade.reportPosition(1517, isLite ? 3 : 15);
        }
    }


    /**
     * Maps display labels to order-type codes in the order of the stock's list. Known codes get
     * localized labels and unknown codes serve as their own label. FIXED is kept only when the
     * broker has the fixed-price switch. An empty result becomes OLS alone for zero sell, or LMT
     * and MKT otherwise, so the map is never empty.
     */
    private LinkedHashMap<String, String> buildOrderTypeMenu() {
        LinkedHashMap<String, String> menu = new LinkedHashMap<String, String>();
        if (stockInfo != null && stockInfo.getTrade() != null && stockInfo.getTrade().getOtypeList() != null) {
            List<String> list = stockInfo.getTrade().getOtypeList();
            for (String otype : list) {
                if (otype.equals("LMT")) {
                    menu.put(getString(R.string.label_otype_lmt), "LMT");
                } else if (otype.equals("MKT")) {
                    menu.put(getString(R.string.label_otype_mkt), "MKT");
                } else if (otype.equals("ELO")) {
                    menu.put(getString(R.string.label_otype_elo), "ELO");
                } else if (otype.equals("ALO")) {
                    menu.put(getString(R.string.label_otype_alo), "ALO");
                } else if (otype.equals("OLS")) {
                    menu.put(getString(R.string.label_otype_ols), "OLS");
                } else if (otype.equals("FIXED")) {
                    if (tradeAccount != null && tradeAccount.getTradeBroker().isSwitchFixedPrice()) {
                        menu.put(getString(R.string.label_otype_fixed), "FIXED");
                    }
                } else {
                    menu.put(otype, otype);
                }
            }
        }

        if (menu.size() == 0) {
            if (isZeroSell) {
                menu.put(getString(R.string.label_otype_ols), "OLS");
            } else {
                menu.put(getString(R.string.label_otype_lmt), "LMT");
                menu.put(getString(R.string.label_otype_mkt), "MKT");
            }
        }

        return menu;
    }

    /**
     * Colors the price by change percent and stores it for the quick pick. A quote whose tick is 0
     * keeps the previous tickSize. Price and percent are shown together.
     */
    public void updateQuote(StockQuote quote) {
        if (!isAdded()) {
            return;
        }
        viewHolder.nowPriceTv.setTextColor(colorResolver.resolveCode(quote.getPercent()));
        currentPrice = quote.getCurrent();
        if (quote.getTickSize() != 0) {
            tickSize = quote.getTickSize();
        }
        String percent = StockUtils.formatChangePercent(quote.getPercent(), 2, true, true);
        String price = tickSize != 0 ? TradeUtils.formatPrice(tickSize, currentPrice) : String.valueOf(currentPrice);
        viewHolder.nowPriceTv.setText(getString(R.string.trade_lite_now_price, price, percent));
        ((MarketContracts.MarketView) presenter).showQuote(quote);
    }

    /**
     * Reads stockInfo, so it must run after that field is assigned, as in setStockInfo.
     */
    private void updateStopVisibility(String etype) {
        if (StockUtils.isOptionEtype(etype) || StockUtils.isWarrantEtype(etype) || TradeUtils.isHkIssueType(stockInfo.getStock().getIssueType())) {
            viewHolder.riseStopTv.setVisibility(View.GONE);
            viewHolder.fallStopTv.setVisibility(View.GONE);
            viewHolder.riseStopLabelTv.setVisibility(View.GONE);
            viewHolder.fallStopLabelTv.setVisibility(View.GONE);
        } else {
            viewHolder.riseStopTv.setVisibility(View.VISIBLE);
            viewHolder.fallStopTv.setVisibility(View.VISIBLE);
            viewHolder.riseStopLabelTv.setVisibility(View.VISIBLE);
            viewHolder.fallStopLabelTv.setVisibility(View.VISIBLE);
        }
    }

    public void updateLimitPrices(double up, double down) {
        // A limit of 0 is shown as "--", which applyQuickPrice then rejects.
        if (up != 0) {
            String last = tickSize != 0 ? TradeUtils.formatPrice(tickSize, up) : up + "";
            viewHolder.riseStopTv.setText(last);
        } else {
            viewHolder.riseStopTv.setText("--");
        }

        if (down != 0) {
            String last = tickSize != 0 ? TradeUtils.formatPrice(tickSize, down) : down + "";
            viewHolder.fallStopTv.setText(last);
        } else {
            viewHolder.fallStopTv.setText("--");
        }
    }

    @Override
    public void setLimitPrice(Double limitPrice) {
        if (limitPrice == null) {
            return;
        }
        String prefix = "BUY".equals(direction) ? "可买" : "可卖";
        viewHolder.amountEditText.setHint(prefix + limitPrice.intValue());
    }

    @Override
    public void setMarketType(int type) {
        // The int is written into the amount field as text.
        viewHolder.amountEditText.setText(String.valueOf(type));
    }

    @Override
    public void setMarketCode(String code) {
        double priceValue = NumberParser.parseDouble(code);
        if (priceValue != 0) {
            viewHolder.priceEditText.setText(tickSize != 0 ? TradeUtils.formatPrice(tickSize, priceValue) : code);
            viewHolder.priceEditText.setSelection(viewHolder.priceEditText.getText().length());
        } else {
            viewHolder.priceEditText.setText(code);
        }
    }

    @Override
    public String getMarketCode() {
        return viewHolder.priceEditText.getText().toString();
    }

    public void loadOrderData() {
        ((MarketContracts.MarketView) presenter).clearView();
    }

    @Override
    public void applyCondition(OrderCondition condition, double amount) {
        if (!isAdded()) {
            return;
        }

        // The total appears only while both the price and the amount have text.
        if (TextUtils.isEmpty(viewHolder.priceEditText.getText()) || TextUtils.isEmpty(viewHolder.amountEditText.getText())) {
            viewHolder.totalPriceTv.setText("--");
        } else {
            viewHolder.totalPriceTv.setText(TextFormatter.formatTwoDecimals(amount));
        }

        if (condition == null) {
            return;
        }

        Double balance = condition.getEnableBalance();
        if (balance != null) {
            // A buy subtracts the order amount from the enable balance and a sell adds it.
            // Example: a balance of 5000 and an amount of 4200 give 800 on a buy and 9200 on a
            // sell.
            if ("BUY".equals(direction)) {
                balance = condition.getEnableBalance() - amount;
            } else {
                balance = condition.getEnableBalance() + amount;
            }
            viewHolder.enableBalanceTv.setText(TextFormatter.formatTwoDecimals(balance));
        } else {
            viewHolder.enableBalanceTv.setText("--");
        }

        // A buy that leaves under 1000, such as the 800 above, turns the balance red and shows the
        // transfer link unless orderStatus is 1.
        if ("BUY".equals(direction) && condition.getEnableBalance() != null && condition.getEnableBalance() - amount < 1000) {
            viewHolder.bankTransferTv.setVisibility(orderStatus == 1 ? View.GONE : View.VISIBLE);
            viewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            viewHolder.bankTransferTv.setVisibility(View.GONE);
            viewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.text_level2_color));
        }
    }

    @Override
    public void setAmountRange(double priceRange, double amountRange) {
        viewHolder.priceInputLayout.setStepSize(priceRange);
        viewHolder.amountInputLayout.setStepSize(amountRange, 0);
    }

    /**
     * Stored for a keyboard created later, and applied at once if the keyboard already exists.
     */
    public void setPopupListener(TradeKeyboard.VisibilityListener listener) {
        this.popupListener = listener;
        if (popupHelper != null) {
            popupHelper.setDismissListener(this.popupListener);
        }
    }

    /**
     * Offers the current order as a status: "$name(symbol)$" with the side and the entered price,
     * posted only when the user confirms (dialog id 2). Nothing happens without a stock.
     */
    public void share() {
        if (stockInfo == null || stockInfo.getStock() == null) {
            return;
        }
        // Any direction other than SELL is worded as a buy.
        String side = "SELL".equals(direction) ? "卖出" : "买入";
        StockQuote stock = stockInfo.getStock();
        String sharedContent = "我刚刚在#示例券商实盘交易#委托" + side + "$" + stock.getName() + "(" + stock.getSymbol() + ")$"
                + "，委托" + side + "价" + viewHolder.priceEditText.getText() + "。";
        CommonDialog.create(getActivity(), (dialog, id) -> {
            if (id == 2) {
                // The post includes the stock symbol. Success is ignored and errors are shown as a
                // toast.
                com.sollenex.android.base.ApiManager.getHttpClient().postStatus(null, sharedContent, "YOUR_APP_KEY", "stock", stock.getSymbol(),
                        new com.sollenex.android.client.HostBoundListener<com.sollenex.android.community.model.Status>(this) {
                            @Override
                            public void onResponse(com.sollenex.android.community.model.Status status) {
                            }

                            @Override
                            public void onErrorResponse(com.sollenex.android.foundation.http.SNBFClientException ex) {
                                com.sollenex.android.base.util.ToastUtils.showError(ex, true);
                            }
                        });
            }
        })
                .setDialogTitle("分享给球友")
                .setMessage(sharedContent)
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton("确定")
                .show();
        EventFacade.reportPosition(7200, 5);
    }

    @Override
    public boolean onBackPressed() {
        // While the keyboard is showing, back only hides it and consumes the event.
        if (popupHelper.isShowing()) {
            popupHelper.hideKeyboard();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The annotated fields are filled through OrderCoreFragment$ViewHolder_ViewBinding, and the
     * two EditText fields are set by onCreateView.
     */
    public static class ViewHolder {
        @BindView(R.id.order_submit)
        TextView submitButton;
        @BindView(R.id.order_position_type_view)
        PositionRatioView positionRatioView;
        @BindView(R.id.order_price_input_container)
        OrderInputLayout priceInputLayout;
        @BindView(R.id.order_amount_input_container)
        OrderInputLayout amountInputLayout;
        @BindView(R.id.order_total_price_title)
        TextView totalPriceTip;
        @BindView(R.id.order_total_price)
        TextView totalPriceTv;

        @BindView(R.id.order_enable_balance_tip)
        TextView enableBalanceTip;
        @BindView(R.id.order_enable_balance)
        TextView enableBalanceTv;
        @BindView(R.id.order_bank_transfer)
        TextView bankTransferTv;
        @BindView(R.id.order_new_price)
        TextView nowPriceTv;

        @BindView(R.id.order_rise_stop)
        TextView riseStopTv;
        @BindView(R.id.order_rise_stop_label)
        TextView riseStopLabelTv;
        @BindView(R.id.order_fall_stop)
        TextView fallStopTv;
        @BindView(R.id.order_fall_stop_label)
        TextView fallStopLabelTv;
        @BindView(R.id.order_faq)
        ImageView faqImageView;

        @BindView(R.id.hk_tradable_accounts_container)
        View hkTradableAccountContainer;
        @BindView(R.id.hk_tradable_accounts_selected)
        TextView hkTradableAccountSelectedTv;

        /**
         * Found inside the input layouts rather than bound, so unbind does not clear these two.
         */
        EditText priceEditText;
        EditText amountEditText;
    }

    private void scheduleFixedTip() {
        // Posted to the main worker instead of shown directly, which is why showFixedTip checks
        // isAdded again before showing anything.
        RxSchedulers.mainWorker.schedule(() -> showFixedTip());
    }

    private void showFixedTip() {
        if (!isAdded()) {
            return;
        }
        // Returns once the preference is true. The same key is handed to ShadeTipsPopup.
        boolean isFirstShow = SnowballPrefs.getBoolean(getContext(), "trade_fixed_order_type_first_show", false);
        if (isFirstShow) {
            return;
        }

        tipPopup = new ShadeTipsPopup(getContext(), "trade_fixed_order_type_first_show", "此股票支持盘后定价交易，点击切换委托方式");
        tipPopup.setArrowPosition(4);
        // The tip is anchored to the price input, where the order type is switched.
        tipPopup.showAsDropDown(viewHolder.priceInputLayout, (int) DensityUtils.dpToPx(2), (int) DensityUtils.dpToPx(-70), Gravity.TOP);
        tipPopup.setArrowMargins((int) DensityUtils.dpToPx(30), 0);
    }
}
