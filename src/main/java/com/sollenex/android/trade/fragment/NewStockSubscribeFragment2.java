/*
 * Lists new stocks (type 1) or bonds (any other type) that are open for subscription, tracks the
 * bound account's per-market subscription limits, and submits one batch of buy orders for the rows
 * whose subscription opens on the current list date. The list controller calls requestData;
 * onDataLoaded sorts the rows, keeps today's rows in subscribableStocks, and updates the empty
 * header and the subscribe-all button. loadLimitInfo fills the three limit fields and sets
 * limitInfoLoaded, which both the per-item and the batch subscribe paths wait for when type is 1.
 * Each path then passes through TradeActions.elevate before opening an order screen or the
 * confirmation dialog. submitOrders posts the batch and routes the per-order results either to a
 * trade error dialog or to StockSubscribeResultFragment.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.NewStockNotifySettingFragment;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.adapter.SubscribeStockAdapter;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;
import com.rensara.framework.base.GsonHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewStockSubscribeFragment2 extends AppBaseFragment {

    private PagedListController<SubscribableStock> listHelper = null;

    private SubscribeStockAdapter listAdapter = null;

    /**
     * 1 selects new stocks: it enables limit loading, the 股 unit and the per-market cap in
     * calcMaxQuantity. Any other value is treated as bonds and sent to the server as "2".
     */
    private int type = 1;

    /**
     * Null means no broker account is bound. In that case the limit panel is hidden, limits are
     * never requested, and both subscribe paths show the login prompt instead.
     */
    private TradeAccount tradeAccount;

    /**
     * Subscription limits per market, in shares, taken from the limit response. They stay 0 until
     * loaded, and a missing key in a later response keeps the previous value.
     */
    private int szexLimitAmount = 0;
    private int shexLimitAmount = 0;
    private int kshLimitAmount = 0;

    /**
     * True only after the latest limit request succeeded. For stocks, subscribing is blocked until
     * it is set, because with all limits at 0 calcMaxQuantity would cap every stock order at
     * min(0, maxqty) = 0.
     */
    private boolean limitInfoLoaded = false;

    /**
     * Packs the type and account into fragment arguments, which the framework restores on
     * recreation, so onCreate reads them from there.
     */
    public static NewStockSubscribeFragment2 newInstance(int type, TradeAccount tradeAccount) {
        NewStockSubscribeFragment2 fragment = new NewStockSubscribeFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_type", type);
        bundle.putParcelable("arg_trade_account", tradeAccount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();

        type = getArguments().getInt("arg_type");
        tradeAccount = getArguments().getParcelable("arg_trade_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_new_stock_subscribe_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews();
        // initViews has to run first: it creates listHelper and registers the data source that
        // this refresh triggers.
        listHelper.refresh();
    }

    /**
     * Public entry point for the host. It touches the list controller only while attached and
     * listHelper exists, and always asks for limits, which loadLimitInfo skips itself for bonds or
     * when there is no account.
     */
    public void refresh() {
        if (isAdded()) {
            if (listHelper != null) {
                listHelper.setRefreshing(false);
            }
        }
        // 同时重新加载限额信息
        loadLimitInfo();
    }

    private void initViews() {
        listAdapter = new SubscribeStockAdapter(getContext(), type);

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);

        listHelper = new PagedListController<SubscribableStock>(listView, listCallback);
        listHelper.setAdapter(listAdapter);
        listHelper.setEmptyViewEnabled(false);
        // With load-more off the list is a single page, so requestNextPage just repeats the
        // first-page request.
        listHelper.setLoadMoreEnabled(false);

        // Every completed pull-to-refresh also re-requests the limits, keeping the quota text in
        // step with the reloaded list.
        listHelper.getRefreshView().setOnRefreshCompleteListener(new PullToRefreshBase.OnRefreshCompleteListener() {
            @Override
            public void onRefreshComplete() {
                loadLimitInfo();
            }
        });

        listAdapter.setOnSubscribeListener(itemClickListener);
        if (tradeAccount != null) {
            findViewById(R.id.subscribe_limit_info_wrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.bind_broker_tip_wrapper).setVisibility(View.GONE);

            TextView limitInfo = (TextView) findViewById(R.id.subscribe_limit_info);

            // For stocks the text first shows zero limits until loadLimitInfo's success callback
            // replaces it. Bonds get a fixed limit text and reveal the sticky header instead.
            if (type == 1) {
                loadLimitInfo();
                limitInfo.setText(Html.fromHtml(getString(R.string.trade_subscribe_stock_limit_text, String.valueOf(0), String.valueOf
                        (0))));
            } else {
                limitInfo.setText(Html.fromHtml(getString(R.string.trade_subscribe_bond_limit_text)));
                this.findViewById(R.id.sticky_header).setVisibility(View.VISIBLE);
            }
            this.findViewById(R.id.subscribe_guideline).setOnClickListener(guidelineClickListener);
            this.findViewById(R.id.subscribe_notification).setOnClickListener(notificationClickListener);
        } else {
            findViewById(R.id.subscribe_limit_info_wrapper).setVisibility(View.GONE);
            findViewById(R.id.bind_broker_tip_wrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.bind_broker_tip_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.open(SnowBall.buildUrl("/broker/config"), getContext());
                }
            });
        }

        // Registered in both branches because its listener checks for the account on its own.
        findViewById(R.id.subscribe_all_action).setOnClickListener(allSubscribeClickListener);
    }

    /**
     * The SZEX, SHEX and KSH objects are each optional. Example: {SHEX:{amount:5000},
     * SZEX:{amount:3000}} formats the stock text with 5000 then 3000; if KSH has amount 2000,
     * 科:2000股 is appended.
     */
    private void loadLimitInfo() {
        if (tradeAccount == null || type != 1) {
            return;
        }
        ApiManager.getHttpClient().getNewStockLimit(tradeAccount.getAid(), tradeAccount.getTid(), new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                if (!JsonFieldReader.isAbsent(response, "SZEX")) {
                    JsonObject szex = response.get("SZEX").getAsJsonObject();
                    szexLimitAmount = JsonFieldReader.getInt(szex, "amount");
                }
                if (!JsonFieldReader.isAbsent(response, "SHEX")) {
                    JsonObject shex = response.get("SHEX").getAsJsonObject();
                    shexLimitAmount = JsonFieldReader.getInt(shex, "amount");
                }

                // The string resource takes the SHEX amount as its first argument and the SZEX
                // amount as its second.
                String limitText = getString(R.string.trade_subscribe_stock_limit_text, String.valueOf(shexLimitAmount), String.valueOf
                        (szexLimitAmount));
                if (!JsonFieldReader.isAbsent(response, "KSH")) {
                    JsonObject ksh = response.get("KSH").getAsJsonObject();
                    kshLimitAmount = JsonFieldReader.getInt(ksh, "amount");
                    // The KSH part is appended to the formatted text only when KSH is present, so
                    // the resource itself has no slot for it.
                    limitText += String.format("科:%s股", kshLimitAmount);
                }
                ((TextView) findViewById(R.id.subscribe_limit_info)).setText(Html.fromHtml(limitText));
                limitInfoLoaded = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Action 1 makes a successful trade error dialog retry loadLimitInfo rather than
                // resubmit orders. SZEX and SHEX are then zeroed, while kshLimitAmount keeps its
                // last value.
                handleError(ex, 1);
                szexLimitAmount = 0;
                shexLimitAmount = 0;
                String limitText = getString(R.string.trade_subscribe_stock_limit_text, String.valueOf(shexLimitAmount), String.valueOf
                        (szexLimitAmount));
                ((TextView) findViewById(R.id.subscribe_limit_info)).setText(Html.fromHtml(limitText));
                // Clearing the flag makes the next subscribe tap request limits again instead of
                // proceeding.
                limitInfoLoaded = false;
            }
        });
    }

    /**
     * Only replaces the field. The panels chosen in initViews stay as they were, while refresh()
     * or the next limit request uses the new account.
     */
    public void setTradeAccount(TradeAccount tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    private PagedListController.DataSource<SubscribableStock> listCallback = new PagedListController.DataSource<SubscribableStock>() {
        @Override
        public void onDataLoaded(ArrayList<SubscribableStock> body, Throwable error, boolean loadMore) {
            if (!isAdded()) {
                return;
            }
            // The error is shown and an empty list replaces the null, so the header and button
            // updates below still run.
            if (body == null) {
                ToastUtils.showError(error);
                body = new ArrayList<>();
            }

            // A refresh clears the cached rows unless it failed (null body) and returned nothing,
            // so a failed load keeps them.
            if (!loadMore && (body.size() > 0 || error == null)) {
                listHelper.clearAdapterCache();
            }

            // 按照申购开始日期排序
            Collections.sort(body, new Comparator<SubscribableStock>() {
                @Override
                public int compare(SubscribableStock o1, SubscribableStock o2) {
                    if (o1.getOnlSubbegDate() > o2.getOnlSubbegDate()) {
                        return 1;
                    } else if (o1.getOnlSubbegDate() < o2.getOnlSubbegDate()) {
                        return -1;
                    }
                    return 0;
                }
            });

            // Keeps only rows whose start date matches the date of the first sorted row's
            // timestamp. This subset is what the subscribe-all dialog and the order batch use.
            subscribableStocks = filterTodayStocks(body);

            // Looked up by id so the header is added at most once across reloads, and removed once
            // today's rows appear again.
            View emptyHeader = listHelper.getListView().findViewById(R.id.subscribe_today_none);
            if (emptyHeader == null && subscribableStocks.size() == 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                emptyHeader = inflater.inflate(R.layout.trade_new_stock_subscribe_today_none, null);

                // Type 1 yields 股 and 新股 in the empty-state texts; any other type yields 债 and 债券.
                String stockType = type == 1 ? "股" : "债";
                String typeName = type == 1 ? "新股" : "债券";

                ((TextView) emptyHeader.findViewById(R.id.today_none_title)).setText(getString(R.string.trade_new_stock_today_none_title,
                        stockType));
                ((TextView) emptyHeader.findViewById(R.id.today_none_desc)).setText(getString(R.string.trade_new_stock_today_none_desc,
                        typeName));

                listHelper.getListView().addHeaderView(emptyHeader);
            } else if (emptyHeader != null && subscribableStocks.size() > 0) {
                listHelper.getListView().removeHeaderView(emptyHeader);
            }

            // The button needs today's rows and the first row's timestamp to fall on the current
            // day. Example: rows exist but that timestamp is yesterday, so the button is disabled
            // and the time description is shown.
            boolean hasStockToday = body.size() > 0 && TradeUtils.isToday(body.get(0).getTimestamp());
            boolean subscribeAllButtonEnabled = subscribableStocks.size() > 0 && hasStockToday;

            View subscribeAll = findViewById(R.id.subscribe_all_action);
            subscribeAll.setEnabled(subscribeAllButtonEnabled);

            TextView subscribeAllTimeDesc = subscribeAll.findViewById(R.id.subscribe_time_desc);
            // 有申购项但不在当日时，显示申购时间说明
            subscribeAllTimeDesc.setVisibility((subscribableStocks.size() > 0 && !hasStockToday) ? View.VISIBLE : View.GONE);
            // Both labels are white when the button is enabled, and use the theme's disabled text
            // colour otherwise.
            subscribeAllTimeDesc.setTextColor(getResources().getColor(subscribeAllButtonEnabled ? R.color.white : ResourceUtil.getThemeResourceId(R
                    .attr.attr_button_text_color_disable, getActivity().getTheme())));

            TextView subscribeAllBtnLabel = subscribeAll.findViewById(R.id.subscribe_all_btn_label);
            subscribeAllBtnLabel.setTextColor(getResources().getColor(!subscribeAllButtonEnabled ? ResourceUtil.getThemeResourceId(R.attr
                    .attr_button_text_color_disable, getActivity().getTheme()) : R.color.white));


        }

        @Override
        public HttpRequest<ArrayList<SubscribableStock>> requestFirstPage(ResponseListener<ArrayList<SubscribableStock>> listener) {
            return requestData(listener);
        }

        @Override
        public HttpRequest<ArrayList<SubscribableStock>> requestNextPage(ResponseListener<ArrayList<SubscribableStock>> listener) {
            return requestData(listener);
        }

        // Each request asks for items from now to three calendar months ahead, with the category
        // sent as "1" for stocks and "2" otherwise.
        private HttpRequest<ArrayList<SubscribableStock>> requestData(ResponseListener<ArrayList<SubscribableStock>> listener) {
            Calendar onemonthAfterToday = Calendar.getInstance();
            onemonthAfterToday.add(Calendar.MONTH, 3);

            return ApiManager.getHttpClient().getSubscribableStocks(System.currentTimeMillis(),
                    onemonthAfterToday.getTimeInMillis(),
                    type == 1 ? "1" : "2", listener);
        }
    };

    /**
     * Today's rows from the latest load, replaced on every load. It is null until the first load
     * finishes, which showConfirmDialog checks before use.
     */
    private ArrayList<SubscribableStock> subscribableStocks;

    /**
     * Checks run in order: the account, then (stocks only) the limits. A missing limit only
     * triggers a new request and drops the tap, so the user has to tap again.
     */
    private SubscribeStockAdapter.OnSubscribeListener itemClickListener = new SubscribeStockAdapter.OnSubscribeListener() {
        @Override
        public void onSubscribe(final SubscribableStock stock) {
            if (tradeAccount == null) {
                showLoginTip();
                return;
            }

            if (type == 1 && !limitInfoLoaded) {
                // 还没有请求到限额信息之前，重新请求一次
                loadLimitInfo();
                return;
            }

            TradeActions.elevate(getContext(), tradeAccount, new TradeActions.OrderResultCallback() {
                @Override
                public void onElevated(TradeAccount tradeAccount, TradableStockInfo stockInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_trade_account", tradeAccount);
                    bundle.putParcelable("arg_subscribable_stock", stock);
                    if (type == 1) {
                        // The limit is picked the same way as in calcMaxQuantity. Sub-type KSH
                        // takes the KSH limit, exchange SH takes the SHEX limit, and anything else
                        // takes the SZEX limit.
                        bundle.putInt("arg_market_limit", "KSH".equals(stock
                                .getSubType()) ? kshLimitAmount : stock.getExchange().equals("SH") ? shexLimitAmount : szexLimitAmount);
                    }
                    startActivity(SingleFragmentActivity.createIntent(getContext(), TradeNewStockSubscribeOrderFragment.class, bundle));
                }
            });
        }
    };

    /**
     * Only the account check happens here; the stock limit check happens inside showConfirmDialog
     * once elevation succeeds.
     */
    private View.OnClickListener allSubscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tradeAccount == null) {
                showLoginTip();
                return;
            }

            TradeActions.elevate(getContext(), tradeAccount, new TradeActions.OrderResultCallback() {
                @Override
                public void onElevated(TradeAccount tradeAccount, TradableStockInfo stockInfo) {
                    showConfirmDialog();
                }
            });
        }
    };

    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // This listener is registered only when an account existed at initViews.
            bundle.putParcelable("extra_trade_account", tradeAccount);
            startActivity(SingleFragmentActivity.createIntent(getContext(), NewStockNotifySettingFragment.class, bundle));
        }
    };

    private View.OnClickListener guidelineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.open("https://broker.example/help/detail#a-stock/new-stock", getContext());
        }
    };

    /**
     * Builds one line per row of today's list as name/issue price/max quantity plus unit. Example:
     * a stock with an SH limit of 5000 and a max of 10000 shows a quantity of 5000 股.
     */
    private void showConfirmDialog() {
        if (type == 1 && !limitInfoLoaded) {
            // 还没有请求到限额信息之前，重新请求一次
            loadLimitInfo();
            return;
        }

        if (subscribableStocks == null || subscribableStocks.size() == 0) {
            return;
        }

        String title = "申购确认";
        String unit = type == 1 ? "股" : "张";

        String message = String.format("账户：%s(%s)", tradeAccount.getTradeBroker().getTraderName(), tradeAccount.getRealAccountId());
        message += "\n";
        message += (type == 1 ? "股票" : "债券") + "：";
        for (int i = 0; i < subscribableStocks.size(); i++) {
            SubscribableStock stock = subscribableStocks.get(i);

            int maxQuantity = calcMaxQuantity(stock);
            if (i != 0) {
                // HTML non-breaking-space entities indent every row after the first under the
                // first row's label.
                message += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            }

            String maxQuantityStr = TradeUtils.formatQuantity(Double.valueOf(maxQuantity)) + unit;
            String messagePart = String.format("%s/%s元/%s", stock.getName(), TradeUtils.formatPrice(stock.getIssPrice()), maxQuantityStr);

            message += messagePart + "\n";
        }

        message += "\n" + getString(type == 1 ? R.string.trade_subscribe_tip_stock_cannot_cancel : R
                .string.trade_subscribe_tip_bond_cannot_cancel);

        CommonDialog dialog = CommonDialog.create(getContext());
        dialog.setDialogTitle(title);
        dialog.setMessage(message);
        dialog.setRightButton(getContext().getString(R.string.confirm));
        dialog.setLeftButton(getContext().getString(R.string.cancel));
        dialog.setListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dlg, int nWhichBtn) {
                // Only button 2 submits the batch; any other button value does nothing here.
                if (nWhichBtn == 2) {
                    submitOrders();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns an empty list for empty input. Otherwise the reference date comes from the first
     * element, so the result depends on the caller's sort order.
     */
    private ArrayList<SubscribableStock> filterTodayStocks(ArrayList<SubscribableStock> allStocks) {
        ArrayList<SubscribableStock> result = new ArrayList<>();
        if (allStocks.size() == 0) {
            return result;
        }

        long ts = allStocks.get(0).getTimestamp();
        String dateStr = DateUtil.format(ts, DateUtil.DATE_PATTERN);

        for (SubscribableStock stock : allStocks) {
            if (stock.getFormattedOnlSubbegDate().equals(dateStr)) {
                result.add(stock);
            }
        }

        return result;
    }

    /**
     * Example: type 1, exchange SH, SHEX limit 5000, max 10000 gives 5000. A null max gives 0, and
     * bonds ignore the limits and use the max as is.
     */
    private int calcMaxQuantity(SubscribableStock stock) {
        // 根据不同的交易所，申购不同的额度
        int limitAmount = "KSH".equals(stock.getSubType()) ? kshLimitAmount : stock.getExchange().equals("SH") ?
                shexLimitAmount : szexLimitAmount;
        // The cast truncates any fractional part of the maximum.
        int maxqty = (int) (stock.getOnlSubMaxqty() == null ? 0 : stock.getOnlSubMaxqty());
        return type == 1 ? Math.min(limitAmount, maxqty) : maxqty;
    }

    /**
     * Builds one limit BUY order per row, using the online subscription code, the issue price ("0"
     * if absent) and the quantity from calcMaxQuantity, so stock orders depend on the loaded
     * limits.
     */
    private List<StockOrderRequest> buildOrderRequests(List<SubscribableStock> subscribableStocks) {
        ArrayList<StockOrderRequest> orders = new ArrayList<>();
        for (SubscribableStock subscribableStock : subscribableStocks) {
            StockOrderRequest request = new StockOrderRequest();
            request.sname = subscribableStock.getName();
            request.action = "BUY";
            request.scode = subscribableStock.getOnlSubcode();
            request.exchange = subscribableStock.getExchange();
            request.price = subscribableStock.getIssPrice() == null ? "0" : String.valueOf(subscribableStock.getIssPrice());
            request.amount = String.valueOf(calcMaxQuantity(subscribableStock));
            request.otype = "LMT";
            orders.add(request);
        }
        return orders;
    }

    /**
     * Reached only from the confirmation dialog or a trade error retry, both after tradeAccount
     * and subscribableStocks are set. The TypeToken keeps the generic list type for Gson, and the
     * account's broker write token authorises the submission.
     */
    private void submitOrders() {
        Type orderRequestType = new TypeToken<ArrayList<StockOrderRequest>>() {
        }.getType();
        String jsonBody = GsonHolder.getGson().toJson(buildOrderRequests(subscribableStocks), orderRequestType);
        ApiManager.getInstance().getHttpClient().subscribeNewStocks(tradeAccount.getTid(), tradeAccount.getAid(),
                LoginHelper.getInstance().getBrokerToken(tradeAccount.getAid()).getWriteToken(), jsonBody,
                new HostBoundListener<JsonArray>(this) {
                    @Override
                    public void onResponse(JsonArray response) {
                        try {
                            // An empty array counts as failure and shows the generic order error
                            // toast.
                            if (response.size() > 0) {
                                ArrayList<StockOrderResult> orderResults = parseOrderResults(response);
                                if (orderResults == null || orderResults.size() == 0) {
                                    return;
                                }

                                // When every code is one TradeActions treats as a trade error, the
                                // dialog is built from the first code with action 2, so a
                                // successful handling resubmits the whole batch.
                                if (allSucceeded(orderResults)) {
                                    showTradeErrorDialog(orderResults.get(0).resultCode, 2);
                                } else {
                                    // 委托结果界面
                                    ArrayList<SubscribableStock> allOrderRequests = new ArrayList<>();
                                    for (int i = 0; i < orderResults.size(); i++) {
                                        SubscribableStock subscribableStock = new SubscribableStock();

                                        StockOrderResult orderResult = orderResults.get(i);
                                        subscribableStock.setName(orderResult.order.sname);
                                        subscribableStock.setOnlSubcode(orderResult.order.scode);
                                        // Only the code 60000 marks an order as placed. The
                                        // message is stored for every row but shown only for
                                        // failed ones on the result screen.
                                        subscribableStock.setDelegateSucceed("60000".equals(orderResult.resultCode));
                                        subscribableStock.setDelegateFailedMessage(orderResult.msg);

                                        allOrderRequests.add(subscribableStock);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("arg_subscribable_stocks", allOrderRequests);
                                    startActivity(SingleFragmentActivity.createIntent(getContext(), StockSubscribeResultFragment.class, bundle));
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.cube_fly_order_error_tip));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(getString(R.string.cube_fly_order_error_tip));
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        handleError(error, 2);
                    }
                });
    }

    /**
     * A dialog is shown only for an API error whose code TradeActions recognises and that carries
     * data; everything else becomes an error toast.
     */
    private void handleError(Throwable error, int action) {
        if (error instanceof SNBFApiError) {
            SNBFApiError apiError = (SNBFApiError) error;
            // 如需要显示单独的弹窗提示，则显示
            if (TradeActions.isTradeErrorCode(apiError.getErrorCode()) && apiError.getData() != null) {
                showTradeErrorDialog(apiError.getErrorCode(), action);
            } else {
                ToastUtils.showErrorTip(error, true);
            }
        } else {
            ToastUtils.showErrorTip(error, true);
        }
    }

    /**
     * action == 1 获取限额
     * action == 2 提交申购
     */
    private void showTradeErrorDialog(String code, final int action) {
        // On success the given action is retried, while onFailure leaves the screen as it is.
        TradeActions.createErrorHandler(code, tradeAccount, (AppBaseActivity) getActivity(), new TradeActions.TradeActionCallback() {
            @Override
            public void onSuccess() {
                if (action == 2) {
                    submitOrders();
                } else {
                    loadLimitInfo();
                }
            }

            @Override
            public void onFailure() {
            }
        }).handle();
    }

    /**
     * Only button 2 opens the broker configuration route; any other button does nothing.
     */
    private void showLoginTip() {
        CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dlg, int nWhichBtn) {
                if (nWhichBtn == 2) {
                    UrlRouter.open(SnowBall.buildUrl("/broker/config"), getContext());
                }
            }
        }).setDialogTitle("温馨提示").setMessage("您还没有登录证券账户，请您登录后再试").setLeftButton(getString(R.string.cancel)).setRightButton(getString(R
                .string.confirm)).show();
    }

    /**
     * Returns true only when TradeActions.isTradeErrorCode accepts every result code, stopping at
     * the first one it rejects. An empty list would give true, but submitOrders returns before
     * calling this on an empty list.
     */
    private boolean allSucceeded(ArrayList<StockOrderResult> orderResults) {
        boolean allSucceeded = true;
        for (StockOrderResult orderResult : orderResults) {
            if (!TradeActions.isTradeErrorCode(orderResult.resultCode)) {
                allSucceeded = false;
                break;
            }
        }
        return allSucceeded;
    }

    /**
     * Each element must be a JSON object with string result_code and msg. The same object is also
     * deserialised into StockOrderRequest, so the order's fields come from its matching keys. The
     * method never returns null.
     */
    private ArrayList<StockOrderResult> parseOrderResults(JsonArray resultArr) {
        ArrayList<StockOrderResult> results = new ArrayList<>();
        for (int i = 0; i < resultArr.size(); i++) {
            JsonObject object = resultArr.get(i).getAsJsonObject();
            StockOrderResult orderResult = new StockOrderResult();
            orderResult.resultCode = object.get("result_code").getAsString();
            orderResult.msg = object.get("msg").getAsString();
            orderResult.order = GsonHolder.getGson().fromJson(object.toString(), StockOrderRequest.class);
            results.add(orderResult);
        }
        return results;
    }

    /**
     * One order on the wire. GsonHolder's Gson turns these fields into the JSON keys sent by
     * submitOrders and read back by parseOrderResults.
     */
    public static class StockOrderRequest {
        @Expose
        String sname;

        @Expose
        String action;

        @Expose
        String scode;

        @Expose
        String exchange;

        @Expose
        String price;

        @Expose
        String amount;

        @Expose
        String otype;
    }

    /**
     * Filled by hand in parseOrderResults; the code here never serialises it.
     */
    public static class StockOrderResult {
        @Expose
        String resultCode;

        @Expose
        String msg;

        @Expose
        StockOrderRequest order;
    }
}
