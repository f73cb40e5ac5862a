/*
 * Shows one simulated trading account as a single list. The list header holds the account name, a
 * market icon, an asset summary and four trade buttons, the account's positions follow, and a
 * footer pads the list to the page height. Data is drawn first from a JSON summary cached in
 * preferences and then from a network request run on pull-to-refresh. Each good response is cached
 * under a key ending in the account id, parsed into AssetSummary, and bound to the adapter and
 * header. A shared preference flag masks the figures with asterisks, and toggling it sends a local
 * broadcast that every listening instance, this one included, uses to redraw. The account argument
 * must be present, because building the header, caching and loading all dereference it.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DensityUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.PageVisibilityListener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.adapter.SimulatePositionAdapter;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SnowxTraderConfig;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.view.TradeActionButtonLayout;
import com.sollenex.android.trade.view.TradePositionListView;
import com.sollenex.gear.util.JsonFieldReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Implements PageVisibilityListener with an empty onPageInvisible, so refreshing is driven only by
 * onViewCreated, onResume and pull-to-refresh.
 */
public class SimulateItemAccountFragment extends BaseFragment implements PageVisibilityListener {
    
    /**
     * The key's text differs from the constant's name. The boolean stored under it decides whether
     * onResume starts another refresh.
     */
    private static final String ARG_AUTO_START_REFRESH = "arg_visible";
    
    /**
     * Part of the inflated header. It is looked up in addHeader, and the text inside it gets a
     * shrinkable size there.
     */
    private LinearLayout remindBand;

    private View emptyView;

    /**
     * Pull-to-refresh wrapper whose inner ListView holds the header, the position rows and the
     * padding footer. It is null until onViewCreated, so callbacks and startRefresh check it
     * first.
     */
    private TradePositionListView pullToRefreshList;
    private View assetsView;
    
    /**
     * Built only when null in onViewCreated, so the same adapter and its items are reused when the
     * view is created again.
     */
    private SimulatePositionAdapter positionAdapter;

    private AutoResizeTextView remindBandText;
    
    /**
     * Read from the "arg_simulate_account" argument. addHeader, cacheKey and loadPositions
     * dereference it without a null check, so the fragment needs this argument.
     */
    private SimulateAccount simulateAccount;

    /**
     * The last summary parsed from the cache or the network. While it is null, updateSummaryViews
     * draws nothing and getDayIncomeBalance yields 0.
     */
    private AssetSummary summary;

    /**
     * Set from the launch argument. When true, every onResume starts a refresh as well.
     */
    private boolean visibleOnLaunch;

    private TradeActionButtonLayout actionButtonLayout;
    private ImageView brokerLogo;
    private View actionDivider;

    private View headerView;
    private View rowFloat;
    private ViewGroup dailyGainTip;

    /**
     * Supplies the rise/fall color for the day's income, which updateAssetsBackground maps to a
     * header background.
     */
    private ChartScaler settingsHelper;

    /**
     * In-memory copy of the "simulate_assets_info_hide" preference. It is read in onCreate and on
     * every broadcast, and written by the eye button.
     */
    private boolean assetsHidden;

    /**
     * These listeners are handed to the adapter and list view in onViewCreated, so whatever they
     * hold at that moment is what gets installed.
     */
    private SimulatePositionAdapter.OnPositionClickListener positionClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private View.OnClickListener headerClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Arguments are optional here. Without them the account stays null and the later header
        // building would fail.
        Bundle bundle = getArguments();
        if (bundle != null) {
            simulateAccount = (SimulateAccount) bundle.getParcelable("arg_simulate_account");
            visibleOnLaunch = bundle.getBoolean(ARG_AUTO_START_REFRESH);
        }

        settingsHelper = ChartScaler.getInstance();
        // The preference default of false means figures are shown until the user hides them.
        assetsHidden = PreferenceHelper.getBoolean("simulate_assets_info_hide", false);

