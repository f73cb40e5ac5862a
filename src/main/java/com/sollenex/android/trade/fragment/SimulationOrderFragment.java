/*
 * Runs the form for entering a new simulated trade record or editing an existing one, covering
 * buy, sell, bonus and join/split entries, and serves as the view that the order presenter calls
 * back into. Setup runs in a fixed order: the views are bound, the inputs and fee menus are
 * configured, the arguments are read to choose new or edit mode, and then the custom trade
 * keyboard is created. Each text change passes through OrderInputWatcher into the presenter's
 * SimulationOrderParamsObj, so those params always mirror the visible fields. Submitting hands the
 * order to the presenter. On success, showSimInfo refreshes the host and stores the entered fees
 * as per-market defaults, which fillDefaultFees later restores. The market, isEditing and
 * editingTransaction fields are shared by all of these paths.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.search.SearchStockForTradeActivity;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.contract.SimulateContracts;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;
import com.sollenex.android.trade.order.OrderPresenterImpl;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.SimulateSettings;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

public class SimulationOrderFragment extends BasePresenterFragment implements SimulateContracts.SimulatePresenter {

    @BindView(R.id.order_tab_layout)
    IndicatorTabLayout uiTabLayout;
    @BindView(R.id.order_submit_text)
    TextView submitButton;
    @BindView(R.id.order_buy_price)
    OrderInputLayout uiBuyPrice;
    @BindView(R.id.order_buy_amount)
    OrderInputLayout uiBuyAmount;
    @BindView(R.id.order_price_ceil)
    TextView uiPriceCeil;
    @BindView(R.id.order_price_floor)
    TextView uiPriceFloor;
    @BindView(R.id.order_price_ceil_label)
    TextView uiPriceCeilLabel;
    @BindView(R.id.order_price_floor_label)
    TextView uiPriceFloorLabel;
    @BindView(R.id.order_price_lastest)
    TextView uiPriceLastest;
    @BindView(R.id.order_stock)
    TextView uiSearchStock;
    @BindView(R.id.order_stock_clear)
    ImageView uiSearchClear;
    @BindView(R.id.order_date)
    TextView uiDate;
    @BindView(R.id.order_date_label)
    TextView uiDateLabel;
    @BindView(R.id.order_remark)
    TextView remarkTextView;

    @BindView(R.id.order_normal_columns)
    View normalColumnsView;

    @BindView(R.id.order_commission)
    OrderInputLayout orderCommissionInput;
    @BindView(R.id.order_tax)
    OrderInputLayout orderTaxInput;

    @BindView(R.id.share_checkbox)
    CheckBox shareCheckbox;

    @BindView(R.id.order_bonus_columns)
    View bonusColumnsView;

    @BindView(R.id.bonus_tax)
    OrderInputLayout bonusTaxInput;

    @BindView(R.id.ten_stocks_bonus_dividend)
    OrderInputLayout tenStocksBonusDividend;

    @BindView(R.id.ten_stocks_shares_presented)
    OrderInputLayout tenStocksSharesPresented;

    @BindView(R.id.ten_stocks_shares_increase)
    OrderInputLayout tenStocksSharesIncrease;

    @BindView(R.id.order_join_split_columns)
    View joinSplitColumnsView;

    @BindView(R.id.join_split_selector)
    View joinSplitSelectorView;

    @BindView(R.id.join_split_selected_value)
    TextView joinSplitSelectedValue;

    @BindView(R.id.join_split_stock_count)
    OrderInputLayout joinSplitStockCountInput;

    @BindView(R.id.after_join_split_hold_count)
    TextView afterJoinSplitHoldCountView;

    /**
     * The same presenter that createOrderPresenter returns, held under its SimulateView type so
     * the fragment can call the order-specific methods directly.
     */
    private SimulateContracts.SimulateView presenter2;
    private Unbinder unbinder;
    private PopupWindow menuPopup;
    private LinearLayout menuLayout;

    /**
     * Created in onViewCreated by initInputAssistant, so any method that touches it expects the
     * view to exist already.
     */
    private TradeKeyboard inputAssistant = null;
    /**
     * Null unless the arguments carried a transaction, and in that case the form is in edit mode.
     */
    private SimulateTransaction editingTransaction;
    /**
     * Set only by updateQuote once a quote arrives; until then it is null, and the default-fee
     * load and save steps do nothing.
     */
    private SimulateMarket market;
    /**
     * Edit mode changes several behaviours: default fees are not pre-filled, the stock field and
     * the clear icon stay locked, the success message differs, and the activity finishes after
     * saving.
     */
    private boolean isEditing = false;

    /**
     * Split is menu value 1 and join is value 2. The menu listener and fillFromTransaction rely on
     * this same numbering.
     */
    public SimulationOrderFragment() {
        firstIndex = 1;
        secondIndex = 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order_simulation, container, false);
        // Binds the @BindView fields and @OnClick methods to this root. onDestroyView releases the
        // binding through unbinder.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first. It builds the fee menus through updateQuote(null), and
        // fillFromTransaction, which loadArguments calls, selects values in those menus.
        initViews(view);
        loadArguments();
        initInputAssistant();
    }

    @Override
    public Presenter createPresenter() {
        return createOrderPresenter();
    }

    public SimulateContracts.SimulateView createOrderPresenter() {
        // Takes the simulation account from the fragment arguments, so newInstance must be given a
        // bundle containing it.
        presenter2 = new OrderPresenterImpl(this, (SimulateAccount) getArguments().getParcelable("EXTRA_SIMULATION_ACCOUNT"));
        return presenter2;
    }

    /**
     * Builds the fragment through setArguments so the bundle survives when the system recreates
     * the fragment.
     */
    public static SimulationOrderFragment newInstance(Bundle bundle) {
        SimulationOrderFragment fragment = new SimulationOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works out whether the form edits an existing transaction or creates a new one. It then tells
     * the presenter the stock, the order type and the date, and enables the submit button only in
     * edit mode.
     */
    private void loadArguments() {
        if (getArguments() == null) {
            return;
        }

        // A non-null transaction switches the whole fragment into edit mode, as described on
        // isEditing.
        editingTransaction = getArguments().getParcelable("EXTRA_SIMULATION_TRANSACTION");
        isEditing = editingTransaction != null;

        String symbol = null;
        int stockType = -1;
        String orderType = null;

        if (isEditing) {
            symbol = editingTransaction.getSymbol();
            // In edit mode the stock type is fixed at 11 instead of being read from the arguments.
            stockType = 11;
            // Converts the transaction's server type into one of the strings BUY, SELL, BONUS or
            // JOIN_SPLIT_SHARES. The tab and form logic below compares against these strings.
            orderType = SimulationOrderParamsObj.parseServerOrderType(editingTransaction.getType());
            ((SimulateContracts.SimulateView) presenter).getSimOrderParams().setTid(editingTransaction.getTid());
            // The transaction id is stored on the order params just before this call, so a later
            // submit targets that record.
            fillFromTransaction(editingTransaction, orderType);
        } else {
            // For a new record every value comes from the arguments. The order type falls back to
            // BUY when absent, which matches the tab that initViews selects by default.
            symbol = getArguments().getString("EXTRA_SYMBOL");
            stockType = getArguments().getInt("EXTRA_STOCK_TYPE", -1);
            orderType = getArguments().getString("EXTRA_ORDER_TYPE", "BUY");

            // An unsupported stock only triggers a warning dialog. The stock is still passed to
            // the presenter below.
            if (!TextUtils.isEmpty(symbol) && !StockUtils.isSimulateSupported(stockType)) {
                //not support stock
                showNotSupportDialog();
            }

            // Builds today's date for the presenter. Calendar months are zero-based, so month
            // index 2 becomes "3", and neither month nor day is zero-padded here.
            Calendar calendar = Calendar.getInstance();
            String date = String.format("%d-%s-%s",
                    calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

            ((SimulateContracts.SimulateView) presenter).showSimError(date);
        }

        // The stock flag is false here, while a stock picked from search passes true in
        // onActivityResult.
        if (!TextUtils.isEmpty(symbol)) {
            Stock stock = new Stock(symbol);
            stock.setType(stockType);
            presenter2.showSimStockFlag(stock, false);
            presenter2.showSimTitle(symbol);
        }
        presenter2.showSimMessage(orderType);
        // A new form starts with the submit button disabled, and an edited one starts with it
        // enabled.
        setSimEnabled(isEditing);
    }

    /**
     * Copies a saved transaction into the fields for its order type and locks the parts that may
     * not change when editing. These are the stock, the join/split direction and the tabs of the
     * other order types.
     */
    private void fillFromTransaction(SimulateTransaction transaction, String orderType) {
        uiSearchStock.setEnabled(false);
        submitButton.setText(R.string.trade_simulate_update);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transaction.getTime());
        // Uses the transaction's own time in the same unpadded year-month-day form as a new
        // record.
        String date = String.format("%d-%s-%s",
                calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        ((SimulateContracts.SimulateView) presenter).showSimError(date);

        if ("BUY".equals(orderType) || "SELL".equals(orderType)) {

            uiBuyPrice.getEditText().setText(String.valueOf(transaction.getPrice()));
            // With grouping turned off, 1500 shares is written as "1500" rather than a
            // locale-grouped "1,500", and isValidInput would reject a grouping separator anyway.
            DecimalFormat fmt = new DecimalFormat();
            fmt.setGroupingUsed(false);
            uiBuyAmount.getEditText().setText(fmt.format(transaction.getShares()));

            // type 1: fixed amount, type 2: rate
            double value;
            int type;
            // A positive fixed amount takes precedence. For example, commission 0 with rate 0.3
            // selects menu value 2 and shows "0.3", while commission 5 selects value 1 and shows
            // "5.0".
            if (transaction.getCommission() > 0) {
                value = transaction.getCommission();
                type = 1;
            } else {
                value = transaction.getCommissionRate();
                type = 2;
            }
            orderCommissionInput.setSelectedMenuValue(String.valueOf(type));
            orderCommissionInput.getEditText().setText(String.valueOf(value));

            // Tax follows the same rule as commission: a positive fixed tax gives type 1,
            // otherwise the rate is shown with type 2.
            if (transaction.getTax() > 0) {
                value = transaction.getTax();
                type = 1;
            } else {
                value = transaction.getTaxRate();
                type = 2;
            }
            orderTaxInput.setSelectedMenuValue(String.valueOf(type));
            orderTaxInput.getEditText().setText(String.valueOf(value));

        } else if ("BONUS".equals(orderType)) {
            // Bonus entries keep their per-ten-shares figures. Each is written with
            // String.valueOf, so a whole number appears with a trailing ".0".
            tenStocksSharesIncrease.getEditText().setText(String.valueOf(transaction.getUnitIncreaseShares()));
            tenStocksSharesPresented.getEditText().setText(String.valueOf(transaction.getUnitShares()));
            tenStocksBonusDividend.getEditText().setText(String.valueOf(transaction.getUnitDividend()));

            int type;
            double value;
            if (transaction.getTax() > 0) {
                value = transaction.getTax();
                type = 1;
            } else {
                value = transaction.getTaxRate();
                type = 2;
            }
            bonusTaxInput.setSelectedMenuValue(String.valueOf(type));
            bonusTaxInput.getEditText().setText(String.valueOf(value));

        } else if ("JOIN_SPLIT_SHARES".equals(orderType)) {
            // Server type 8 means split, and any other join/split type is treated as join. The
            // value passed to showSimCount uses the menu numbering, 1 for split and 2 for join.
            boolean isSplit = transaction.getType() == 8;
            joinSplitSelectedValue.setText(isSplit
                    ? R.string.trade_simulate_split_shares
                    : R.string.trade_simulate_join_shares);
            joinSplitStockCountInput.getTitleText().setText(isSplit
                    ? R.string.trade_simulate_after_split_title
                    : R.string.trade_simulate_after_join_title);
            joinSplitStockCountInput.getEditText().setText(String.valueOf(transaction.getUnitShares()));
            // The direction cannot be changed while editing, so the selector is disabled and its
            // arrow hidden.
            joinSplitSelectorView.setEnabled(false);
            joinSplitSelectorView.findViewById(R.id.order_input_selector_arrow).setVisibility(View.GONE);
            ((SimulateContracts.SimulateView) presenter).showSimCount(isSplit ? 1 : 2);
        }
        remarkTextView.setText(transaction.getComment());
        ((SimulateContracts.SimulateView) presenter).getSimOrderParams().setRemark(transaction.getComment());
        // Only the tab matching the transaction's order type stays visible, so the user cannot
        // switch the edited record to another type. Tab indexes 0 to 3 follow the same order as
        // initViews and tabChangeListener.
        uiTabLayout.getTabAt(0).setVisibility("BUY".equals(orderType) ? View.VISIBLE : View.GONE);
        uiTabLayout.getTabAt(1).setVisibility("SELL".equals(orderType) ? View.VISIBLE : View.GONE);
        uiTabLayout.getTabAt(2).setVisibility("BONUS".equals(orderType) ? View.VISIBLE : View.GONE);
        uiTabLayout.getTabAt(3).setVisibility("JOIN_SPLIT_SHARES".equals(orderType) ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the commission and tax unit menus for the quote's currency. When a market is known
     * and the form is not being edited, it also pre-fills the saved default fees. A null quote
     * keeps the previous market and labels the menus in yuan.
     */
    private void updateQuote(StockQuote quote) {
        String currency = "CNY";

        if (quote != null) {
            // Records the market for later calls to fillDefaultFees and saveDefaultFees.
            market = resolveMarket(quote.symbol, quote.type);
            currency = quote.currency;
        }
        String currencyText;
        // Any currency other than USD or HKD, including a null one, falls back to the yuan label.
        if ("CNY".equals(currency)) {
            currencyText = getString(R.string.trade_currency_rmb_yuan);
        } else if ("USD".equals(currency)) {
            currencyText = getString(R.string.trade_currency_usd);
        } else if ("HKD".equals(currency)) {
            currencyText = getString(R.string.trade_currency_hkd);
        } else {
            currencyText = getString(R.string.trade_currency_rmb_yuan);
        }

        String title = getString(R.string.commission);
        // Insertion order fixes the menu order: the per-mille rate (value "2") comes first, then
        // the fixed amount in the currency (value "1"). These values are the type numbers that
        // OrderInputWatcher parses.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(title + "(‰)", String.valueOf(2));
        map.put(String.format("%s(%s)", title, currencyText), String.valueOf(1));
        orderCommissionInput.setMenu(map);

        String title2 = getString(R.string.tax);
        LinkedHashMap<String, String> map2 = new LinkedHashMap<>();
        map2.put(title2 + "(‰)", String.valueOf(2));
        map2.put(String.format("%s(%s)", title2, currencyText), String.valueOf(1));
        orderTaxInput.setMenu(map2);
        // The tax map is shared by the normal tax input and the bonus tax input, so both get the
        // same options.
        bonusTaxInput.setMenu(map2);

        if (market != null && !isEditing) {
            fillDefaultFees(market);
        }
    }

    /**
     * Fills a fee field from the stored per-market, per-action defaults only when that field is
     * empty, so anything the user typed is kept. A stored value of 0 is shown as an empty field,
     * leaving the hint visible.
     */
    private void fillDefaultFees(SimulateMarket market) {
        String action = presenter2.getSimOrderParams().getAction();
        if (action.equals("BUY") || action.equals("SELL")) {
            if (TextUtils.isEmpty(orderCommissionInput.getEditText().getText().toString())) {
                orderCommissionInput.setSelectedMenuValue(String.valueOf(SimulateSettings.getCommissionType(market, action)));
                double value = SimulateSettings.getCommissionValue(market, action);
                // Setting the text fires OrderInputWatcher, which copies the value into the order
                // params in the same way as typed input.
                orderCommissionInput.getEditText().setText(value == 0 ? "" : String.valueOf(value));
            }
            if (TextUtils.isEmpty(orderTaxInput.getEditText().getText().toString())) {
                orderTaxInput.setSelectedMenuValue(String.valueOf(SimulateSettings.getTaxType(market, action)));
                double value = SimulateSettings.getTaxValue(market, action);
                orderTaxInput.getEditText().setText(value == 0 ? "" : String.valueOf(value));
            }
        } else if (action.equals("BONUS")) {
            if (TextUtils.isEmpty(bonusTaxInput.getEditText().getText().toString())) {
                bonusTaxInput.setSelectedMenuValue(String.valueOf(SimulateSettings.getTaxType(market, action)));
                double value = SimulateSettings.getTaxValue(market, action);
                bonusTaxInput.getEditText().setText(value == 0 ? "" : String.valueOf(value));
            }
        }
    }

    /**
     * Stores the fees just used as defaults for this market and action. Join/split orders store
     * nothing, and a null market skips everything.
     */
    private void saveDefaultFees(SimulateMarket market) {
        if (market == null) {
            return;
        }
        String action = presenter2.getSimOrderParams().getAction();
        if (action.equals("BUY") || action.equals("SELL")) {
            double value = 0;
            int type = 2;
            // An empty field is stored as type 2 with value 0. fillDefaultFees later shows that as
            // an empty field with the rate option selected.
            if (!TextUtils.isEmpty(orderCommissionInput.getEditText().getText().toString())) {
                type = ((SimulateContracts.SimulateView) presenter).getSimOrderParams().getOrderCommissionType();
                value = ((SimulateContracts.SimulateView) presenter).getSimOrderParams().getOrderCommissionValue();
            }
            SimulateSettings.setCommissionType(market, action, type);
            SimulateSettings.setCommissionValue(market, action, value);

            value = 0;
            type = 2;
            if (!TextUtils.isEmpty(orderTaxInput.getEditText().getText().toString())) {
                type = ((SimulateContracts.SimulateView) presenter).getSimOrderParams().getOrderTaxType();
                value = ((SimulateContracts.SimulateView) presenter).getSimOrderParams().getOrderTaxValue();
            }
            SimulateSettings.setTaxType(market, action, type);
            SimulateSettings.setTaxValue(market, action, value);

        } else if (action.equals("BONUS")) {
            double value = 0;
            int type = 2;
            if (!TextUtils.isEmpty(bonusTaxInput.getEditText().getText().toString())) {
                type = ((SimulateContracts.SimulateView) presenter).getSimOrderParams().getBonusTaxType();
                value = ((SimulateContracts.SimulateView) presenter).getSimOrderParams().getBonusTaxValue();
            }
            SimulateSettings.setTaxType(market, action, type);
            SimulateSettings.setTaxValue(market, action, value);
        }
    }

    /**
     * Maps a stock type code, and for some codes the symbol prefix, to the simulated market used
     * for fee defaults. Order matters: codes 13, 18 and 23 are checked before the broader 10 to 30
     * range, so they get their fund markets and never reach the A/B-share branch.
     */
    public static SimulateMarket resolveMarket(String symbol, int type) {
        if (type >= 0 && type < 10) {
            return SimulateMarket.US;
        } else if (type == 13) {
            return SimulateMarket.CLOSE_FUND;
        } else if (type == 18 || type == 23) {
            return SimulateMarket.CURRENCY_FUND;
        } else if ((type >= 10 && type < 30) || type == 82) {
            if (symbol.startsWith("SH900")) {
                return SimulateMarket.SHB;
            } else if (symbol.startsWith("SZ200")) {
                return SimulateMarket.SZB;
            } else {
                return SimulateMarket.CHA;
            }
        } else if (type >= 30 && type < 40) {
            return SimulateMarket.HK;
        } else if (type >= 40 && type < 50) {
            // Passes the last three characters of the symbol to getBitCoin to pick the market.
            return SimulateMarket.getBitCoin(symbol.substring(symbol.length() - 3, symbol.length()));
        } else if (type == 60 || type == 61) {
            return SimulateMarket.THIRD_BOARD;
        }
        // Negative codes, 50 to 59, 62 to 81 and anything above 82 all fall back to the US market.
        return SimulateMarket.US;
    }

    /**
     * Clears focus from the inputs, wires up and selects the starting tab, configures the inputs,
     * and builds the fee menus with no quote.
     */
    private void initViews(View view) {
        focusParentView(view);

        uiTabLayout.setOnTabChangeListener(tabChangeListener);
        // Selecting a tab here goes through tabChangeListener, which calls presenter2, so the
        // presenter must already be set. Unknown order types leave the tab layout's default
        // selection.
        String orderType = getArguments().getString("EXTRA_ORDER_TYPE", "BUY");
        if ("BUY".equals(orderType)) {
            uiTabLayout.selectTab(0);
        } else if ("SELL".equals(orderType)) {
            uiTabLayout.selectTab(1);
        } else if ("BONUS".equals(orderType)) {
            uiTabLayout.selectTab(2);
        } else if ("JOIN_SPLIT_SHARES".equals(orderType)) {
            uiTabLayout.selectTab(3);
        }
        setupInputs();
        updateQuote(null);
    }

    /**
     * Gives each numeric field its step size, input type and a watcher tied to that field.
     * Validation, saving and keyboard handling then all go through OrderInputWatcher.
     */
    private void setupInputs() {
        uiBuyPrice.setPlusButtonImage(ResourceUtil.getDrawable(R.drawable.order_plus_buy));
        uiBuyPrice.setMinusButtonImage(ResourceUtil.getThemeDrawable(R.attr.attr_order_minus_buy_selector, getActivity()));

        uiBuyAmount.setPlusButtonImage(ResourceUtil.getDrawable(R.drawable.order_plus_buy));
        uiBuyAmount.setMinusButtonImage(ResourceUtil.getThemeDrawable(R.attr.attr_order_minus_buy_selector, getActivity()));

        uiSearchClear.setVisibility(View.INVISIBLE);

        uiPriceCeil.setTextColor(PrivilegeConfig.getInstance().getGreaterCode());
        uiPriceFloor.setTextColor(PrivilegeConfig.getInstance().getLessCode());

        uiBuyPrice.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        uiBuyAmount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        orderCommissionInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        orderTaxInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        bonusTaxInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        tenStocksBonusDividend.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tenStocksSharesIncrease.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tenStocksSharesPresented.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        joinSplitStockCountInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The plus and minus buttons change price by 0.01 and amount by 100 per press.
        uiBuyPrice.setStepSize(0.01d);
        uiBuyAmount.setStepSize(100d);

        uiBuyPrice.getSelectorArrow().setVisibility(View.GONE);
        uiBuyAmount.getSelectorArrow().setVisibility(View.GONE);

        // Each field gets its own watcher so the watcher can switch on that layout's id.
        uiBuyPrice.setInputLayoutListener(new OrderInputWatcher(uiBuyPrice));
        uiBuyAmount.setInputLayoutListener(new OrderInputWatcher(uiBuyAmount));

        orderCommissionInput.setInputLayoutListener(new OrderInputWatcher(orderCommissionInput));
        orderTaxInput.setInputLayoutListener(new OrderInputWatcher(orderTaxInput));

        bonusTaxInput.setInputLayoutListener(new OrderInputWatcher(bonusTaxInput));

        tenStocksBonusDividend.setInputLayoutListener(new OrderInputWatcher(tenStocksBonusDividend));
        tenStocksSharesIncrease.setInputLayoutListener(new OrderInputWatcher(tenStocksSharesIncrease));
        tenStocksSharesPresented.setInputLayoutListener(new OrderInputWatcher(tenStocksSharesPresented));

        joinSplitStockCountInput.setInputLayoutListener(new OrderInputWatcher(joinSplitStockCountInput));

        joinSplitSelectorView.setOnClickListener(showMenuListener);
    }

    /**
     * Returns the on-screen y coordinate of the submit button's bottom edge. For example, a top of
     * 1600 px and a height of 120 px give 1720. It is only meaningful after layout.
     */
    public int getSubmitButtonBottom() {
        int[] actLocation = new int[2];
        submitButton.getLocationOnScreen(actLocation);
        int bottom = actLocation[1];
        bottom += submitButton.getHeight();
        return bottom;
    }

    /**
     * Links one OrderInputLayout to the fragment. It saves text into the order params, validates
     * it through isValidInput, opens the trade keyboard on focus or click, and records fee unit
     * choices.
     */
    private class OrderInputWatcher implements OrderInputLayout.OrderInputListener {

        /**
         * Holds the layout weakly, so each callback checks for null before using it, except
         * onInputClick.
         */
        private WeakReference<OrderInputLayout> layoutRef;

        private OrderInputWatcher(OrderInputLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        /**
         * The id is the menu value from updateQuote, "1" for a fixed amount or "2" for a rate. The
         * hint and the stored type follow that choice.
         */
        @Override
        public void onMenuSelected(String id) {
            if (layoutRef.get() == null) {
                return;
            }
            SimulationOrderParamsObj order = presenter2.getSimOrderParams();
            OrderInputLayout layout = layoutRef.get();

            // Only the three fee inputs have menus, so other layout ids are ignored.
            switch (layout.getId()) {
                case R.id.order_commission:
                    int type = Integer.valueOf(id);
                    int hint = type == 1 ?
                            R.string.trade_order_commission_hint : R.string.trade_order_commission_rate_hint;
                    layout.setEditTextHint(getString(hint));

                    order.setOrderCommissionType(type);
                    break;
                case R.id.order_tax:
                    int type2 = Integer.valueOf(id);
                    int hint2 =  type2 == 1 ?
                            R.string.trade_order_tax_hint : R.string.trade_order_tax_rate_hint;
                    layout.setEditTextHint(getString(hint2));

                    order.setOrderTaxType(type2);
                    break;
                case R.id.bonus_tax:
                    int type3 = Integer.valueOf(id);
                    int hint3 = type3 == 1 ?
                            R.string.trade_order_tax_hint : R.string.trade_order_tax_rate_hint;
                    layout.setEditTextHint(getString(hint3));

                    order.setBonusTaxType(type3);
                    break;
            }
        }

        /**
         * Every edit first updates the params from the current text and then tells the presenter
         * through clearSimView.
         */
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (layoutRef.get() != null) {
                saveInputValue(layoutRef.get());
            }
            presenter2.clearSimView();
        }

        /**
         * Only gaining focus opens the keyboard, and losing focus leaves it alone.
         */
        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus && layoutRef.get() != null) {
                showInputAssistant(layoutRef.get().getEditText());
            }
        }

        @Override
        public void onInputClick(View view) {
            showInputAssistant(layoutRef.get().getEditText());
        }

        /**
         * The layout asks this before accepting a change, so the digit limits in isValidInput
         * apply to every watched field.
         */
        @Override
        public boolean isInputValid(CharSequence sequence) {
            if (layoutRef.get() != null) {
                return isValidInput(layoutRef.get());
            }
            return false;
        }

        @Override
        public void onInputDone() { }
    }

    // limits the digits before and after the decimal point per field
    private boolean isValidInput(OrderInputLayout layout) {
        // Splits the text at the decimal point and pads the result to two parts. For example,
        // "12." gives ["12"] and then ["12", ""], and "." gives an empty array and then ["", ""].
        String text = layout.getEditText().getText().toString();

        String[] split = text.split("\\.");
        if (split.length == 0) {
            split = new String[] {""};
        }
        if (split.length == 1) {
            split = new String[] {split[0], ""};
        }

        // Limits are integer digits and fraction digits. For example, a price of "1234567.1" fails
        // because it has seven integer digits, and a dividend of "10.123456" passes as 2 and 6.
        switch (layout.getId()) {
            case R.id.order_buy_price:
                return split[0].length() <=6 && split[1].length() <= 4;
            case R.id.order_buy_amount:
                return split[0].length() <= 8 && split[1].length() <= 4;
            case R.id.ten_stocks_bonus_dividend:
                return split[0].length() <= 2 && split[1].length() <= 6;
            case R.id.order_commission:
            case R.id.order_tax:
            case R.id.bonus_tax:
            case R.id.join_split_stock_count:
            case R.id.ten_stocks_shares_increase:
            case R.id.ten_stocks_shares_presented:
                return split[0].length() <=4 && split[1].length() <= 4;
            default:
                return true;
        }
    }

    /**
     * Copies one field's text into the matching order param. The price is kept as the raw string,
     * and the other fields go through NumberUtils.parseDouble.
     */
    private void saveInputValue(OrderInputLayout layout) {
        SimulationOrderParamsObj order = presenter2.getSimOrderParams();
        String text = layout.getEditText().getText().toString();
        switch (layout.getId()) {
            case R.id.order_buy_price:
                order.setOrderPrice(text);
                break;
            case R.id.order_buy_amount:
                order.setOrderAmount(NumberUtils.parseDouble(text));
                break;
            case R.id.order_commission:
                order.setOrderCommissionValue(NumberUtils.parseDouble(text));
                break;
            case R.id.order_tax:
                order.setOrderTaxValue(NumberUtils.parseDouble(text));
                break;
            case R.id.bonus_tax:
                order.setBonusTaxValue(NumberUtils.parseDouble(text));
                break;
            case R.id.ten_stocks_shares_increase:
                order.setTenStocksSharesIncrease(NumberUtils.parseDouble(text));
                break;
            case R.id.ten_stocks_shares_presented:
                order.setTenStocksSharesPresented(NumberUtils.parseDouble(text));
                break;
            case R.id.ten_stocks_bonus_dividend:
                order.setTenStocksBonusDividend(NumberUtils.parseDouble(text));
                break;
            // The join/split count is not stored on the order params here but handed to the
            // presenter's showSimBalance.
            case R.id.join_split_stock_count:
                double afterJoinSplit = NumberUtils.parseDouble(text);
                ((SimulateContracts.SimulateView) presenter).showSimBalance(afterJoinSplit);
                break;
        }
    }

    /**
     * A disabled button keeps white text at reduced alpha rather than switching to another colour.
     */
    @Override
    public void setSimEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        submitButton.setTextColor(enabled ? getResources().getColor(R.color.white) : Color.parseColor("#55ffffff"));
    }

    /**
     * Gives focus to the container instead of the first input, so no field is focused when the
     * form opens.
     */
    private void focusParentView(View root) {
        View parent = root.findViewById(R.id.simulation_order_parent);
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);
        parent.requestFocus();
    }

    /**
     * Moves focus to a separate view on the next main-thread pass, taking it off whichever input
     * had it. The isAdded check skips this if the fragment was detached in the meantime.
     */
    private void requestFocusLater() {
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (isAdded()) {
                    View parent = findViewById(R.id.get_focus_view);
                    parent.setFocusable(true);
                    parent.setFocusableInTouchMode(true);
                    parent.requestFocus();
                }
            }
        });
    }

    /**
     * An empty code resets the quote display and clears price and amount. In edit mode the clear
     * icon stays hidden, so the stock cannot be removed.
     */
    @Override
    public void setSimCode(String code) {
        uiSearchStock.setText(code);
        if (TextUtils.isEmpty(code)) {
            uiSearchClear.setVisibility(View.INVISIBLE);
            showSimQuote(null);
            uiBuyPrice.getEditText().setText("");
            uiBuyAmount.getEditText().setText("");
        } else if (!isEditing) {
            uiSearchClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSimQuote(StockQuote quote) {
        updateQuote(quote);
    }

    @Override
    public void setSimDirection(String direction) {
        uiDate.setText(direction);
    }

    @Override
    public void showSimQuote(StockQuote quote) {
        // An empty stock field resets the quote labels to "--" before the null check, so a null
        // quote still clears the display.
        if (TextUtils.isEmpty(uiSearchStock.getText())) {
            showEmptyQuote();
        }
        if (quote == null) {
            return;
        }
        int color;
        // Only a positive change gets the "+" sign and the rising colour. Zero and negative
        // changes use the falling colour and show the value as formatted.
        String holdingFormat = quote.percent > 0 ? "%s(+%s%%)" :"%s(%s%%)";
        if (quote.percent > 0) {
            color = PrivilegeConfig.getInstance().getGreaterCode();
        } else {
            color = PrivilegeConfig.getInstance().getLessCode();
        }
        String latest = String.format(holdingFormat, TradeUtils.formatPrice(quote.tickSize, quote.current), TradeUtils.formatPrice(0.01d, quote.percent));
        if (!TextUtils.isEmpty(latest)) {
            uiPriceLastest.setText(latest);
        }
        uiPriceLastest.setTextColor(color);

        // price limits are only shown for stock type 11
        if (11 == quote.type) {
            uiPriceCeil.setText(String.valueOf(quote.limitUp));
            uiPriceFloor.setText(String.valueOf(quote.limitDown));

            uiPriceCeil.setVisibility(View.VISIBLE);
            uiPriceFloor.setVisibility(View.VISIBLE);
            uiPriceCeilLabel.setVisibility(View.VISIBLE);
            uiPriceFloorLabel.setVisibility(View.VISIBLE);
        } else {
            uiPriceCeil.setVisibility(View.GONE);
            uiPriceFloor.setVisibility(View.GONE);
            uiPriceCeilLabel.setVisibility(View.GONE);
            uiPriceFloorLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Puts placeholder dashes in all three quote labels. The limit rows are hidden only when the
     * presenter already has an account.
     */
    private void showEmptyQuote() {
        uiPriceLastest.setText("--");
        uiPriceCeil.setText("--");
        uiPriceFloor.setText("--");
        if (presenter2.getSimAccount() != null) {
            uiPriceCeil.setVisibility(View.GONE);
            uiPriceFloor.setVisibility(View.GONE);
            uiPriceCeilLabel.setVisibility(View.GONE);
            uiPriceFloorLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the column group for the order type and sets the titles for that type. Bonus and
     * join/split keep the existing price and amount titles because their columns are hidden.
     */
    @Override
    public void showSimWarning(String direction) {
        int action = "BUY".equals(direction) || "SELL".equals(direction)
                ? View.VISIBLE : View.GONE;
        normalColumnsView.setVisibility(action);
        bonusColumnsView.setVisibility("BONUS".equals(direction)
                ? View.VISIBLE : View.GONE);
        joinSplitColumnsView.setVisibility("JOIN_SPLIT_SHARES".equals(direction)
                ? View.VISIBLE : View.GONE);

        switch (direction) {
            case "BUY":
                uiBuyPrice.getTitleText().setText(getString(R.string.trade_order_buy_price_title));
                uiBuyAmount.getTitleText().setText(getString(R.string.trade_order_buy_amount_title));
                uiDateLabel.setText(R.string.trade_order_order_date);
                break;
            case "SELL":
                uiBuyPrice.getTitleText().setText(getString(R.string.trade_order_sell_price_title));
                uiBuyAmount.getTitleText().setText(getString(R.string.trade_order_sell_amount_title));
                uiDateLabel.setText(R.string.trade_order_order_date);
                break;
            case "BONUS":
                uiDateLabel.setText(R.string.trade_simulate_bonus_date);
                break;
            case "JOIN_SPLIT_SHARES":
                uiDateLabel.setText(R.string.trade_simulate_join_split_shares_date);
                break;
        }
    }

    /**
     * Resetting the form is delegated to the presenter's showSimProgress.
     */
    public void resetForm() {
        presenter2.showSimProgress();
    }

    /**
     * Returns every field to its empty state and sets the fee units back to the rate option. The
     * join/split selector goes back to split, matching menu value 1.
     */
    @Override
    public void clearSimForm() {
        uiSearchStock.setText("");
        uiBuyPrice.getEditText().setText("");
        uiBuyAmount.getEditText().setText("");

        orderCommissionInput.getEditText().setText("");
        orderTaxInput.getEditText().setText("");
        bonusTaxInput.getEditText().setText("");

        orderCommissionInput.setSelectedMenuValue(String.valueOf(2));
        orderTaxInput.setSelectedMenuValue(String.valueOf(2));
        bonusTaxInput.setSelectedMenuValue(String.valueOf(2));

        remarkTextView.setText("");
        shareCheckbox.setChecked(false);

        tenStocksBonusDividend.getEditText().setText("");
        tenStocksSharesPresented.getEditText().setText("");
        tenStocksSharesIncrease.getEditText().setText("");

        joinSplitSelectedValue.setText(R.string.trade_simulate_split_shares);
        joinSplitStockCountInput.getTitleText().setText(R.string.trade_simulate_after_split_title);
        joinSplitStockCountInput.getEditText().setText("");
    }

    /**
     * Passes the account to the presenter, which owns account state.
     */
    public void setAccount(SimulateAccount account) {
        presenter2.showSimAccount(account);
    }

    /**
     * Passes the stock to the presenter, which updates the form through the view callbacks.
     */
    public void setStock(Stock stock) {
        presenter2.showSimStock(stock);
    }

    /**
     * Runs after a successful save. The host activity refreshes, and in edit mode the activity
     * finishes with RESULT_OK on the next main-thread pass.
     */
    @Override
    public void showSimInfo(String info) {
        dismissLoadingDialog();
        ToastUtils.show(getString(!isEditing
                ? R.string.trade_simulation_success_add_transaction
                : R.string.trade_simulation_success_update_transaction));

        // Assumes the host is a SimulationOrderActivity.
        if (getActivity() != null) {
            ((SimulationOrderActivity) getActivity()).onRefreshRequested();
        }

        // When the share box is ticked, the presenter's refreshSimView runs.
        if (shareCheckbox.isChecked()) {
            ((SimulateContracts.SimulateView) presenter).refreshSimView();
        }

        if (isEditing) {
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }

        // Saves the fees only after a successful submit, so failed attempts do not change the
        // stored defaults.
        saveDefaultFees(market);
    }

    /**
     * This presenter callback only closes the loading dialog.
     */
    @Override
    public void submitSimOrder() {
        dismissLoadingDialog();
    }

    /**
     * Takes focus off the inputs, shows the loading dialog and asks the presenter to submit.
     * showSimInfo or submitSimOrder later closes the dialog.
     */
    @OnClick(R.id.order_submit_text)
    void submit() {
        requestFocusLater();

        showRequestingDialog();
        presenter2.submitOrder();
    }

    /**
     * Opens a date picker that starts on today and rejects future dates. A valid pick goes to the
     * presenter as a zero-padded year-month-day string.
     */
    @OnClick(R.id.order_date)
    void selectDate() {
        if (getActivity() == null) {
            return;
        }
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
                // The result is handled on the main worker rather than inside the dialog callback.
                RxSchedulers.mainWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        if (isFutureDate(year, month, dayOfMonth)) {
                            showFutureDateDialog();
                        } else {
                            // The month is zero-based, so index 2 with day 7 gives "03" and "07".
                            String monthStr = String.valueOf(month + 1);
                            if ((month + 1) < 10) {
                                monthStr = "0" + (month + 1);
                            }
                            String dayStr = String.valueOf(dayOfMonth);
                            if (dayOfMonth < 10) {
                                dayStr = "0" + dayOfMonth;
                            }
                            presenter2.showSimError(String.format("%d-%s-%s", year, monthStr, dayStr));
                        }
                    }
                });

            }
        };
        // Night mode uses the platform Material dialog theme, and style 0 uses the default dialog
        // theme.
        int style = AppEngine.getInstance().isNightMode() ? android.R.style.Theme_Material_Dialog : 0;
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), style, dateListener,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Because the dialog cannot be cancelled by touch, the only way to close it is its button.
     */
    private void showFutureDateDialog() {
        if (getContext() == null) {
            return;
        }
        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.simulation_trade_order_select_date_future))
                .positiveText(getString(R.string.i_know))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    /**
     * Compares year, then month, then day against today. DatePicker and Calendar both use
     * zero-based months, so no adjustment is needed, and the current day itself is not in the
     * future.
     */
    private boolean isFutureDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        if (year > calendar.get(Calendar.YEAR)) {
            return true;
        } else if (year == calendar.get(Calendar.YEAR)) {
            if (month > calendar.get(Calendar.MONTH)) {
                return true;
            } else if (month == calendar.get(Calendar.MONTH)) {
                return day > calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Ignored in edit mode. Otherwise the value is written into the price field, which fires that
     * field's watcher.
     */
    @Override
    public void setSimAccountId(String accountId) {
        if (isEditing) {
            return;
        }
        uiBuyPrice.getEditText().setText(accountId);
    }

    @Override
    public void setSimPrice(double unitShares) {
        // The "0.##" pattern drops trailing zeros. For example, 1.5 gives "1.5", 2.0 gives "2" and
        // 0 gives an empty string.
        String formatShares = unitShares == 0 ? "" : new DecimalFormat("0.##").format(unitShares);
        afterJoinSplitHoldCountView.setText(getString(R.string.trade_simulate_order_after_join_split) + formatShares);
    }

    /**
     * Clearing goes through the presenter with a null stock, which then calls setSimCode.
     */
    @OnClick(R.id.order_stock_clear)
    public void clearAction() {
        presenter2.showSimStockFlag(null, false);
    }

    /**
     * Opens the remark editor with request code 2 and the current text. onActivityResult reads the
     * edited text back under the same key.
     */
    @OnClick(R.id.order_remark)
    public void addRemark() {
        Bundle data = new Bundle();
        data.putString("arg_origin_remark", remarkTextView.getText().toString());
        startActivityForResult(SingleFragmentActivity.newIntent(getContext(),
                SimulateRemarkFragment.class, data), 2);
        requestFocusLater();
    }

    /**
     * Opens stock search with request code 1. The colour extra is yellow when the presenter's
     * getSimAccountId returns "SELL", and blue otherwise.
     */
    @OnClick(R.id.order_stock)
    void jumpToSearchStock() {
        Intent intent = new Intent(getActivity(), SearchStockForTradeActivity.class);
        intent.putExtra("extra_view_color", presenter2.getSimAccountId()
                .equals("SELL")
                ? "view_color_yellow"
                : "view_color_blue");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled search or remark edit changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            switch (requestCode) {

                case 1:
                    if (b != null) {
                        Stock stock = (Stock)b.get("extra_stock");
                        // An unsupported stock shows the warning and is not passed to the
                        // presenter, so the current stock remains.
                        if (!StockUtils.isSimulateSupported(stock.getType())) {
                            showNotSupportDialog();
                            break;
                        }
                        presenter2.showSimStockFlag(stock, true);
                    }
                    break;

                // The remark is written to both the label and the order params, so the submitted
                // value matches what is shown.
                case 2:
                    if (b != null) {
                        String remark = b.getString("arg_origin_remark", "");
                        remarkTextView.setText(remark);
                        ((SimulateContracts.SimulateView) presenter).getSimOrderParams().setRemark(remark);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Releases the ButterKnife binding created in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Turns tab positions 0 to 3 into the order type strings sent to the presenter. Because
     * defaults are stored per action, it then pre-fills the fees for the new action.
     */
    private IndicatorTabLayout.OnTabChangeListener tabChangeListener = new IndicatorTabLayout.OnTabChangeListener() {
        @Override
        public void onTabSelected(String title, int position) {
            if (position == 0) {
                presenter2.showSimMessage("BUY");
            } else if (position == 1) {
                presenter2.showSimMessage("SELL");
            } else if (position == 2) {
                presenter2.showSimMessage("BONUS");
            } else if (position == 3) {
                presenter2.showSimMessage("JOIN_SPLIT_SHARES");
            }
            if (market != null && !isEditing) {
                fillDefaultFees(market);
            }
        }
    };

    //region join/split shares pop-up menu
    private final int firstIndex;
    /**
     * Menu values for the join/split choice: firstIndex (1) is split and secondIndex (2) is join.
     * menuItemClickListener treats 1 as split.
     */
    private final int secondIndex;

    /**
     * Builds the menu once on the first click, when the selector has been laid out and has a real
     * width, and then shows a new popup each time.
     */
    private View.OnClickListener showMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuLayout == null) {
                createSelectMenu();
            }

            showSelectMenu(v);
        }
    };
    /**
     * Reads the tagged map entry to update the selected label, the count title and the hint. It
     * then tells the presenter the type through showSimCount.
     */
    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) v.getTag();
            joinSplitSelectedValue.setText(entry.getKey());
            menuPopup.dismiss();
            int type = entry.getValue();
            boolean isSplit = type == 1;
            joinSplitStockCountInput.getTitleText().setText(isSplit
                    ? R.string.trade_simulate_after_split_title
                    : R.string.trade_simulate_after_join_title);
            joinSplitStockCountInput.setEditTextHint(getString(isSplit
                    ? R.string.trade_simulate_after_split_hint
                    : R.string.trade_simulate_after_join_hint));
            ((SimulateContracts.SimulateView) presenter).showSimCount(type);
        }
    };

    /**
     * Builds one row per map entry, with a 1-pixel divider only between rows. Each row is tagged
     * with its map entry for the click listener, and every row is as wide as the selector.
     */
    public void createSelectMenu() {
        LinkedHashMap<String, Integer> menuMap = new LinkedHashMap<>();
        menuMap.put(getString(R.string.trade_simulate_split_shares), firstIndex);
        menuMap.put(getString(R.string.trade_simulate_join_shares), secondIndex);

        menuLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);

        Iterator<Map.Entry<String, Integer>> it = menuMap.entrySet().iterator();
        // The width is read at build time, so later changes to the selector's width are not
        // reflected in the menu.
        int width = joinSplitSelectorView.getWidth();
        int height = (int) DensityUtils.dpToPx(35f);
        int padding = (int) DensityUtils.dpToPx(12f);
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            AutoResizeTextView itemTextView = new AutoResizeTextView(getContext());
            itemTextView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemTextView.setGravity(Gravity.CENTER_VERTICAL);
            itemTextView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getActivity().getTheme()));
            itemTextView.setTextSize(13f);
            itemTextView.setMaxLines(1);
            itemTextView.setPadding(padding, 0, padding, 0);

            itemTextView.setOnClickListener(menuItemClickListener);
            itemTextView.setTag(entry);
            itemTextView.setText(entry.getKey());

            RelativeLayout itemContainerLayout = new RelativeLayout(getContext());
            itemContainerLayout.setGravity(Gravity.CENTER);
            itemContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            itemContainerLayout.addView(itemTextView);

            menuLayout.addView(itemContainerLayout);

            if (it.hasNext()) {
                TextView divider = new TextView(getContext());
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams((int) DensityUtils.dpToPx(40f), 1);
                layoutParams.gravity = Gravity.CENTER;
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_cell_stroke_color, getContext().getTheme()));

                menuLayout.addView(divider);
            }
        }
    }

    /**
     * Shows the prebuilt menu below the anchor in a new focusable popup. It returns early if the
     * menu has not been built.
     */
    private void showSelectMenu(View anchorView) {
        LinearLayout contentView = menuLayout;
        if (contentView == null) {
            return;
        }
        // A view can have only one parent, so the menu is detached from the previous popup's
        // container before a new popup wraps it.
        if (contentView.getParent() != null) {
            ViewGroup parent = ((ViewGroup) contentView.getParent());
            parent.removeAllViews();
        }

        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // Outside touches dismiss the popup, and the transparent background is set so that
        // dismissal takes effect.
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(anchorView);
    }
    //endregion

    private void showNotSupportDialog() {
        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.simulation_trade_not_support))
                .positiveText(getString(R.string.i_know))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    /**
     * If the trade keyboard is showing, it is hidden and the method returns true. Otherwise the
     * base class's answer is returned.
     */
    @Override
    public boolean isLazyLoadPending() {
        if (inputAssistant.isShowing()) {
            inputAssistant.hideKeyboard();
            return true;
        } else {
            return super.isLazyLoadPending();
        }
    }

    private void showInputAssistant(EditText editText) {
        // tax and join/split count inputs use keyboard type 3, the others type 2
        int keyboardType = 2;
        if (editText == orderTaxInput.getEditText() || editText == bonusTaxInput.getEditText()
                || editText == joinSplitStockCountInput.getEditText()) {
            keyboardType = 3;
        }
        // The key listener below only reacts to one key code. It steps focus through the fee chain
        // price, amount, commission, tax and through the bonus chain increase, presented,
        // dividend, bonus tax. Focus does not move from any other field.
        inputAssistant.show(keyboardType, editText, new TradeKeyboard.KeyPressListener() {
            @Override
            public void onKeyPressed(EditText editText, int keyCode) {
                // moves focus to the next input field
                if (keyCode == 100031) {
                    if (editText == uiBuyPrice.getEditText()) {
                        uiBuyAmount.getEditText().requestFocus();
                    } else if (editText == uiBuyAmount.getEditText()) {
                        orderCommissionInput.getEditText().requestFocus();
                    } else if (editText == orderCommissionInput.getEditText()) {
                        orderTaxInput.getEditText().requestFocus();
                    } else if (editText == tenStocksSharesIncrease.getEditText()) {
                        tenStocksSharesPresented.getEditText().requestFocus();
                    } else if (editText == tenStocksSharesPresented.getEditText()) {
                        tenStocksBonusDividend.getEditText().requestFocus();
                    } else if (editText == tenStocksBonusDividend.getEditText()) {
                        bonusTaxInput.getEditText().requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Creates the keyboard and attaches any visibility listener registered earlier.
     */
    private void initInputAssistant() {
        inputAssistant = new TradeKeyboard(getActivity(), 2);
        if (searchListener != null) {
            inputAssistant.setDismissListener(searchListener);
        }
    }

    /**
     * Can be set before or after onViewCreated: setSearchListener applies it at once if the
     * keyboard exists, and initInputAssistant applies it otherwise.
     */
    private TradeKeyboard.VisibilityListener searchListener;
    public void setSearchListener(TradeKeyboard.VisibilityListener listener) {
        this.searchListener = listener;
        if (inputAssistant != null) {
            inputAssistant.setDismissListener(searchListener);
        }

    }
}
