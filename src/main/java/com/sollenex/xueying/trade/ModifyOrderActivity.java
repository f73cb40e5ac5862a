/*
 * Screen for editing an existing order. It reads the order from the launching intent and looks up
 * that order type's field switches in a bundled JSON asset. It then builds a header with the
 * stock, chart and an order-type button above a list run by a TradeListController. Picking a type
 * in the popup passes a grouped key to switchOrderType. createOrderFragment maps raw or grouped
 * types to a fragment, reusing the current one where it fits. The order and its switches are
 * exposed through the TradeDataSource getters.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.common.format.AssetReader;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.bundle.TradeListController;
import com.sollenex.xueying.trade.callback.TradeCallbacks;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.TrustDeed;
import com.sollenex.xueying.trade.order.QuotePresenter;
import com.sollenex.xueying.trade.view.QuoteInfoBar;
import com.sollenex.xueying.trade.view.TradeDataSource;

import java.util.ArrayList;

public class ModifyOrderActivity extends OrderFullActivity implements TradeDataSource {

    private TrustDeed trustDeed;
    private OrderFieldSwitches orderConfig;

    /**
     * Builds a new presenter on every call.
     */
    public Presenter getPresenter() {
        return createPresenter();
    }

    /**
     * The extra key must match the one initViews reads back.
     */
    public static Intent newIntent(Context context, TrustDeed trustDeed) {
        Intent intent = new Intent(context, ModifyOrderActivity.class);
        intent.putExtra("extra_trust_deed", trustDeed);
        return intent;
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.xy_trade_activity_order_full);
        hideActionBar();
        initActionBar();

        // The deed's symbol serves as both name and symbol of the quote built here.
        trustDeed = getIntent().getParcelableExtra("extra_trust_deed");
        stockQuote = new StockQuote(trustDeed.getSymbol(), trustDeed.getSymbol(), trustDeed.getType());
        // The asset is keyed by order type. If it can't be parsed or lacks the deed's type, setup
        // stops here, and the list, header, controller and refresh listener are never created.
        JsonObject jsonObject = GsonHolder.getGson().fromJson(AssetReader.read(getApplicationContext(), "order_place_config"), JsonObject.class);
        if (jsonObject == null || jsonObject.get(trustDeed.getOrderType()) == null) {
            return;
        }
        JsonElement orderCfgJson = jsonObject.get(trustDeed.getOrderType());
        orderConfig = GsonHolder.getGson().fromJson(orderCfgJson, OrderFieldSwitches.class);

        listView = (TradeHomeListView) findViewById(R.id.activity_order_list_view);
        TextView title = (TextView) findViewById(R.id.action_bar_title_text);
        title.setText(getString(R.string.order_edit));

        optionTipText = (TextView) findViewById(R.id.option_order_tip);

        setupOrderHeader();

        // The refreshable view must be an HVListView, because the controller receives it through
        // this cast.
        orderBundleController = TradeListController.Companion.createDefault(this, (HVListView) listView.getRefreshableView(), this, getAccount());
        orderBundleController.showEmpty();

        setupPankouBars();

        listView.setOnRefreshListener(this);
    }

    private OrderSelectPopup popMenu;

    /**
     * Views are looked up before updateStockInfo and switchOrderType run, since both use them. The
     * header is added to the list only after it is fully wired.
     */
    private void setupOrderHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.xy_trade_order_full_content, null);

        searchInput = (TextView) headView.findViewById(R.id.order_search_input);
        searchDeleteButton = (ImageView) headView.findViewById(R.id.order_search_delete);
        quoteInfoBar = (QuoteInfoBar) headView.findViewById(R.id.order_quote_info_bar);
        orderTypeButton = (TextView) headView.findViewById(R.id.order_type_button);

        orderTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is built on the first click. With no configured types it stays null,
                // so creation is retried on the next click.
                if (popMenu == null) {
                    popMenu = createOrderTypePopup();
                }

                if (popMenu != null) {
                    popMenu.showAtOffset(view, 3, 0, 0);
                }
            }
        });

        positionListButton = headView.findViewById(R.id.position_list_button);
        // The position list button stays disabled on this screen.
        positionListButton.setEnabled(false);
        updateStockInfo(stockQuote);
        setupChartArea(headView);
        switchOrderType(trustDeed.getOrderType());
        // Relies on the preceding switchOrderType leaving orderFragment set.
        orderFragment.setOrderCode(stockQuote.getType());

        ListView mListView = (ListView) listView.getRefreshableView();
        mListView.addHeaderView(headView);
    }

    /**
     * Reached only after orderConfig is assigned, because the button gets its listener later in
     * setup. Each comma-separated type becomes one item, and grouped types collapse to one key.
     * "LIMIT,STOP_LIMIT,MARKET_ON_CLOSE" yields LIMIT, STOP and AUCTION items, and a deed of type
     * STOP_LIMIT preselects STOP. Unknown entries are skipped, and listing both STOP and
     * STOP_LIMIT gives two STOP items.
     */
    private OrderSelectPopup createOrderTypePopup() {
        if (orderConfig.getTypeList() == null || orderConfig.getTypeList().isEmpty()) {
            return null;
        }

        final ArrayList<OrderSelectPopup.MenuItem2> datas = new ArrayList<>();
        OrderSelectPopup.MenuItem2 menuItem;
        for (String orderType : orderConfig.getTypeList().split(",")) {

            switch (orderType) {
                case "LIMIT":
                    menuItem = new OrderSelectPopup.MenuItem2();
                    menuItem.setKey("LIMIT");
                    menuItem.setTitle(getString(R.string.order_lmt));
                    menuItem.setDefaultSelected(TextUtils.equals(trustDeed.getOrderType(), "LIMIT"));
                    menuItem.setTextColor(getResources().getColor(R.color.xy_primary_blue));
                    menuItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                    datas.add(menuItem);
                    break;
                case "STOP":
                case "STOP_LIMIT":
                    menuItem = new OrderSelectPopup.MenuItem2();
                    menuItem.setKey("STOP");
                    menuItem.setTitle(getString(R.string.order_stp));
                    menuItem.setDefaultSelected(TextUtils.equals(trustDeed.getOrderType(), "STOP") || TextUtils.equals(trustDeed.getOrderType(), "STOP_LIMIT"));
                    menuItem.setTextColor(getResources().getColor(R.color.xy_primary_blue));
                    menuItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                    datas.add(menuItem);
                    break;
                case "MARKET":
                    menuItem = new OrderSelectPopup.MenuItem2();
                    menuItem.setKey("MARKET");
                    menuItem.setTitle(getString(R.string.order_mkt));
                    menuItem.setDefaultSelected(TextUtils.equals(trustDeed.getOrderType(), "MARKET"));
                    menuItem.setTextColor(getResources().getColor(R.color.xy_primary_blue));
                    menuItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                    datas.add(menuItem);
                    break;
                case "AUCTION":
                case "LIMIT_ON_OPENING":
                case "LIMIT_ON_CLOSE":
                case "MARKET_ON_OPENING":
                case "MARKET_ON_CLOSE":
                    menuItem = new OrderSelectPopup.MenuItem2();
                    menuItem.setKey("AUCTION");
                    menuItem.setTitle(getString(R.string.order_auction));
                    // Preselected when the deed's type is one of the four opening or closing
                    // variants.
                    menuItem.setDefaultSelected(TextUtils.equals(trustDeed.getOrderType(), "LIMIT_ON_OPENING")
                            || TextUtils.equals(trustDeed.getOrderType(), "LIMIT_ON_CLOSE")
                            || TextUtils.equals(trustDeed.getOrderType(), "MARKET_ON_OPENING")
                            || TextUtils.equals(trustDeed.getOrderType(), "MARKET_ON_CLOSE")
                    );
                    menuItem.setTextColor(getResources().getColor(R.color.xy_primary_blue));
                    menuItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                    datas.add(menuItem);
                    break;
                case "TRAIL":
                case "TRAIL_LIMIT":
                    menuItem = new OrderSelectPopup.MenuItem2();
                    menuItem.setKey("TRAIL");
                    menuItem.setTitle(getString(R.string.order_trail_stp));
                    menuItem.setDefaultSelected(TextUtils.equals(trustDeed.getOrderType(), "TRAIL") || TextUtils.equals(trustDeed.getOrderType(), "TRAIL_LIMIT"));
                    menuItem.setTextColor(getResources().getColor(R.color.xy_primary_blue));
                    menuItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                    datas.add(menuItem);
                    break;
            }
        }

        OrderSelectPopup orderSelectPopup = new OrderSelectPopup(this, datas);
        orderSelectPopup.setSingleSelect(true);
        // The key passed on is already collapsed to LIMIT, STOP, MARKET, AUCTION or TRAIL.
        orderSelectPopup.setItemClickListener(new OrderSelectPopup.OnItemClickListener() {

            @Override
            public void onPopMenuItemClick(String key) {
                switchOrderType(key);
            }
        });

        return orderSelectPopup;
    }

    @Override
    public TradeCallbacks.TradeMessageListener createPresenter() {
        return new QuotePresenter(this, this);
    }

    /**
     * The current fragment's order condition, if any, and the account go into the bundle for a new
     * fragment. The current fragment's inputs are cleared first, even when it is then reused. For
     * each type, the current fragment is kept if it is an instance of the class checked there.
     * Otherwise the button label and size are updated and a new fragment is built.
     */
    @Override
    protected BaseOrderFragment createOrderFragment(String orderType) {
        Bundle bundle = new Bundle();
        if (orderFragment != null && orderFragment.getOrderCondition() != null) {
            bundle.putParcelable("extra_account_balance_info", orderFragment.getOrderCondition());
        }
        bundle.putParcelable("extra_account_value", getAccount());
        if (orderFragment != null) {
            orderFragment.clearInputs();
        }
        BaseOrderFragment fragment = null;

        switch (orderType) {
            case "LIMIT":
                if (orderFragment instanceof LimitOrderFragment2) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_lmt));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

                    fragment = LimitOrderFragment.newInstance(bundle);
                }
                break;
            case "STOP":
            case "STOP_LIMIT":
                if (orderFragment instanceof StopOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_stp));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

                    fragment = StopLimitOrderFragment.newInstance(bundle);
                }
                break;
            case "MARKET":
                if (orderFragment instanceof MarketOrderFragment2) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_mkt));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

                    fragment = SimpleLimitOrderFragment.newInstance(bundle);
                }
                break;
            case "AUCTION":
            case "LIMIT_ON_OPENING":
            case "LIMIT_ON_CLOSE":
            case "MARKET_ON_OPENING":
            case "MARKET_ON_CLOSE":
                if (orderFragment instanceof LimitOnOpeningFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_auction));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

                    fragment = AdvancedOrderFragment.newInstance(bundle);
                }
                break;
            case "TRAIL":
            case "TRAIL_LIMIT":
                if (orderFragment instanceof TrailOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_trail_stp));
                    // The trailing-stop label uses 13 dip, unlike the 15 dip used by the other
                    // labels.
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);

                    fragment = ModifyOrderFragment.newInstance(bundle);
                }
                break;
            // Any unlisted type falls back to a limit order fragment.
            default:
                orderTypeButton.setText(getString(R.string.order_lmt));
                orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

                fragment = LimitOrderFragment.newInstance(bundle);
                break;
        }
        return fragment;
    }

    @Override
    protected void initActionBar() {

        backButton = findViewById(R.id.action_bar_back);
        settingButton = findViewById(R.id.action_bar_setting);

        // The settings button is hidden, though its click listener is still set.
        settingButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /**
     * Shows name and symbol, or only the name for quotes of type 7; a null quote clears the field.
     * Non-empty text hides the delete button.
     */
    @Override
    protected void updateStockInfo(StockQuote stockQuote) {
        String searchText = "";
        if (stockQuote != null) {
            searchText = stockQuote.name + " " + stockQuote.symbol;
            if (7 == stockQuote.type) {
                searchText = stockQuote.name;
            }
        }

        if (TextUtils.isEmpty(searchText)) {
            searchInput.setText("");
        } else {
            searchInput.setText(searchText);
            searchDeleteButton.setVisibility(View.INVISIBLE);
        }

        if (stockQuote != null && stockQuote.type == 7) {
            optionTipText.setVisibility(View.VISIBLE);

            String optionString = NumberFormatUtils.describeOption(stockQuote);
            // An expiration date of 0 replaces the option description with a fixed tip string.
            if (stockQuote.expirationDate == 0) {
                optionString = getString(R.string.tip_trade_without_level2);
            }
            optionTipText.setText(optionString);
        } else {
            optionTipText.setVisibility(View.GONE);
        }
    }

    @Override
    public TrustDeed getTrustDeed() {
        return trustDeed;
    }

    @Override
    public OrderFieldSwitches getTradeDetail() {
        return orderConfig;
    }

    /**
     * Every error closes the screen; the message itself is not shown.
     */
    @Override
    public void showErrorMessage(String message) {
        finish();
    }

    /**
     * Closes the pull-to-refresh indicator right after the superclass refresh runs.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        listView.onRefreshComplete();
    }
}