        // Subscribed in onCreate, before any view exists. It receives broadcasts from every
        // instance, including the one this fragment sends itself when its eye button is toggled.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.SIMULATE_ASSETS_VISIBLE_CHANGE")).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                // The broadcast can arrive while the fragment has no view, and the show methods
                // look up header views, so it only records the flag when drawing is possible.
                if (getView() != null) {
                    assetsHidden = PreferenceHelper.getBoolean("simulate_assets_info_hide", false);
                    if (assetsHidden) {
                        showHiddenAssets();
                    } else {
                        showVisibleAssets();
                    }
                }
            }
        }));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_item_broker, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list and header must exist before setupTradeActions and the eye button lookup below,
        // which search inside the header.
        pullToRefreshList = (TradePositionListView) view.findViewById(R.id.list);
        pullToRefreshList.setShadowVisible(false);
        ListView listView = pullToRefreshList.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require.
        addHeader(listView);
        if (positionAdapter == null) {
            positionAdapter = new SimulatePositionAdapter(getContext(), true);
            positionAdapter.setOnPositionClickListener(positionClickListener);
        }
        listView.setAdapter(positionAdapter);

        dailyGainTip = (ViewGroup) view.findViewById(R.id.daily_gain_tip);
        rowFloat = view.findViewById(R.id.row_float);
        
        addFooter(listView);

        // Installs whatever listener values the fields hold at this moment.
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        
        //添加下拉刷新监听
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadPositions ends the refreshing state itself in both its error and response
                // callbacks.
                loadPositions();
            }
        });

        // Must run after addHeader because it looks up the action layout and divider inside
        // headerView.
        setupTradeActions();

        ImageView assetsEyeView = findViewById(R.id.assets_eye);
        // The icon starts from the stored flag: a closed eye when hidden, an open eye otherwise.
        assetsEyeView.setImageDrawable(ResourceUtil.getAttrDrawable(assetsHidden ? R.attr.attr_icon_eye_close : R.attr.attr_icon_eye_open, getActivity()));
        assetsEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: flip the flag, persist it, redraw this view, then broadcast so
                // other instances read the already-saved value.
                assetsHidden = !assetsHidden;
                PreferenceHelper.putBoolean("simulate_assets_info_hide", assetsHidden);

                if (assetsHidden) {
                    showHiddenAssets();
                } else {
                    showVisibleAssets();
                }

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.intent.action.SIMULATE_ASSETS_VISIBLE_CHANGE"));
            }
        });

        // Only the hidden case is handled here. Real figures are filled later by bindSummary,
        // which does nothing to them while they are hidden.
        if (assetsHidden) {
            showHiddenAssets();
        }

        // Cached data is bound first so the header and list show the last known state while
        // startRefresh puts the list into its refreshing state.
        loadCachedPositions();

        startRefresh();
    }

    private void addHeader(ListView listView) {
        // Inflated with no parent, so the ListView supplies layout params when it is added as a
        // header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_position_header, null);

        // The header is clickable only when income is enabled for this account's tid. The click
        // opens an analysis page for the account id.
        if (SnowxTraderConfig.isIncomeOpen(simulateAccount.getTid())) {
            headerView.findViewById(R.id.broker_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebRouter.open(String.format("%s/broker/analyze?aid=%s", "https://stockapp.example", simulateAccount.getAid()), getContext());
                }
            });
        }

        TextView brokerNameTextView = (TextView) headerView.findViewById(R.id.broker_name);
        TextView labelProfitLoss = (TextView) headerView.findViewById(R.id.label_profit_loss);
        TextView labelAssetBalance = (TextView) headerView.findViewById(R.id.label_asset_balance);

        // Resource ids chosen per market. "US" gives the US name, icon and USD. "HK" gives the HK
        // set. Any other value, including null (equals is called on the literal), gives the CN
        // name, icon and RMB.
        int marketName;
        int marketIcon;
        int currency;
        if ("US".equals(simulateAccount.getMarket())) {
            marketName = R.string.simulate_account_market_us;
            marketIcon = R.drawable.icon_market_us;

            currency = R.string.trade_currency_usd;
        } else if ("HK".equals(simulateAccount.getMarket())) {
            marketName = R.string.simulate_account_market_hk;
            marketIcon = R.drawable.icon_market_hk;

            currency = R.string.trade_currency_hkd;
        } else {
            marketName = R.string.simulate_account_market_cn;
            marketIcon = R.drawable.icon_market_cn;

            currency = R.string.trade_currency_rmb;
        }

        // The market label goes in parentheses after the account name, for example "Name(US
        // label)".
        brokerNameTextView.setText(String.format("%s(%s)", simulateAccount.getName(), getString(marketName)));
        // The currency chosen above is inserted into the asset balance label.
        labelAssetBalance.setText(getString(R.string.trade_asset_balance, getString(currency)));
        labelProfitLoss.setText(R.string.today_profit_loss);
        brokerNameTextView.setOnClickListener(headerClickListener);
        brokerNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_timeline_arrow_down, getActivity()), null);

        brokerLogo = (ImageView) headerView.findViewById(R.id.broker_logo);
        brokerLogo.setImageResource(marketIcon);

        remindBandText = (AutoResizeTextView) headerView.findViewById(R.id.remind_band_text);
        remindBand = (LinearLayout) headerView.findViewById(R.id.remind_band);
        // The text starts at 13 px and may shrink down to a minimum of 10 when it does not fit.
        remindBandText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13f);
        remindBandText.setMinTextSize(10f);

        assetsView = headerView.findViewById(R.id.assets_view);

        assetsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the asset detail page for this account's aid.
                WebRouter.open(UrlBuilder.absoluteUrl(String.format("/broker/assetsDetail?tid=%s&aid=%s", "MONI", simulateAccount.getAid())), getContext());
            }
        });


        // The detail button inside the asset panel is always shown for this account type.
        assetsView.findViewById(R.id.property_detail_btn).setVisibility(View.VISIBLE);

        // Labels are set once here. updateSummaryViews fills the matching value cells in the same
        // column order.
        bindColumnLabels(headerView);

        listView.addHeaderView(headerView);

        // Runs before any summary exists, so the background is chosen from a day income of 0.
        updateAssetsBackground();
    }

    private void addFooter(ListView listView) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The list is passed as parent so getLayoutParams below is not null, and attachToRoot is
        // false so addFooterView attaches the view instead.
        emptyView = inflater.inflate(R.layout.trade_empty_view, listView, false);
        emptyView.setMinimumHeight(0);
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        // A large 1280 dp placeholder height. updateEmptyView replaces it once the page has been
        // measured.
        params.height = (int) DensityUtil.dip2px(context, 1280f);

        emptyView.findViewById(R.id.bottom_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer's bottom text opens a fixed page built by UrlBuilder.
                WebRouter.open(UrlBuilder.absoluteUrl("/broker/insurance/pingan"), getContext());
            }
        });

        listView.addFooterView(emptyView);
    }
    
    
    @Override
    public void onPageInvisible() {

    }
    
    /**
     * Public, so it can be called before the view exists. isAdded and the null check make such
     * early calls do nothing.
     */
    public void startRefresh() {
        if (isAdded()) {

            if (pullToRefreshList != null) {
                pullToRefreshList.setRefreshing();
            }
        }
    }

    /**
     * Does nothing without a summary or while hidden, so the asterisks from showHiddenAssets stay
     * in place.
     */
    private void updateSummaryViews() {
        if (summary != null && !assetsHidden) {

            // The value cells are found through the fragment's view tree, which includes the
            // header once it has been added.
            View fundColumnRow1 = findView(R.id.fund_columns_row_1);
            View row1Column1 = fundColumnRow1.findViewById(R.id.row_1_column_1);
            View row1Column2 = fundColumnRow1.findViewById(R.id.row_1_column_2);
            View row1Column3 = fundColumnRow1.findViewById(R.id.row_1_column_3);
            View row1Column4 = fundColumnRow1.findViewById(R.id.row_1_column_4);

            TextView assetBalance = findViewById(R.id.asset_balance);
            assetBalance.setText(NumberFormatUtil.formatAmount(summary.asset));

            // The rate is a fraction: 0.0123 gives "1.23%", and the plus sign then makes it
            // "+1.23%". Negative values keep their own minus sign, and zero gets no sign.
            String formatTodayIncome = String.format("%.2f%%", summary.dayIncomeRate * 100);
            if (summary.dayIncomeRate > 0) {
                formatTodayIncome = "+" + formatTodayIncome;
            }
            TextView incomeData = findViewById(R.id.income_data);
            String absoluteIncome = NumberFormatUtil.formatAmount(summary.dayIncomeBalance);
            if (summary.dayIncomeBalance > 0) {
                absoluteIncome = "+" + absoluteIncome;
            }
            // The income shows as two lines: the signed amount, then the signed percentage.
            incomeData.setText(String.format("%s\n%s", absoluteIncome, formatTodayIncome));

            // Column order must match bindColumnLabels: holdings value, total income, accumulated
            // income, then available balance.
            TextView columnValue = (TextView) row1Column1.findViewById(R.id.value);
            columnValue.setText(NumberFormatUtil.formatAmount(summary.stockAmount));

            TextView row1Column2Value = (TextView) row1Column2.findViewById(R.id.value);
            row1Column2Value.setText(NumberFormatUtil.formatAmount(summary.totalIncomeBalance));

            TextView row1Column3Value = (TextView) row1Column3.findViewById(R.id.value);
            row1Column3Value.setText(NumberFormatUtil.formatAmount(summary.accumIncomeBalance));

            TextView row1Column4Value = (TextView) row1Column4.findViewById(R.id.value);
            row1Column4Value.setText(NumberFormatUtil.formatAmount(summary.available));
        }
    }

    private void bindColumnLabels(View headerView) {
        View fundColumnRow1 = headerView.findViewById(R.id.fund_columns_row_1);
        View row1Column1 = fundColumnRow1.findViewById(R.id.row_1_column_1);
        View row1Column2 = fundColumnRow1.findViewById(R.id.row_1_column_2);
        View row1Column3 = fundColumnRow1.findViewById(R.id.row_1_column_3);
        View row1Column4 = fundColumnRow1.findViewById(R.id.row_1_column_4);

        TextView column = (TextView) row1Column1.findViewById(R.id.label);
        column.setText(R.string.trade_holding_market_value);

        TextView row1Column2Label = (TextView) row1Column2.findViewById(R.id.label);
        row1Column2Label.setText(R.string.trade_total_income_balance);

        TextView row1Column3Label = (TextView) row1Column3.findViewById(R.id.label);
        row1Column3Label.setText(R.string.trade_accumulation_income_balance);

        TextView row1Column4Label = (TextView) row1Column4.findViewById(R.id.label);
        row1Column4Label.setText(R.string.trade_enable_balance);
    }

    /**
     * Called from the broadcast, the eye button and onViewCreated, so it must only run once
     * headerView exists. It masks the balance, the two-line income and all four column values.
     */
    private void showHiddenAssets() {
        ImageView assetsEyeView = (ImageView) headerView.findViewById(R.id.assets_eye);
        assetsEyeView.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_eye_close, getActivity()));

        TextView assetBalance = findViewById(R.id.asset_balance);
        TextView incomeData = findViewById(R.id.income_data);
        assetBalance.setText("****");
        // The leading spaces and the line break keep the masked income laid out on two lines like
        // the real text.
        incomeData.setText("          **\n          **");

        View fundColumnRow1 = findView(R.id.fund_columns_row_1);
        View row1Column1 = fundColumnRow1.findViewById(R.id.row_1_column_1);
        View row1Column2 = fundColumnRow1.findViewById(R.id.row_1_column_2);
        View row1Column3 = fundColumnRow1.findViewById(R.id.row_1_column_3);
        View row1Column4 = fundColumnRow1.findViewById(R.id.row_1_column_4);

        TextView columnValue = (TextView) row1Column1.findViewById(R.id.value);
        columnValue.setText("**");

        TextView row1Column2Value = (TextView) row1Column2.findViewById(R.id.value);
        row1Column2Value.setText("**");

        TextView row1Column3Value = (TextView) row1Column3.findViewById(R.id.value);
        row1Column3Value.setText("**");

        TextView row1Column4Value = (TextView) row1Column4.findViewById(R.id.value);
        row1Column4Value.setText("**");
    }

    /**
     * Shows the open eye and then redraws the figures. If no summary has loaded yet, the masked
     * text stays until bindSummary runs.
     */
    private void showVisibleAssets() {
        ImageView assetsEyeView = findViewById(R.id.assets_eye);
        assetsEyeView.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_eye_open, getActivity()));

        updateSummaryViews();
    }

    private void loadPositions() {
        // The callback is constructed with this fragment. Both branches end the refreshing state
        // and resize the footer.
        ApiManager.getHttpClient().getSimulatePositions(simulateAccount.getAid(), new ClientCallback<JsonObject>(this) {

            @Override
            public void onError(SNBFClientException exception) {
                // The indicator is stopped before the view check so it never stays spinning after
                // a failure.
                if (pullToRefreshList != null) {
                    pullToRefreshList.onRefreshComplete();
                }
                updateEmptyView();
            }


            @Override
            public void onResponse(JsonObject result) {
                // The indicator is stopped before the view check, and the rest is skipped when the
                // view is gone because binding touches header views.
                if (pullToRefreshList != null) {
                    pullToRefreshList.onRefreshComplete();
                }
                if (getView() == null) {
                    return;
                }

                // Any result_code other than "60000" becomes an SNBFApiError built from
                // result_code and msg. result_data is attached as raw JSON text when present and
                // not JSON null, and the error is shown as a toast. The cached summary is left
                // untouched.
                if (result != null && !"60000".equals(result.get("result_code").getAsString())) {
                    SNBFApiError error = new SNBFApiError();
                    error.setErrorCode(result.get("result_code").getAsString());
                    error.setErrorDescription(result.get("msg").getAsString());
                    if (result.get("result_data") != null && !result.get("result_data").isJsonNull()) {
                        error.setData(result.get("result_data").toString());
                    }

                    ToastUtil.showError(error);

                    updateEmptyView();

                    return;
                }

                // A null result skips both branches and only resizes the footer. Otherwise
                // result_data is cached as text before parsing, so the next launch can bind the
                // same JSON.
                if (result != null && result.get("result_data") != null && !JsonFieldReader.isAbsent(result, "result_data")) {
                    JsonObject data = result.get("result_data").getAsJsonObject();
                    PreferenceHelper.putString(cacheKey("cache_key_simulate_positions"), data.toString());
                    // Replaces the field. The local name matches the field, and bindSummary
                    // receives the new object.
                    summary =  GsonHolder.getGson().fromJson(data, AssetSummary.class);
                    bindSummary(summary);
                }

                updateEmptyView();
            }
        });
    }

    /**
     * An empty default means no cache exists for this account, and nothing is bound.
     */
    private void loadCachedPositions() {
        String assetSummaryJsonString = PreferenceHelper.getString(cacheKey("cache_key_simulate_positions"), "");
        if (!TextUtils.isEmpty(assetSummaryJsonString)) {
            summary = GsonHolder.getGson().fromJson(assetSummaryJsonString, AssetSummary.class);

            bindSummary(summary);
        }
    }

    /**
     * The first item is always a SectionItem followed by the positions. An adapter count of 1
     * therefore means no positions, which is the test updateEmptyView uses to show the empty
     * state.
     */
    private void bindSummary(AssetSummary summary) {
        if (summary != null) {
            ArrayList<SimulatePosition> positions = summary.positions;

            // A missing "stocks" array is replaced by an empty list and stored back, so later
            // reads of positions are never null.
            if (positions == null) {
                positions = new ArrayList<>();
                summary.positions = positions;
            }

            ArrayList<Object> items = new ArrayList<Object>();

            items.add(new SectionItem(1));
            items.addAll(positions);

            positionAdapter.setItems(items);

            setPositionItems(items);

            // Figures are redrawn only when not hidden, see updateSummaryViews.
            updateSummaryViews();

            // The day's income may have changed sign, so the header background is chosen again.
            updateAssetsBackground();
        }
    }

    private void setPositionItems(ArrayList<Object> positions) {
    }

    /**
     * Builds four actions in order: buy, sell, history and transfer. Their configs are final so
     * the click listener can capture them.
     */
    private void setupTradeActions() {
        actionButtonLayout = (TradeActionButtonLayout) headerView.findViewById(R.id.trade_actions_line_1);
        actionDivider = headerView.findViewById(R.id.trade_actions_line_divider);
        List<TradeActionConfig> tradeActions = new ArrayList<TradeActionConfig>();

        final TradeActionConfig buyConfig = new TradeActionConfig();
        buyConfig.setIcon("trade_icon_buy");
        buyConfig.setName(getString(R.string.trans_type_buy_in));
        tradeActions.add(buyConfig);

        final TradeActionConfig sellConfig = new TradeActionConfig();
        sellConfig.setIcon("trade_icon_sell");
        sellConfig.setName(getString(R.string.trans_type_sale_out));
        tradeActions.add(sellConfig);

        final TradeActionConfig recordConfig = new TradeActionConfig();
        recordConfig.setIcon("trade_icon_record");
        recordConfig.setName(getString(R.string.trade_history));
        tradeActions.add(recordConfig);

        final TradeActionConfig transferConfig = new TradeActionConfig();
        transferConfig.setIcon("trade_icon_transfer");
        transferConfig.setName(getString(R.string.bank_transfer));
        tradeActions.add(transferConfig);

        setTradeActions(tradeActions);

        actionButtonLayout.setOnTradeActionButtonClickListener(new TradeActionButtonLayout.OnTradeActionButtonClickListener() {
            @Override
            public void onActionClick(TradeActionButtonLayout layout, TradeActionConfig actionConfig) {
                Intent intent = null;
                // Actions are matched by reference identity, so this relies on the layout
                // returning the same config objects that were passed to setTradeActions.
                if (actionConfig == buyConfig) {
                    intent = SimulationOrderActivity.createIntent(getContext(), simulateAccount, "BUY");
                } else if (actionConfig == sellConfig) {
                    intent = SimulationOrderActivity.createIntent(getContext(), simulateAccount, "SELL");
                } else if (actionConfig == recordConfig) {
                    // History opens with only the transaction tab, the account, and a click action
                    // value of 2.
                    Bundle extras = new Bundle();
                    ArrayList<String> tabs = new ArrayList<String>();
                    tabs.add("TAB_TRANSACTION");
                    extras.putStringArrayList("EXTRA_SHOW_TABS", tabs);
                    extras.putParcelable("EXTRA_SIMULATION_ACCOUNT", simulateAccount);
                    extras.putInt("EXTRA_TRANSACTION_CLICK_ACTION", 2);

                    intent = SingleFragmentActivity.createIntent(getContext(), TradeHistoryFragment.class, extras);
                } else if (actionConfig == transferConfig) {
                    Bundle extras = new Bundle();
                    // The transfer screen receives the account under the same key this fragment
                    // reads in onCreate.
                    extras.putParcelable("arg_simulate_account", simulateAccount);
                    intent = SingleFragmentActivity.createIntent(getContext(), SimulateBankTransferFragment.class, extras);
                }

                // A config that matches none of the four leaves intent null, and nothing is
                // started.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Replaces every button with the given list. An empty list hides both the layout and the
     * divider. A null list, or a call before setupTradeActions has found the layout, is ignored.
     */
    public void setTradeActions(List<TradeActionConfig> configs) {
        if (configs != null && actionButtonLayout != null) {
            actionButtonLayout.removeAllViews();
            for (int i = 0; i < configs.size(); i++) {
                actionButtonLayout.addActionButton(configs.get(i));
            }

            if (configs.size() > 0) {
                actionButtonLayout.setVisibility(View.VISIBLE);
                actionDivider.setVisibility(View.VISIBLE);
            } else {
                actionButtonLayout.setVisibility(View.GONE);
                actionDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The footer is resized on each resume because the page height or the list contents may
        // have changed while the fragment was away.
        updateEmptyView();
        if (visibleOnLaunch) {
            startRefresh();
        }
    }

    // Sizes the footer so the list fills the page; retries until the view has been laid out.
    private void updateEmptyView() {
        if (!isAdded() || emptyView == null || pullToRefreshList == null || getView() == null) {
            return;
        }
        int height = getView().getHeight();
        // A height of 0 means the page has not been laid out yet. The call is retried on the main
        // worker after 20 ms until a height is available.
        if (height == 0) {
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    updateEmptyView();
                }
            }, 20L, TimeUnit.MILLISECONDS);
            return;
        }


        ViewGroup.LayoutParams params = emptyView.getLayoutParams();

        // A count of 1 means only the leading SectionItem is present, so there are no positions.
        boolean noPosition = positionAdapter.getCount() == 1;

        int positionItemCount = positionAdapter.getSectionCount();
        int sectionHeight = ResourceUtil.getResources().getDimensionPixelOffset(R.dimen.trade_position_list_section_height);
        int positionCount = 0;
        if (positionAdapter.getItems() != null) {
            positionCount = positionAdapter.getItems().size();
        }

        int positionItemHeight = ResourceUtil.getResources().getDimensionPixelOffset(R.dimen.trade_position_list_item_height);
        int dpSpacing = (int) DensityUtil.dp2px(10f);

        // Subtracts the header, the rows, and the section headers with their spacing from the page
        // height. Entries counted by getSectionCount are sections, and the rest are rows. Example:
        // page 2000 px, header 900, row height 150, section height 60, 4 items with 1 section.
        // That gives (1-1)/2 = 0 gaps, so 2000-900-3*150-0-1*60 = 590. With 3 sections, integer
        // division gives 1 gap and 2 section heights.
        int newHeight = height
                - headerView.getHeight()
                - (((positionCount - positionItemCount)) * positionItemHeight)
                - (((positionItemCount - 1) / 2) * dpSpacing)
                - ((positionItemCount - ((positionItemCount - 1) / 2)) * sectionHeight);

        int minHeight;
        // An empty account keeps at least 200 dp so the empty image and text fit. Otherwise 10 dp
        // is the floor.
        if (noPosition) {
            minHeight = (int) DensityUtil.dp2px(200f);
        } else {
            minHeight = (int) DensityUtil.dp2px(10f);
        }
        if (newHeight < minHeight) {
            newHeight = minHeight;
        }

        // The params object is changed in place. The adapter notification then makes the list lay
        // out again with the new footer height.
        params.height = newHeight;

        positionAdapter.notifyDataSetChanged();

        if (noPosition) {
            showEmptyState();
        } else {
            hideEmptyState();
        }
    }

    /**
     * Shows the footer's image and text with the no-holdings message.
     */
    private void showEmptyState() {
        ImageView emptyViewImage = (ImageView) emptyView.findViewById(R.id.image);
        TextView emptyViewTextView = (TextView) emptyView.findViewById(R.id.empty_desc);

        emptyViewImage.setVisibility(View.VISIBLE);
        emptyViewTextView.setVisibility(View.VISIBLE);

        emptyViewImage.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_empty_default, getActivity()));
        emptyViewTextView.setText(R.string.empty_desc_no_holdings);
    }

    /**
     * Hides the footer's image and text, leaving only the padding.
     */
    private void hideEmptyState() {
        ImageView emptyViewImage = (ImageView) emptyView.findViewById(R.id.image);
        TextView emptyViewTextView = (TextView) emptyView.findViewById(R.id.empty_desc);

        emptyViewImage.setVisibility(View.GONE);
        emptyViewTextView.setVisibility(View.GONE);
    }

    /**
     * Appends the account id to the prefix, for example "cache_key_simulate_positions" with aid
     * 123 gives "cache_key_simulate_positions123". This keeps each account's cache separate.
     */
    private String cacheKey(String prefix) {
        return String.format("%s%s", prefix, simulateAccount.getAid());
    }

    private void updateAssetsBackground() {
        int red = ResourceUtil.getColor(R.color.red);
        int green = ResourceUtil.getColor(R.color.grn);

        // The color from settingsHelper is compared with the red and green resource colors. Any
        // other color, or one not exactly equal, gives the default background.
        int color = settingsHelper.getChangeColor(getDayIncomeBalance());
        int bgAttr;
        if (color == red) {
            bgAttr = R.attr.attr_round_corner_bg_trade_red;
        } else if (color == green) {
            bgAttr = R.attr.attr_round_corner_bg_trade_green;
        } else {
            bgAttr = R.attr.attr_round_corner_bg_trade_default;
        }

        // The asset panel is found through headerView rather than the fragment, so this works
        // while the header is being built, before it is in the list.
        ViewUtils2.setBackground(headerView.findViewById(R.id.assets_view),
                ResourceUtil.getAttrDrawable(bgAttr, getActivity()));
    }

    private double getDayIncomeBalance() {
        // A missing summary counts as zero income.
        return summary == null ? 0 : summary.dayIncomeBalance;
    }

    /**
     * Filled by Gson from result_data, each field under its own name, except positions, which
     * comes from the "stocks" array. Missing numbers stay 0 and missing positions stay null until
     * bindSummary replaces them.
     */
    private class AssetSummary {
        @Expose
        double asset;
        @Expose
        double stockAmount;
        @Expose
        double available;
        @Expose
        double dayIncomeBalance;
        @Expose
        double dayIncomeRate;
        @Expose
        double totalIncomeBalance;
        @Expose
        double accumIncomeBalance;
        @Expose
        @SerializedName("stocks")
        ArrayList<SimulatePosition> positions;
    }

    private enum HandleTokenInvalidAPI {
        POSITIONS,
        QUERY_FUND
    }
}
