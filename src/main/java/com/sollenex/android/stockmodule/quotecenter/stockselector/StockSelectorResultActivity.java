/*
 * Shows the stock screener results for one strategy in a scrollable table, pages in more rows, and
 * lets the user sort, save the strategy, and add chosen stocks to portfolio groups. A caller
 * starts it through launch or launchFromCache, which pack the criteria list and the strategy
 * fields into the intent. onCreate reads them, builds the column list in setListeners, and then
 * fetches page one. Every fetch rebuilds the query from the criteria plus the current sort column
 * and order, so a header tap or pull-to-refresh just asks for page one again. Select mode, kept in
 * selectMode and selectedSymbols, is shared by the row click handler, the table adapter and the
 * group chooser, and is left through exitSelectMode after a successful add.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.StockEventReporter;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.request.RequestObservable;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.ScreenerBean;
import com.sollenex.android.stockmodule.model.StrategyRequestData;
import com.sollenex.android.stockmodule.model.stockselector.CacheStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.CreateStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.ScreenerScreenParams;
import com.sollenex.android.stockmodule.quotecenter.adapter.PortfolioGroupAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.android.stockmodule.quotecenter.stockselector.util.JsonUtils;
import com.sollenex.android.stockmodule.util.PortfolioGroups;
import com.sollenex.android.stockmodule.util.RecyclerDecorations;
import com.sollenex.android.stockmodule.util.TextLengthUtils;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.android.stockmodule.view.MaxLengthInputFilter;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class StockSelectorResultActivity extends StockModuleBaseActivity {
    /**
     * Market category, passed to the screener request as is and saved with the strategy. It also
     * chooses the symbol tag icon and the market type code used in event reports.
     */
    String category = "";
    /**
     * Identifier of an existing saved strategy; it is sent along with the save request only when
     * non-empty.
     */
    public String strategyId = "";
    /**
     * Screening criteria from the intent, each holding a "key=value" request string; they become
     * query conditions and extra table columns. This may be null when the intent carries no list,
     * and buildScreenerParams and the column setup both check for that.
     */
    List<CreateStrategyData.StrateGyData.ListBean.OptionsBean> options = new ArrayList<>();
    /**
     * Encoded strategy payload, passed through to the save request; launchFromCache also decodes
     * it to rebuild the criteria.
     */
    String base64Data = "";
    /**
     * Strategy title shown in the header; when it is empty, saving first asks the user for a name.
     */
    String strategyName = "";

    ImageView backButton;
    TextView titleView;
    TextView cancelView;
    TextView numView;
    LinearLayout menuLayout;
    TextView addView;
    TextView saveView;
    LinearLayout addingMenuLayout;
    TextView selectAllView;
    TextView addToView;

    RelativeLayout emptyLayout;

    RefreshableScrollTable scrollTable;
    ResultTableAdapter tableAdapter;


    /**
     * Result rows in server order, one JSON object per stock. The table row index is the index
     * into this list, and paging only appends to it.
     */
    ArrayList<JsonObject> stockList = new ArrayList<>();
    /**
     * Column definitions for the scrollable part of the table. Table column n reads
     * headerOptions.get(n - 1), because column 0 is the fixed name and symbol column. It is filled
     * once, in setListeners.
     */
    ArrayList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> headerOptions = new ArrayList<>();

    /**
     * True while the user is picking stocks to add to groups. It turns row clicks from opening
     * details into toggling the selection, and it makes the rows show check icons.
     */
    boolean selectMode = false;
    /**
     * Symbols picked in select mode; a symbol is added only when it is absent, so the list holds
     * no duplicates.
     */
    ArrayList<String> selectedSymbols = new ArrayList<>();
    /**
     * Mirrors the select-all toggle, so that rows arriving from later pages are picked too.
     */
    private boolean allSelected;
    /**
     * Set when the screen is launched from a saved-strategy list; it hides the save button.
     */
    private boolean fromList = false;
    private String source;//跳转过来的市场（a股，港股，美股）

    /**
     * Index into headerOptions, not a table column; the matching table column is one higher.
     */
    private int sortColumn = 1;
    private int sortOrder = -1; // 1 = 升序, -1 = 降序, 0 = 不排序

    /**
     * Starts the screen with a criteria list that the caller has already built. Category is stored
     * under both the category key and "source". These extra keys, including their spelling, must
     * match the ones onCreate reads.
     */
    public static void launch(Context context, String category, String strategyId, String name, LinkedList data, String base64Data) {
        Intent intent = new Intent(context , StockSelectorResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("categoty",category);
        bundle.putString("strateg_id",strategyId);
        bundle.putString("base64_data",base64Data);
        bundle.putString("name",name);
        bundle.putString("source",category);

        bundle.putSerializable("StrateGyData",data);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the criteria list from a saved strategy. It picks one market's configuration from
     * the strategy config, decodes base64Data into cached values, lets JsonUtils fill the matching
     * options, and starts the screen flagged as coming from the list. Any exception while reading
     * or decoding is logged, and the screen is then not started.
     */
    public static void launchFromCache(Context context,String category, String strategyId, String base64Data,String name
            ,String source ) {
        try {
            Intent intent = new Intent(context , StockSelectorResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("categoty",category);
            bundle.putString("strateg_id",strategyId);
            bundle.putString("base64_data",base64Data);
            bundle.putString("name",name);
            bundle.putBoolean("isfromlist",true);
            bundle.putString("source",source);
            CreateStrategyData.StrateGyData strateGyData;
            if("".equalsIgnoreCase(category)){
                strateGyData = CreatStrategyActivity.readStrategyConfig().getHk();
            }else if("".equalsIgnoreCase(category)){
                strateGyData = CreatStrategyActivity.readStrategyConfig().getUs();
            }else {
                strateGyData = CreatStrategyActivity.readStrategyConfig().getCn();
            }
            CacheStrategyData  cacheData = JsonUtils.parse(base64Data,CacheStrategyData.class);
            LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> data = new LinkedList<>();
            JsonUtils.fillOptions(data, strateGyData,cacheData);
            bundle.putSerializable("StrateGyData",data);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }catch (Exception e){
            LogManager.getInstance().error(e);
        }

    }

    /**
     * The order of steps is fixed. Views must be found before listeners attach, and options must
     * be read from the intent before setListeners, because setListeners builds the table columns
     * from them. loadData comes last, so the adapter exists when rows arrive. The unchecked cast
     * relies on the serialized list type written by the launch methods.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_stock_selector_result);

        this.getSupportActionBar().hide();

        findViews();

        this.options = (List<CreateStrategyData.StrateGyData.ListBean.OptionsBean>) this.getIntent().getSerializableExtra("StrateGyData");

        this.category = this.getIntent().getStringExtra("categoty");
        this.strategyId = this.getIntent().getStringExtra("strateg_id");
        this.base64Data = this.getIntent().getStringExtra("base64_data");
        this.strategyName = this.getIntent().getStringExtra("name");
        this.fromList = this.getIntent().getBooleanExtra("isfromlist", false);
        this.source = this.getIntent().getStringExtra("source");

        this.titleView.setText(TextUtils.isEmpty(this.strategyName) ? "" : this.strategyName);

        setListeners();

        loadData();
    }

    private void findViews() {
        this.backButton = (ImageView)this.findViewById(R.id.iv_back);
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.cancelView = (TextView)this.findViewById(R.id.tv_cancel);
        this.numView = (TextView)this.findViewById(R.id.tv_num);

        this.menuLayout = (LinearLayout)this.findViewById(R.id.ll_menu);
        this.addView = (TextView)this.findViewById(R.id.tv_add);
        this.saveView = (TextView)this.findViewById(R.id.tv_save);

        this.addingMenuLayout = (LinearLayout)this.findViewById(R.id.ll_menu_adding);
        this.selectAllView = (TextView)this.findViewById(R.id.tv_select_all);
        this.addToView = (TextView)this.findViewById(R.id.tv_add_to);

        this.emptyLayout = (RelativeLayout)this.findViewById(R.id.rl_empty);

        this.scrollTable = (RefreshableScrollTable)this.findViewById(R.id.scroll_table);
    }

    /**
     * Besides wiring the clicks, this builds headerOptions and installs the table adapter. So it
     * must run once, after options is set and before any page loads.
     */
    private void setListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Entering select mode starts from an empty selection, swaps the bottom menus, and redraws
        // so the rows show check icons. It also turns off pull-to-refresh, so a reload cannot
        // replace the rows while the user is picking.
        this.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSymbols.clear();
                selectMode = true;
                cancelView.setVisibility(View.VISIBLE);
                scrollTable.notifyDataChanged();
                addingMenuLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                scrollTable.getSmartRefreshLayout().setEnableRefresh(false);

                refreshAddButton();

                EventFacade.report(new TrackEvent(2800, 55));
            }
        });

        // Hidden for strategies opened from the saved list, which are already stored.
        this.saveView.setVisibility(this.fromList ? View.GONE : View.VISIBLE);
        // Debounced so that rapid taps do not send several save requests. With a known name it
        // saves in place. Without one it goes through the name dialog, whose confirm saves and
        // then opens the saved list.
        this.saveView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (!TextUtils.isEmpty(strategyName)) {
                    saveStrategy(strategyName, false);
                } else {
                    showNameInputDialog();
                }
            }
        });

        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSelectMode();
            }
        });

        // Flips the flag first and then applies it; both select-all and deselect-all do nothing
        // outside select mode.
        this.selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSelected = !allSelected;
                selectAllView.setText(allSelected ? "" : "");

                if (allSelected) {
                    selectAllStocks();
                } else {
                    deselectAllStocks();
                }
            }
        });

        // Copies the current selection into an array and opens the group chooser with portfolio
        // category 1. The chooser returns at once on an empty array, and refreshAddButton already
        // makes this button unclickable at zero.
        this.addToView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String[] owSymbolArray = new String[StockSelectorResultActivity.this.selectedSymbols.size()];
                StockSelectorResultActivity.this.selectedSymbols.toArray(owSymbolArray);
                StockSelectorResultActivity.this.showGroupChooser( StockSelectorResultActivity.this, 1, owSymbolArray);
            }
        });

        // Pulling down reloads page one with the current sort; pulling up appends the next page.
        this.scrollTable.getSmartRefreshLayout().setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestNextPage();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestFirstPage();
            }
        });

        LinearLayout tableParent = new LinearLayout(this);
        tableParent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        scrollViewParams.setMargins(0, 0, 0, (int)DisplayUtils.dipToPxFloat(50));
        tableParent.setLayoutParams(scrollViewParams);

        // Two fixed leading columns come before the criteria columns. The first uses key
        // "current", so any criterion with that key is dropped by the duplicate check below.
        CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBeanOne = new CreateStrategyData.StrateGyData.ListBean.OptionsBean();
        optionsBeanOne.setTitle("");
        optionsBeanOne.setRequestString("current=0");
        this.headerOptions.add(optionsBeanOne);

        CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBeanTwo = new CreateStrategyData.StrateGyData.ListBean.OptionsBean();
        optionsBeanTwo.setTitle("");
        optionsBeanTwo.setRequestString("");
        this.headerOptions.add(optionsBeanTwo);

        // Add each option once, skipping keys that already have a column
        if(this.options != null){
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : this.options) {
                // Only keys are compared, that is the text before "=". So criteria such as "pe=1"
                // and "pe=2" give one column, and the first one is kept, because each added option
                // joins headerOptions before the next check.
                boolean hasDup = false;

                for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option2 : this.headerOptions) {
                    if (this.getKey(option2.getRequestString()).equals(this.getKey(option.getRequestString()))) {
                        hasDup = true;
                        break;
                    }
                }

                if (!hasDup) {
                    this.headerOptions.add(option);
                }
            }
        }

        // The adapter reads headerOptions and stockList on every bind, so it must be set only
        // after the column list is complete.
        this.tableAdapter = new ResultTableAdapter();
        this.scrollTable.setTableAdapter(this.tableAdapter);

        // Header column 0 is the fixed column and is ignored; other columns map to headerOptions
        // at colIndex - 1. Tapping the current sort column cycles its order, while tapping another
        // sortable column makes it current in descending order; either way page one is fetched
        // again. Example: with the sort on index 2 descending, tapping table column 3 switches to
        // ascending, and a second tap turns sorting off.
        this.scrollTable.setHeaderClickListener(new ScrollableTable.HeaderClickListener() {
            @Override
            public void onClick(int colIndex, View view) {
                if(colIndex >= 1){
                    int actualIndex = colIndex - 1;
                    if(isSortable(getKey(headerOptions.get(actualIndex).getRequestString()))){
                        if (actualIndex == sortColumn) {
                            sortOrder = toDataIndex(sortOrder);
                        } else {
                            sortColumn = actualIndex;
                            sortOrder = -1;
                        }

                        requestFirstPage();
                    }
                }
            }
        });

        // The index passed in is used as a row position in stockList. Rows without a symbol ignore
        // the tap.
        this.scrollTable.setRowClickListener(new ScrollableTable.RowClickListener() {
            @Override
            public void onClick(int colIndex) {
                String key = JsonFieldReader.getString(StockSelectorResultActivity.this.stockList.get(colIndex), "symbol");
                String code;

                if (key == null) {
                    return;
                }

                // In select mode the tap toggles this symbol, then redraws the table and the count
                // on the add button.
                if (StockSelectorResultActivity.this.selectMode) {
                    if (StockSelectorResultActivity.this.selectedSymbols.contains(key)) {
                        StockSelectorResultActivity.this.selectedSymbols.remove(key);
                    } else {
                        StockSelectorResultActivity.this.selectedSymbols.add(key);
                    }
                    scrollTable.notifyDataChanged();
                    refreshAddButton();
                } else {
                    // Outside select mode, every loaded row becomes a Stock, so the detail screen
                    // can page through all results. clickedIndex ends at the last row whose symbol
                    // matches. The region code comes from source, not category.
                    ArrayList<Stock> allStocks = new ArrayList<>();
                    int clickedIndex = 0;

                    for(int i = 0; i < StockSelectorResultActivity.this.stockList.size(); ++i) {
                        code = JsonFieldReader.getString(StockSelectorResultActivity.this.stockList.get(i), "symbol", "");
                        String stockName = JsonFieldReader.getString(StockSelectorResultActivity.this.stockList.get(i), "name", "");
                        allStocks.add(new Stock(stockName, code));

                        if (code.equals(key)) {
                            clickedIndex = i;
                        }
                    }

                    StockDetailNavigator.openStockDetailList(StockSelectorResultActivity.this,allStocks,clickedIndex,"extra_come_from_type",StockCodeMapper.getRegionCode(StockSelectorResultActivity.this.source),null);

                    TrackEvent trackEvent = new TrackEvent(2800, 54);
                    trackEvent.addProperty("symbol", key);
                    EventFacade.report(trackEvent);
                }

            }
        });
    }

    /**
     * Returns the text before the first "=", or the whole string when there is none; "current=0"
     * gives "current". A null argument throws.
     */
    private String getKey(String keyValue){
        String[] dicArray = keyValue.split("=");
        String earsKey = dicArray[0];

        return earsKey;
    }

    /**
     * Resets everything that select mode changed, including the select-all flag, and turns
     * pull-to-refresh back on. Callers that need the selection must read it before calling this,
     * since the selection is cleared here.
     */
    private void exitSelectMode() {
        this.selectedSymbols.clear();
        this.selectMode = false;
        this.cancelView.setVisibility(View.GONE);
        this.scrollTable.notifyDataChanged();
        this.addingMenuLayout.setVisibility(View.GONE);
        this.menuLayout.setVisibility(View.VISIBLE);
        this.allSelected = false;
        this.scrollTable.getSmartRefreshLayout().setEnableRefresh(true);

        refreshAddButton();
    }

    // Result loading

    private void loadData() {
        requestFirstPage();
    }

    /**
     * Always asks for page "1", and on success replaces the rows and resets pageNo. It therefore
     * serves the first load, pull-to-refresh and sort changes alike.
     */
    private void requestFirstPage() {
        ScreenerScreenParams queryParams = buildScreenerParams();
        queryParams.setPage("1");

        StockModuleManager.getInstance().getBasicApi().screenStocks(queryParams, false, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleFirstPage((ScreenerBean) response);
            }

            // Load-more is switched on again with each first page, then switched off when the page
            // holds fewer than 60 rows, which marks the last page. For example, 45 rows disables
            // it, while 60 rows leaves it on.
            public void handleFirstPage(ScreenerBean response) {
                stockList.clear();
                stockList.addAll(response.getList());
                scrollTable.notifyDataChanged();
                pageNo = 1;

                showResultCount(response.getCount());
                scrollTable.getSmartRefreshLayout().finishRefresh();
                scrollTable.getSmartRefreshLayout().setEnableLoadMore(true);

                if (response.getList().size() < 60) {
                    scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);
                }
            }

            // On failure the old rows stay, and the count shown falls back to the number of rows
            // already loaded.
            @Override
            public void onErrorResponse(SNBFClientException error) {
                scrollTable.getSmartRefreshLayout().finishRefresh();
                showResultCount(stockList.size());
            }
        });
    }

    /**
     * Last page number loaded successfully. requestFirstPage resets it to 1, and it advances only
     * after a next page arrives, so a failed load-more asks for the same page again.
     */
    int pageNo = 1;
    private void requestNextPage() {
        ScreenerScreenParams queryParams = buildScreenerParams();
        // After page 1 has loaded this asks for page "2"; pageNo becomes 2 only when that response
        // arrives.
        queryParams.setPage("" + (pageNo + 1));

        StockModuleManager.getInstance().getBasicApi().screenStocks(queryParams, false, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleNextPage((ScreenerBean) response);
            }

            // Appends rather than replaces. When select-all is on, it applies select-all again so
            // the new rows join the selection.
            public void handleNextPage(ScreenerBean response) {
                stockList.addAll(response.getList());
                scrollTable.notifyDataChanged();
                pageNo++;

                showResultCount(response.getCount());
                scrollTable.getSmartRefreshLayout().finishLoadMore();

                if (allSelected) {
                    selectAllStocks();
                }

                if (response.getList().size() < 60) {
                    scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                scrollTable.getSmartRefreshLayout().finishLoadMore();
                showResultCount(stockList.size());
            }
        });
    }

    /**
     * On success the count is the server total; on error it is the number of loaded rows. A count
     * of 0 shows the empty view and hides the add button, so select mode cannot start without
     * results.
     */
    private void showResultCount(int count) {
        this.numView.setText(Html.fromHtml(String.format(this.getResources().getString(R.string.stock_selector_result_num_text), new Object[]{count})));
        this.emptyLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        this.addView.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Built fresh for each request from the current criteria, category and sort state, so changes
     * to sortColumn or sortOrder take effect on the next fetch.
     */
    private ScreenerScreenParams buildScreenerParams() {
        ScreenerScreenParams params = new ScreenerScreenParams();
        params.setCategory(this.category);

        if (this.options != null && this.options.size() > 0) {

            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : this.options) {
                String requestString = option.getRequestString();

                // Only request strings containing "=" become conditions. The key is the text
                // before the first "=" and the value is the piece after it, and a later criterion
                // with the same key overwrites an earlier one. For "pe=10" the condition is pe ->
                // 10.
                if (!TextUtils.isEmpty(requestString) && requestString.contains("=")) {
                    String[] keyValue = requestString.split("=");
                    params.getCondition().put(keyValue[0], keyValue[1]);
                }

            }
        }

        // A sort order of 0 sends no sort fields, and -1 sends "desc". The sort key is the key of
        // the headerOptions entry at sortColumn.
        if (this.sortOrder != 0) {
            params.setOrder(this.sortOrder > 0 ? "" : "desc");
            params.setOrderBy(this.getKey(headerOptions.get(sortColumn).getRequestString()));
        }

        return params;
    }

    // Cycles the sort order: -1 -> 1 -> 0 -> -1
    private int toDataIndex(int order) {
        return order >= 0 ? order - 1 : 1;
    }

    // Update the header sort arrow
    private void updateSortArrow(TextView headerView, CreateStrategyData.StrateGyData.ListBean.OptionsBean option, int colIndex) {
        // Runs on each header bind. Columns that cannot be sorted get no icon and sortable ones
        // show the neutral arrow. The current sort column shows a down arrow for -1 and an up
        // arrow for 1, while order 0 keeps the neutral arrow. colIndex is the table column, hence
        // the minus one when comparing with sortColumn.
        String columnKey = getKey(option.getRequestString());
        int iconId = 0;

        if (isSortable(columnKey)) {
            iconId = R.drawable.arrow_no_sort_new;

            if (colIndex - 1 == sortColumn) {
                if (sortOrder == -1) {
                    iconId = R.drawable.arrow_down_sort_new;
                } else if (sortOrder == 1) {
                    iconId = R.drawable.arrow_up_sort_new;
                }
            }
        }

        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
    }

    /**
     * Decides which column keys can be sort keys; "exchange" and the other listed keys cannot.
     * Both the header click handler and the arrow drawing check this.
     */
    private boolean isSortable(String s) {
        return !"exchange".equals(s) && !"".equals(s) && !"".equals(s) && !"".equals(s) && !"".equals(s) && !"".equals(s) && !"".equals(s);
    }

    /**
     * The first callback only reports an event. The second saves under the chosen name and asks
     * saveStrategy to open the saved list afterward.
     */
    private void showNameInputDialog() {
        StockSelectorHelper.showStrategyNameDialog(this, "", new StockSelectorHelper.StrategyNameCallback() {
            @Override
            public void onNameChosen(String chosenName) {
                TrackEvent trackEvent = new TrackEvent(2800, 57);
                trackEvent.addProperty("alert", "");
                EventFacade.report(trackEvent);
            }
        }, new StockSelectorHelper.StrategyNameCallback() {
            @Override
            public void onNameChosen(String chosenName) {
                StockSelectorResultActivity.this.saveStrategy(chosenName, true);
                TrackEvent trackEvent = new TrackEvent(2800, 57);
                trackEvent.addProperty("alert", "");
                EventFacade.report(trackEvent);
            }
        });
    }

    /**
     * Sends the strategy name, category, id when known, the encoded payload, and each criterion
     * keyed by its key with the full "key=value" string as value. Criteria whose key is empty or
     * the text "null" are skipped. The boolean "data" field of the response decides success, and
     * failures are only logged.
     */
    private void saveStrategy(String name, final boolean navigateAfterSave) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("", name);
        paramsMap.put("category", this.category);

        if (!TextUtils.isEmpty(this.strategyId)) {
            paramsMap.put("", this.strategyId);
        }

        for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : this.options) {
            String key = StockSelectorResultActivity.this.getKey(option.getRequestString());
            if (!TextUtils.isEmpty(key) && !TextUtils.equals(key, "null")) {
                paramsMap.put(key, option.getRequestString());
            }
        }

        paramsMap.put("", this.base64Data);

        StockModuleManager.getInstance().getBasicApi().saveScreenerFavorite(paramsMap, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleSaveResponse((JsonObject) response);
            }

            public void handleSaveResponse(JsonObject response) {
                if (JsonFieldReader.getBoolean(response, "data", false)) {
                    ErrorNotifier.showToast("");
                    if (navigateAfterSave) {
                        StockSelectorListActivity.launch(StockSelectorResultActivity.this);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.getInstance().error(error);
            }
        });
    }

    /**
     * Rebuilds the selection from every loaded row, skipping rows without a symbol and repeated
     * symbols, then redraws. Rows not yet paged in are added later by handleNextPage.
     */
    private void selectAllStocks() {
        if (!this.selectMode) {
            return;
        }

        this.selectedSymbols.clear();
        Iterator<JsonObject> stocks = this.stockList.iterator();

        while (stocks.hasNext()) {
            JsonObject stock = stocks.next();
            String sym = JsonFieldReader.getString(stock, "symbol");

            if (sym != null && !this.selectedSymbols.contains(sym)) {
                this.selectedSymbols.add(sym);
            }
        }

        this.scrollTable.notifyDataChanged();
        this.refreshAddButton();
    }

    /**
     * Clears the selection but stays in select mode.
     */
    private void deselectAllStocks() {
        if (!this.selectMode) {
            return;
        }

        this.selectedSymbols.clear();
        this.scrollTable.notifyDataChanged();
        this.refreshAddButton();
    }

    /**
     * Shows the selected count in the add button; at zero the button is greyed and unclickable.
     */
    private void refreshAddButton() {
        int count = this.selectedSymbols.size();
        this.addToView.setText(String.format(this.getResources().getString(R.string.stock_selector_result_add_to), new Object[]{count}));
        this.addToView.setTextColor(this.getResources().getColor(count == 0 ? R.color.blk_level4 : R.color.blu_level3));
        this.addToView.setClickable(count == 0 ? false : true);
    }

    /**
     * Fetches the portfolio list, then shows the filtered and sorted groups in a bottom sheet
     * where several can be picked. Confirming adds the codes to the picked groups. The right
     * header button opens the create-group dialog, which feeds new groups back into the same
     * adapter.
     */
    private void showGroupChooser(final AppBaseActivity activity, final int portfolioCategory, final String[] codes) {
        if (codes == null || codes.length == 0) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getPortfolioList(AccountSession.getInstance().getTokenTime(), null, 1, new HostBoundListener(activity) {
            @Override
            public void onResponse(Object response) {
                handlePortfolios((List<Portfolio>) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void handlePortfolios(List<Portfolio> response) {
                // Only groups of type 1 pass, plus any group whose type and id are both -1; all
                // others are left out of the sheet.
                Observable.from(response).filter(new Func1<Portfolio, Boolean>(){
                    public Boolean isSelectable(Portfolio portfolio) {
                        return (portfolio.getType() == -1 && portfolio.getId() == -1) || portfolio.getType() == 1;
                    }

                    @Override
                    public Boolean call(Portfolio param1) {
                        return isSelectable(param1);
                    }

                }).toSortedList(new Func2<Portfolio, Portfolio, Integer>(){
                    // Sorts by ascending orderId, so orderIds 3, 1, 2 come out as 1, 2, 3.
                    public Integer compareOrderId(Portfolio portfolio1, Portfolio portfolio2) {
                        return portfolio1.getOrderId() - portfolio2.getOrderId();
                    }

                    @Override
                    public Integer call(Portfolio param1, Portfolio param2) {
                        return compareOrderId(param1, param2);

                    }

                }).subscribe(new Action1<List<Portfolio>>() {
                    public void showGroupDialog(List<Portfolio> portfolios) {
                        final PortfolioGroupAdapter portfolioGroupAdapter = new PortfolioGroupAdapter();
                        portfolioGroupAdapter.setPortfolios(portfolios);
                        // Each tap toggles a group in or out of the adapter's selection, so
                        // several groups can be picked.
                        portfolioGroupAdapter.setOnItemSelectListener(new PortfolioGroupAdapter.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                portfolioGroupAdapter.toggleSelection(index);
                            }
                        });

                        LinearLayout dialogView = (LinearLayout)View.inflate(activity, R.layout.change_group_dialog, (ViewGroup)null);
                        final BottomDialog dialog = new BottomDialog(activity);
                        dialog.setContentView(dialogView);
                        dialog.setCancelDragEvent(false);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        RecyclerView recyclerView = (RecyclerView)dialogView.findViewById(R.id.rcl_list);
                        recyclerView.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(activity, ((int)DisplayUtils.dipToPxFloat(16)), ((int)DisplayUtils.dipToPxFloat(16))));
                        recyclerView.setAdapter(portfolioGroupAdapter);
                        TextView submitButton = (TextView)dialogView.findViewById(R.id.tv_submit);
                        // Dismisses first, then adds the codes to every selected group and reports
                        // the event. The selection is read from the adapter at tap time, so groups
                        // created and auto-selected in the meantime are included.
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                List<Portfolio> selected = portfolioGroupAdapter.getSelectedPortfolios();
                                StockSelectorResultActivity.this.addStocksToGroup(activity, portfolioCategory, codes, selected);

                                TrackEvent trackEvent = new TrackEvent(2800, 56);
                                trackEvent.addProperty("alert", "");
                                EventFacade.report(trackEvent);

                            }
                        });

                        // Opens the create-group dialog over the sheet, passing the same adapter,
                        // so a new group appears here already selected.
                        LinearLayout addButton = (LinearLayout)dialogView.findViewById(R.id.ll_right);
                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StockSelectorResultActivity.this.showCreateGroupDialog(activity, portfolioCategory, portfolioGroupAdapter);
                            }
                        });

                        // Closing only dismisses the sheet; select mode and the selection are
                        // kept.
                        ImageView closeButton = (ImageView)dialogView.findViewById(R.id.iv_left);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                TrackEvent trackEvent = new TrackEvent(2800, 56);
                                trackEvent.addProperty("alert", "");
                                EventFacade.report(trackEvent);
                            }
                        });
                    }

                    @Override
                    public void call(List<Portfolio> param1) {
                        showGroupDialog(param1);
                    }
                });
            }
        });
    }

    /**
     * Asks for a group name, limited by a 16-unit input filter, and creates the group. On success
     * each returned group is appended to the chooser's adapter, marked selected, and announced by
     * a local broadcast. Both validity hooks accept any input, so the checks happen in
     * onRightClick.
     */
    private void showCreateGroupDialog(final AppBaseActivity activity, final int portfolioCategory, final PortfolioGroupAdapter portfolioGroupAdapter) {
        final InputSettingDialog dialog = new InputSettingDialog(activity);
        dialog.setTitle("");
        dialog.setHint(this.getString(R.string.tip_nomore_than_eight));
        dialog.setInputFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
        
        dialog.setLeftButtonText("");
        dialog.setRightButtonText("");
        dialog.hideUnit();
        dialog.setInputType(1);
        dialog.setListener(new InputSettingDialog.InputSettingDialogListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                PortfolioGroups.hideKeyboard(activity);
            }

            @Override
            public void onRightClick(String data) {
                // Empty input, and names failing TextLengthUtils.isValidName, show a toast and
                // leave the dialog open. Only a valid name dismisses it and sends the request.
                if (data != null && data.length() != 0) {
                    if (!TextLengthUtils.isValidName(data)) {
                        ErrorNotifier.showToast("\u5206\u7ec4\u540d\u79f0\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                        return;
                    }

                    dialog.dismiss();
                    RequestObservable<JsonObject> observable = new RequestObservable<>(activity);
                    StockModuleManager.getInstance().getBasicApi().createPortfolio(portfolioCategory, Arrays.asList(new String[]{data.toString()}), observable);
                    observable.bindToActivity(activity).subscribe(new Action1<JsonObject>() {
                        public void handleCreateResponse(JsonObject response) {
                            // The response holds either "data" with an "items" array of created
                            // groups, or an "error_description" message. items is skipped when it
                            // is null, JSON null or an empty object, since getAsJsonArray would
                            // fail on an object.
                            if (response.has("data")) {
                                JsonElement items = response.get("data").getAsJsonObject().get("items");
                                if (items != null && !items.isJsonNull() && !TextUtils.equals(items.toString(), "{}")) {
                                    JsonArray jsonArray = items.getAsJsonArray();
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Portfolio portfolio = GsonProvider.getGson().fromJson(jsonArray.get(i).toString(), Portfolio.class);
                                        // The adapter's list is copied before appending, so
                                        // setPortfolios receives a new list. The broadcast is sent
                                        // once per created item.
                                        List<Portfolio> portfolios = new ArrayList<Portfolio>(portfolioGroupAdapter.getPortfolios());
                                        portfolios.add(portfolio);
                                        portfolioGroupAdapter.setPortfolios(portfolios);
                                        List<Portfolio> selectedPortfolios = portfolioGroupAdapter.getSelectedPortfolios();
                                        selectedPortfolios.add(portfolio);
                                        portfolioGroupAdapter.setSelectedPortfolios(selectedPortfolios);
                                        portfolioGroupAdapter.notifyDataSetChanged();
                                        Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
                                        intent.putExtra("extra_portfolio_category", portfolioCategory);
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }
                            } else if (response.has("error_description")) {
                                ErrorNotifier.showToast(JsonFieldReader.getString(response, "error_description", ""));
                            }
                        }

                        @Override
                        public void call(JsonObject param1) {
                            handleCreateResponse(param1);

                        }
                    }, new Action1<Throwable>() {
                        public void handleError(Throwable error) {
                            ErrorNotifier.showError(error);
                        }

                        @Override
                        public void call(Throwable param1) {
                            handleError(param1);

                        }
                    });
                    PortfolioGroups.hideKeyboard(activity);
                } else {
                    ErrorNotifier.showToast("\u5206\u7ec4\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                }
            }

            @Override
            public boolean isValid(String data) {
                return true;
            }

            @Override
            public boolean isWithinLimit(String data) {
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Shows a loading dialog, turns the chosen groups into their names, and sends all codes with
     * those names in one request; both outcomes dismiss the loading dialog. With no group chosen,
     * the name array is empty and the request is still sent.
     */
    @SuppressWarnings("unchecked")
    private void addStocksToGroup(final AppBaseActivity activity, final int portfolioCategory, String[] codes, List<Portfolio> portfolios) {
        activity.showRequestingDialog();
        String[] portfolioNames = new String[portfolios.size()];

        for (int i = 0; i < portfolios.size(); i++) {
            portfolioNames[i] = portfolios.get(i).getName();
        }

        HostBoundListener listener = new HostBoundListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleResult((RequestResult2) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                activity.dismissLoadingDialog();
                ErrorNotifier.showError(error);
            }

            public void handleResult(RequestResult2 result) {
                activity.dismissLoadingDialog();

                // On success it broadcasts the followed-list change, shows a toast, then reports
                // the selection and leaves select mode. reportSelection must run before
                // exitSelectMode, which clears selectedSymbols. On failure it shows the server
                // message and keeps the selection.
                if (result.getSuccess()) {
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", portfolioCategory);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    SNBNoticeManager.INSTANCE.showToast(StockSelectorResultActivity.this, 3, StockSelectorResultActivity.this.getString(R.string.ok_follow_success));
                    StockSelectorResultActivity.this.reportSelection();
                    StockSelectorResultActivity.this.exitSelectMode();
                } else {
                    ErrorNotifier.showToast(result.getMessage());
                }
            }
        };
        StockModuleManager.getInstance().getBasicApi().addStocksWithNames(codes, portfolioNames, portfolioCategory, listener);
    }

    /**
     * Reports one event per selected symbol with this screen's market type; an empty selection
     * reports nothing.
     */
    private void reportSelection() {
        if (this.selectedSymbols == null || this.selectedSymbols.size() <= 0) {
            return;
        }

        for (String symbol : this.selectedSymbols) {
            StockEventReporter.reportStockEvent(symbol, this.getMarketType(), "05");
        }
    }

    /**
     * Switches on the string hash and then confirms with equals, so only an exact category match
     * picks 30 or 0; every other category gets 11.
     */
    private int getMarketType() {
        switch(this.category.hashCode()) {
            case 3331:
                if (this.category.equals("")) {
                    return 30;
                }
                break;
            case 3742:
                if (this.category.equals("")) {
                    return 0;
                }
        }

        return 11;
    }

    /**
     * Feeds RefreshableScrollTable from the activity's stockList and headerOptions. The cell at
     * getFirstColumn() uses the name and symbol holder with its check icon. Every other cell shows
     * one field value, keyed by its column's option.
     */
    public class ResultTableAdapter extends ScrollableTableAdapter {
        // Type of the scrollable column cells
        private final int headerType = 0;
        // Type of the fixed column cells
        private final int rowType = 1;

        /**
         * Widths are scaled from a layout 375 units wide: the first column takes 175/375 of the
         * screen width, every other column 100/375. On a 1080-pixel screen that gives 504 and 288
         * pixels.
         */
        int firstColumnWidth = (int)(DisplayUtils.getScreenWidthCompat(getApplicationContext()) / 375.0 * 175.0);
        int columnWidth = (int)(DisplayUtils.getScreenWidthCompat(getApplicationContext()) / 375.0 * 100.0);

        @Override
        public int getColumnWidth(int rowIndex, int colIndex) {
            return colIndex == 0 ? this.firstColumnWidth : this.columnWidth;
        }

        @Override
        public int getCellViewType(int rowIndex, int colIndex) {
            return colIndex == getFirstColumn() ? this.rowType : this.headerType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Scrollable header cells use the title layout; the fixed column header uses its own
            // layout with a check placeholder.
            if (viewType == this.headerType) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_selector_result_head_item, parent, false);
                return new ScrollableTableAdapter2.HeaderHolder(headerView);
            }

            View selectHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selector_result_head_head, parent, false);
            return new ScrollableTableAdapter2.HeaderHolder(selectHeaderView);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int colIndex) {
            // The header is bound with the view type of row 0.
            switch(this.getCellViewType(0, colIndex)) {
                case 0:
                    CreateStrategyData.StrateGyData.ListBean.OptionsBean option = (CreateStrategyData.StrateGyData.ListBean.OptionsBean) StockSelectorResultActivity.this.headerOptions.get(colIndex - 1);

                    String headStr = option.getTitle();
                    try {
                        if (headStr.equals("")) {
                            // An empty title falls back to the child item of the option's picked
                            // first-level sub-option. Any failure there, such as a missing list or
                            // a bad index, keeps the empty title.
                            headStr = ((StrategyRequestData) option.getSubOptionsLevel1().get(option.getPickerSelectedRow1())).childItem;
                        }
                    }catch (Exception e){
                        // Keep the option title
                    }

                    ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(headStr);
                    updateSortArrow((TextView) holder.itemView.findViewById(R.id.tv_item), option,colIndex);
                    break;
                case 1:
                    View head_check_view = holder.itemView.findViewById(R.id.head_check_view);
                    // INVISIBLE in select mode keeps the placeholder's space, so the header lines
                    // up with rows that show check icons; GONE otherwise.
                    head_check_view.setVisibility(StockSelectorResultActivity.this.selectMode ? View.INVISIBLE : View.GONE);
                    break;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
            if (viewType == this.headerType) {
                View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_selector_result_scroll, parent, false);
                return new ScrollableTableAdapter2.HeaderHolder(cellView);
            }

            View resultItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_selector_result, parent, false);
            return new StockSelectorResultActivity.ResultItemHolder(resultItemView);
        }

        @Override
        public void bindCellViewHolder(RecyclerView.ViewHolder holder, int rowIndex, int colIndex) {
            // Binds for rows beyond the loaded list return without touching the view.
            if (rowIndex >= StockSelectorResultActivity.this.stockList.size()) {
                return;
            }

            JsonObject stock = (JsonObject) StockSelectorResultActivity.this.stockList.get(rowIndex);
            switch(this.getCellViewType(rowIndex, colIndex)) {
                case 0:
                    // The cell's key is the key of its column option, so the row JSON is read by
                    // that field name. A missing field becomes an empty string before
                    // StockSelectorHelper formats and colours it.
                    String optionKey = StockSelectorResultActivity.this.getKey(((CreateStrategyData.StrateGyData.ListBean.OptionsBean) StockSelectorResultActivity.this.headerOptions.get(colIndex - 1)).getRequestString());
                    String rawValue = JsonFieldReader.getString(stock, optionKey, "");
                    AutoAdjustSizeTextView cellText = (AutoAdjustSizeTextView) holder.itemView;
                    cellText.setText(StockSelectorHelper.formatFieldValue(stock, optionKey, rawValue));
                    StockSelectorHelper.setChangeTextColor(cellText, optionKey, rawValue, JsonFieldReader.getDouble(stock, ""));
                    break;
                case 1:
                    ((StockSelectorResultActivity.ResultItemHolder) holder).bind(stock);
                    break;
            }
        }

        @Override
        public int getRowCount() {
            return StockSelectorResultActivity.this.stockList.size();
        }

        @Override
        public int getColumnCount() {
            return StockSelectorResultActivity.this.headerOptions.size() + 1;
        }
    }

    public class ResultItemHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        ImageView checkView;
        TextView symbolView;
        TextView nameView;

        LinearLayout itemLayout;

        public ResultItemHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;
            this.checkView = (ImageView) itemView.findViewById(R.id.item_check_view);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_1);

            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.symbolView = (TextView) itemView.findViewById(R.id.tv_symbol);
        }

        /**
         * Check icons appear only in select mode, and they show whether this row's symbol is in
         * selectedSymbols.
         */
        public void bind(JsonObject model) {
            if (StockSelectorResultActivity.this.selectMode) {
                this.checkView.setVisibility(View.VISIBLE);

                if (model.get("symbol") != null) {
                    String selectKey = JsonFieldReader.getString(model, "symbol");

                    if (StockSelectorResultActivity.this.selectedSymbols.contains(selectKey)) {
                        this.checkView.setImageResource(R.drawable.check_blue);
                    } else {
                        this.checkView.setImageResource(R.drawable.radio_button_unselect_night);
                    }
                }
            } else {
                this.checkView.setVisibility(View.GONE);
            }

            this.nameView.setText(JsonFieldReader.getString(model, "name", ""));
            this.symbolView.setText(JsonFieldReader.getString(model, "symbol", ""));

            // The tag icon left of the symbol depends on category; a category that matches neither
            // check gets no icon.
            if ("".equals(StockSelectorResultActivity.this.category)) {
                this.symbolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if ("".equals(StockSelectorResultActivity.this.category)) {
                this.symbolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                this.symbolView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
