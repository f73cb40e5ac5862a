/*
 * Shows a full-screen, pageable stock ranking table for one rank type, which is either passed as
 * an int extra or derived from a plate type when the screen is opened through start. onCreate runs
 * initData before setupFragment, and the order matters: initData resolves the market, sort key,
 * column list, sort order, unsortable column indexes and request scope from rankType, and
 * setupFragment builds the StockRankTableFragment from those values. Loads go through loadNextPage
 * and dispatchLoad to one of three endpoints (hot stocks, screened ranking, plate members), and
 * each response is reduced to symbol codes and handed to the fragment. The shared fields page,
 * reloading and hasMore decide whether the next request fetches page 1 or advances to the next
 * page. Header clicks either reload from the server with the new sort or re-sort locally, and row
 * clicks open the stock detail list over the fragment's quotes.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.model.F10IndBean;
import com.sollenex.android.stockmodule.model.HotStocksBean;
import com.sollenex.android.stockmodule.model.IndustryInStock;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.quotecenter.fragment.StockRankTableFragment;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看全部的排行
 */
public class StockRankMoreTableActivity extends StockModuleBaseActivity implements View.OnClickListener {
  /**
   * Opens the screen for a plate. No rank type extra is put, so initData falls back to deriving
   * rankType from plateType.
   */
  public static void start(Context context, String plateCode, String plateName, String plateType) {
    Intent intent = new Intent(context, StockRankMoreTableActivity.class);
    intent.putExtra(EXTRA_INDUSTRY_CODE, plateCode);
    intent.putExtra(EXTRA_INDUSTRY_CLASS, plateType);
    intent.putExtra(EXTRA_INDUSTRY_NAME, plateName);
    context.startActivity(intent);
  }
  //Fragment 标记
  private static final String KET_SAVED_FRAGMENT_INDEX = "KET_SAVED_FRAGMENT_INDEX";
  //排行榜类型
  private int rankType;
  //排行榜范围，如 sh_sz、hk、us
  private String rankScope;
  //市场：hk,us,cn 按照 Market 中的枚举来
  private String market;
  //排序字段
  private String sortKey;
  //排序方式
  private String sortOrder;
  //要显示的字段
  private ArrayList<String> columnKeys;
  //不参与排序的列下标
  private int[] columnIndexes;
  /**
   * 1-based page number sent to the ranking endpoint. reload resets it to 1, and loadNextPage adds
   * one only when not reloading.
   */
  private int page = 1;

  private StockRankTableFragment rankFragment;
  //热股和板块成分股请求为 true
  private boolean hotRequest;
  //下拉刷新和上拉加载
  SmartRefreshLayout refreshLayout;

  /**
   * True while the next load should fetch page 1. It starts true so the first load gets page 1,
   * and only onLoadFailed clears it.
   */
  private boolean reloading = true;
  /**
   * Whether another page may be requested. updateRefreshEnabled sets it, and a short response in
   * applyHotData or applyPortfolioData can only lower it.
   */
  private boolean hasMore = false;
  private static final String EXTRA_RANK_TYPE = "EXTRA_RANK_TYPE";
  private static final String EXTRA_INDUSTRY_CODE = "EXTRA_INDUSTRY_CODE";
  private static final String EXTRA_INDUSTRY_NAME = "EXTRA_INDUSTRY_NAME";
  private static final String EXTRA_RANK_TITLE = "EXTRA_RANK_TITLE";
  private static final String EXTRA_INDUSTRY_CLASS = "EXTRA_INDUSTRY_CLASS";
  private String industryCode;
  private IndustryInStock industryInStock = null;
  private String industryClass;//行业板块的类型
  /**
   * Keeps the HK footer tip from being added more than once.
   */
  private boolean footerTipShown = false;
  /**
   * Reference to the fragment's quote list, fetched lazily by ensureQuotes.
   */
  private List<StockQuote> stockQuotes;
  /**
   * Index of the sorted column. The value 2 matches where buildColumns places the sort key, and
   * for hot ranks it is reset to the increment column, which is also at 2.
   */
  private int selectedColumn = 2;
  //表头标题
  private ArrayList<String> tabTitles;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen draws its own title, back and search views, so the platform action bar is hidden.
    getSupportActionBar().hide();
    setContentView(R.layout.activity_stock_rank_list);
    //初始化数据
    initData();
    // setupFragment must follow initData because the fragment is built from the column keys,
    // titles, unsortable indexes, selected column and sort order that initData fills in.
    setupFragment(savedInstanceState);
    initViews();
  }

  //初始化数据
  private void initData() {
    // -1 marks that no rank type was passed, which is the case when the screen is opened through
    // start.
    rankType = getIntent().getIntExtra(EXTRA_RANK_TYPE, -1);
    industryCode = getIntent().getStringExtra(EXTRA_INDUSTRY_CODE);
    industryClass = getIntent().getStringExtra(EXTRA_INDUSTRY_CLASS);
    tabTitles = new ArrayList<>();
    columnKeys = new ArrayList<>();
    if (rankType == -1) {
      rankType = StockDataUtils.getPlateTypeCode(industryClass);
    }
    // prepareRankConfig must run before buildTabTitles, since titles are made one per entry of
    // columnKeys, and resolveSortField is what fills that list.
    prepareRankConfig();
    buildTabTitles();
  }

  private void initViews() {
    //初始化 ActionBar
    String title = getIntent().getStringExtra(EXTRA_RANK_TITLE);
    // Falls back to the plate name passed by start when no explicit title extra is present.
    if (TextUtils.isEmpty(title)) {
      title = getIntent().getStringExtra(EXTRA_INDUSTRY_NAME);
    }
    TextView titleView = (TextView) findViewById(R.id.action_title);
    titleView.setText(title);
    findViewById(R.id.action_back).setOnClickListener(this);
    findViewById(R.id.action_search).setOnClickListener(this);
    // refreshLayout is still null here, so this only sets the hasMore flag. The layout picks the
    // flag up once bindRefreshLayout binds it.
    updateRefreshEnabled();
  }

  /**
   * 绑定表格的刷新布局
   */
  public void bindRefreshLayout() {
    //处理下拉加载
    rankFragment.getScrollTable().setEmptyViewVisible(false);
    // Takes the refresh layout from the fragment's scroll table and routes pull-to-refresh to
    // reload and load-more to loadNextPage. Until this runs, refreshLayout is null and every
    // method that touches it returns early.
    refreshLayout = rankFragment.getScrollTable().getSmartRefreshLayout();
    refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
  }

  //创建或恢复 Fragment
  private void setupFragment(Bundle savedInstanceState) {
    // On recreation, the fragment saved in onSaveInstanceState is reused so a second copy is not
    // added to the container. A new one is built only when none was restored.
    if (savedInstanceState != null) {
      Fragment savedFragment = getSupportFragmentManager().getFragment(savedInstanceState, KET_SAVED_FRAGMENT_INDEX);
      if (savedFragment instanceof StockRankTableFragment) {
        rankFragment = (StockRankTableFragment) savedFragment;
      }
    }
    if (rankFragment == null) {
      rankFragment = StockRankTableFragment.newInstance(columnKeys, tabTitles, columnIndexes, selectedColumn, sortOrder);
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.fragment_container, rankFragment)
          .commit();
    }
    // Listeners are set on every create, including for a restored fragment, because they are
    // anonymous classes bound to this activity instance.
    rankFragment.setRowClickListener(new StockRankTableFragment.ColumnClickListener() {
      @Override
      public void onColumnClick(int position, String sortOrder) {
        openRowDetail(position);
      }
    });
    rankFragment.setHeaderClickListener(new StockRankTableFragment.ColumnClickListener() {
      @Override
      public void onColumnClick(int position, String sortOrder) {
        onColumnChanged(position, sortOrder);
      }
    });
    rankFragment.setEmptyListener(emptyListener);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the fragment in the state bundle under the key that setupFragment reads back.
    getSupportFragmentManager().putFragment(outState, KET_SAVED_FRAGMENT_INDEX, rankFragment);
  }

  //处理显示的字段在列表中的下标，用于点击分辨
  private void resolveColumnIndexes() {
    // Collects the columns that onColumnChanged ignores. Name is always at index 0, and hot ranks
    // add increment, which buildColumns puts at index 2, giving {0, 2}; otherwise the array is
    // {0}.
    if (columnKeys.contains("increment")) {
      columnIndexes = new int[2];
      columnIndexes[0] = columnKeys.indexOf("name");
      columnIndexes[1] = columnKeys.indexOf("increment");
    } else {
      columnIndexes = new int[1];
      columnIndexes[0] = columnKeys.indexOf("name");
    }
  }

  //显示提示信息
  private void showHkTip() {
    if (footerTipShown) {
      return;
    }
    // Adds the footer tip only for restricted HK ranks when the user lacks trading privilege.
    // footerTipShown makes this happen once per activity.
    if (isHkRestricted() && !UserPrivilegeManager.getInstance().isTradingAllowed()) {
      footerTipShown = true;
      rankFragment.getScrollTable().setFooter(R.layout.hk_stock_meet_the_requirement_tip);
    }
  }

  public boolean isHkRestricted() {
    // HK ranks count as restricted except types 92, 93, 95 and 96. Among the HK types in
    // resolveMarket, that leaves 21, 22, 25, 26, 27, 90, 91, 99, 100 and 106. Non-HK markets are
    // never restricted.
    if (Market.HK.toString().equals(market)) {
      if (rankType == 92 || rankType == 95 || rankType == 93 || rankType == 96) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reads the fragment's quotes and, if they are empty, ends any running pull-to-refresh
    // animation.
    checkEmptyState();
  }

  private StockRankTableFragment.EmptyStateListener emptyListener =
      new StockRankTableFragment.EmptyStateListener() {
        @Override
        public void onEmptyState(boolean isEmpty) {
          // The isEmpty flag is not inspected. Every callback runs the same finishing path as a
          // failed load, which also clears reloading.
          onLoadFailed();
        }
      };
  /**
   * 下拉刷新监听器
   */
  private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
      loadNextPage();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
      reload();
    }
  };

  /**
   * 是否支持下拉刷新的判断
   */
  private void updateRefreshEnabled() {
    // Load-more is off for hot ranks, type 61, plate member ranks 105 to 107, and restricted HK
    // ranks without trading privilege. Hot and plate requests fetch one fixed list, so only page 1
    // is ever loaded for them.
    if (rankType == 1 || rankType == 2 || rankType == 21 || rankType == 22 || rankType == 11 || rankType == 12
        || rankType == 61 || rankType == 105 || rankType == 106 || rankType == 107
        || (isHkRestricted() && !UserPrivilegeManager.getInstance().isTradingAllowed())) {
      setHasMore(false);
    } else {
      setHasMore(true);
    }
  }


  /**
   * 重置加载状态，重新加载数据
   */
  private void reload() {
    // reloading is set before loadNextPage so the request goes out for page 1 even when hasMore is
    // false. updateRefreshEnabled also re-opens load-more if an earlier short page closed it.
    reloading = true;
    page = 1;
    updateRefreshEnabled();
    loadNextPage();
  }

  /**
   * 数据为空时结束刷新
   */
  private void checkEmptyState() {
    ensureQuotes();
    if (stockQuotes.isEmpty()) {
      if (refreshLayout != null) {
        refreshLayout.finishRefresh();
      }
    }
  }

  /**
   * 所有的股票的行情信息
   */
  private void ensureQuotes() {
    if (stockQuotes == null) {
      // Caches the list reference returned by the fragment on the first call and does not refetch
      // it afterwards.
      stockQuotes = rankFragment.getQuotes();
    }
  }

  /**
   * 加载下一页数据
   */
  private void loadNextPage() {
    // A request goes out only when reloading or when more pages remain. While reloading, page
    // keeps its value, which is 1 after reload. Example: with hasMore true and reloading false
    // after page 1, a load-more sets page to 2 and requests it.
    if (hasMore || reloading) {
      if (!reloading) {
        page += 1;
      }
      dispatchLoad();
    }
  }

  /**
   * 根据不同的的股票类型加载数据
   */
  private void dispatchLoad() {
    // hotRequest is set before each call because isPagingRequest reads it when the response is
    // applied. Rank types outside the three groups, such as 10, 44, 61 or 81 to 84, fall to
    // default and send no request here.
    switch (rankType) {
      case 1:
      case 2:
      case 11:
      case 12:
      case 21:
      case 22:
        hotRequest = true;
        loadHotStocks();
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 13:
      case 14:
      case 15:
      case 16:
      case 18:
      case 19:
      case 25:
      case 26:
      case 27:
      case 41:
      case 42:
      case 43:
      case 90:
      case 91:
      case 92:
      case 93:
      case 95:
      case 96:
      case 99:
      case 100:
      case 102:
      case 104:
      case 110:
        hotRequest = false;
        loadPortfolioRank();
        break;
      case 105:
      case 106:
      case 107:
        hotRequest = true ;
        loadIndustryStocks();
        break;
      default:
        break;
    }
  }

  private void loadIndustryStocks() {
    // Fetches the members of the plate given by industryCode and industryClass as one list. No
    // page parameter is sent, and applyIndustryData leaves hasMore unchanged.
    StockModuleManager.getInstance().getBasicApi().getForumStocks(industryCode, industryClass, new HostBoundListener<ArrayList<F10IndBean>>(this) {
      @Override
      public void onResponse(ArrayList<F10IndBean> response) {
        handleIndustryList(response);
      }

      public void handleIndustryList(ArrayList<F10IndBean> response) {
        // A null body takes the failure path so the refresh and load-more states are still
        // finished.
        if (response != null) {
          applyIndustryData(response);
          showHkTip();
        } else {
          onLoadFailed();
        }
      }

      @Override
      public void onErrorResponse(SNBFClientException error) {
        ErrorNotifier.showError(error);
        onLoadFailed();
      }
    });
  }


  /**
   * 加载排行榜数据
   */
  private void loadPortfolioRank() {
    // Page size is 50, dropped to 20 for types 25, 26, 27, 90, 91, 99 and 100 when the user lacks
    // trading privilege. sortKey, sortOrder and page are sent with each request, so a header
    // change reloads from page 1.
    int maxPageSize = 50;
    if ((rankType == 25
        || rankType == 26
        || rankType == 27
        || rankType == 99
        || rankType == 100
        || rankType == 91
        || rankType == 90)
        && !UserPrivilegeManager.getInstance().isTradingAllowed()) {
      maxPageSize = 20;
    }
    StockModuleManager.getInstance().getBasicApi().screenStockQuotes(
        rankScope,
        market,
        null,
        sortKey,
        sortOrder,
        page,
        maxPageSize,
        new ResponseListener<ArrayList<OldPortFolio>>() {
          @Override
          public void onResponse(ArrayList<OldPortFolio> response) {
            handlePortfolioList(response);
          }

          public void handlePortfolioList(ArrayList<OldPortFolio> response) {
            if (response != null) {
              applyPortfolioData(response);
              showHkTip();
            } else {
              onLoadFailed();
            }
          }

          @Override
          public void onErrorResponse(SNBFClientException error) {
            ErrorNotifier.showError(error);
            onLoadFailed();
          }
        });
  }

  /**
   * 加载热股数据
   */
  private void loadHotStocks() {
    // Always asks for page 1 with 50 items, whatever the page field holds.
    int hotType = hotTypeFor(rankType);
    StockModuleManager.getInstance().getBasicApi().getHotStocks(hotType, 1, 50, new ResponseListener<ArrayList<HotStocksBean.ItemsBean>>() {
      @Override
      public void onResponse(ArrayList<HotStocksBean.ItemsBean> response) {
        handleHotList(response);
      }

      public void handleHotList(ArrayList<HotStocksBean.ItemsBean> response) {
        if (response != null) {
          applyHotData(response);
          showHkTip();
        } else {
          onLoadFailed();
        }
      }

      @Override
      public void onErrorResponse(SNBFClientException error) {
        ErrorNotifier.showError(error);
        onLoadFailed();
      }
    });
  }

  /**
   * Keeps only each entry's symbol; the callback has already checked that response is non-null.
   */
  private void applyIndustryData(ArrayList<F10IndBean> response) {
    List<String> codes = new ArrayList<>(response.size());
    for (F10IndBean f10IndBean : response) {
      codes.add(f10IndBean.symbol);
    }
    rankFragment.setData(codes, reloading, isPagingRequest());
  }

  /**
   * 处理热股数据
   */
  private void applyHotData(ArrayList<HotStocksBean.ItemsBean> response) {
    // hasMore can only fall here. A response of 50 or more rows keeps load-more on, and 49 or
    // fewer turns it off. Once false, it stays false until reload calls updateRefreshEnabled.
    if (hasMore) {
      hasMore = response.size() >= 50;
    }
    rankFragment.setHotStockData(toHotCodes(response), reloading, response,isPagingRequest());
  }

  /**
   * 处理排行榜数据
   */
  private void applyPortfolioData(ArrayList<OldPortFolio> response) {
    // Same rule as in applyHotData. The threshold stays at 50 even when loadPortfolioRank asked
    // for 20 rows.
    if (hasMore) {
      hasMore = response.size() >= 50;
    }
    rankFragment.setPortfolioData(toPortfolioSymbols(response), reloading, response, isPagingRequest());
  }

  public boolean isPagingRequest() {
    // True for hot and plate member requests and for any page after the first. Only the first page
    // of a screened ranking gives false.
    return hotRequest || page > 1;
  }

  /**
   * 排行榜数据转换为 symbol 字符串
   */
  private List<String> toPortfolioSymbols(ArrayList<OldPortFolio> response) {
    // Returns null for a null response, but the response callbacks only call it with a non-null
    // list.
    if (response == null) {
      return null;
    }
    List<String> codes = new ArrayList<>();
    for (OldPortFolio bean : response) {
      codes.add(bean.getSymbol());
    }
    return codes;
  }

  /**
   * 热股数据转换为 symbol 字符串
   */
  private List<String> toHotCodes(ArrayList<HotStocksBean.ItemsBean> response) {
    if (response == null) {
      return null;
    }
    List<String> codes = new ArrayList<>();
    for (HotStocksBean.ItemsBean bean : response) {
      codes.add(bean.getCode());
    }
    return codes;
  }

  /**
   * 显示排行榜表格
   */
  private void showTable() {
    // Does nothing before bindRefreshLayout. It expects stockQuotes to be set already, which
    // onResume does through checkEmptyState.
    if (refreshLayout == null) {
      return;
    }
    refreshLayout.setVisibility(View.VISIBLE);
    rankFragment.getScrollTable().setEmptyViewVisible(stockQuotes.isEmpty());
  }

  /**
   * 加载失败
   */
  private void onLoadFailed() {
    // Clears reloading first, even when the layout is not yet bound, so the next load-more
    // advances the page instead of refetching page 1.
    reloading = false;
    if (refreshLayout == null) {
      return;
    }
    refreshLayout.finishRefresh();
    // Re-applies the current hasMore to the layout. The apply methods change the field directly,
    // so this is where the load-more switch and footer catch up with the flag.
    setHasMore(hasMore);
    refreshLayout.finishLoadMore();
    showTable();
  }

  /**
   * 是否还需要继续加载
   */
  private void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
    if (refreshLayout == null) {
      return;
    }
    // setNoMoreData takes the inverse value, so the footer shows the end-of-list state once paging
    // stops.
    refreshLayout.setEnableLoadMore(this.hasMore);
    refreshLayout.setNoMoreData(!this.hasMore);
  }

  /**
   * 表头点击后切换排序
   */
  private void onColumnChanged(int position, String sortOrder) {
    // 不参与排序的列直接忽略
    for (int idx : columnIndexes) {
      // Clicks on the name or increment column change nothing and are not reported.
      if (idx == position) {
        return;
      }
    }
    selectedColumn = position;
    // columnKeys and the header titles share indexes, so position maps straight to the field name
    // that is sent as the sort key.
    this.sortKey = columnKeys.get(position);
    this.sortOrder = sortOrder;

    // Server-ranked types reload from page 1 with the new sort. Hot and plate member types already
    // hold their whole list, so the fragment re-sorts it locally.
    if (rankType != 1 && rankType != 2 && rankType != 21 && rankType != 22 && rankType != 11 && rankType != 12
        && rankType != 105 && rankType != 106 && rankType != 107) {
      reload();
    } else {
      rankFragment.sortQuotes();
      rankFragment.refreshTable();
    }
    // The tab property reads tabTitles at the same index. This lines up with columnKeys because
    // buildTabTitles adds one title per key, and every key buildColumns can add has a case there.
    reportTabEvent(position);
  }

  private void reportTabEvent(int position) {
    TrackEvent event = new TrackEvent(2800, 126);
    event.addProperty("type", marketLabel());
    event.addProperty("tab", tabTitles.get(position));
    EventFacade.reportEvent(event);
  }

  private String marketLabel() {
    // The listed types from 90 to 100 get one combined label before the market check. Any other
    // type is labelled by its market, with an empty string for an unmatched value.
    if (rankType == 90
        || rankType == 91
        || rankType == 92
        || rankType == 93
        || rankType == 95
        || rankType == 96
        || rankType == 97
        || rankType == 98
        || rankType == 99
        || rankType == 100) {
      return "沪深港通";
    }
    if (Market.CN.toString().equals(market)) {
      return "沪深";
    } else if (Market.HK.toString().equals(market)) {
      return "港股";
    } else if (Market.US.toString().equals(market)) {
      return "美股";
    } else {
      return "";
    }
  }

  /**
   * 打开列表详情
   */
  private void openRowDetail(int pos) {
    // pos is used both as the start index for the detail list and to read the tracked stock from
    // stockQuotes.
    ensureQuotes();
    ArrayList<Stock> stocks = StockDataUtils.quotesToStocks(stockQuotes);
    // Plate member ranks pass a code derived from the plate type. Every other rank passes a code
    // derived from rankType.
    if (rankType != 105
        && rankType != 107
        && rankType != 106){
      StockDetailNavigator.openStockDetailList(this, stocks, pos, "extra_come_from_type", StockCodeMapper.getStockTypeCode(rankType), null);
    } else {
      StockDetailNavigator.openStockDetailList(this, stocks, pos, "extra_come_from_type", StockCodeMapper.getIndexCode(industryClass), null);
    }

    // Only plate-related ranks (61 and 105 to 107) send the detail click event, carrying the plate
    // title and the clicked stock's name and symbol.
    if (rankType == 61
        || rankType == 105
        || rankType == 106
        || rankType == 107) {
      TrackEvent detailEvent = new TrackEvent(2800, 33);
      detailEvent.addProperty("board_type", StockDataUtils.getPlateTitle(industryClass));
      detailEvent.addProperty("board_name", stockQuotes.get(pos).getName());
      detailEvent.addProperty("symbol", stockQuotes.get(pos).getSymbol());
      EventFacade.report(detailEvent);
    }
  }


  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.action_back) {
      finish();
    } else if (id == R.id.action_search) {
      openSearch();
    }
  }

  private void openSearch() {
    Bundle extras = new Bundle();
    // Opens search through the router with a source marker, then applies a custom enter animation.
    extras.putString("extra_from_page", "mtl");
    DefaultUrlOpener.INSTANCE.open(this, "/u_search", extras);
    overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
  }

  /**
   * 准备排行榜数据
   */
  private void prepareRankConfig() {
    // Order matters here. market and sortKey must be set before buildColumns runs inside
    // resolveSortField, since it checks market for the float market cap column and inserts sortKey
    // at index 2. Column indexes need the finished column list, and resolveScope needs only
    // rankType.
    resolveMarket();
    resolveSortField();
    resolveSortOrder();
    resolveColumnIndexes();
    resolveScope();
  }

  /**
   * 根据排行榜类型 不同类型对应
   * 美股、港股、沪深
   */
  private void resolveMarket() {
    // The default is CN, so every rank type gets a market. Types 107 and 110 map to US alongside
    // the other US ranks.
    switch (rankType) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 10:
      case 41:
      case 42:
      case 43:
      case 44:
      case 81:
      case 82:
      case 83:
      case 84:
      case 102:
      case 104:
      case 105:
        market = Market.CN.toString();
        break;
      case 21:
      case 22:
      case 25:
      case 26:
      case 27:
      case 90:
      case 91:
      case 92:
      case 93:
      case 95:
      case 96:
      case 99:
      case 100:
      case 106:
        market = Market.HK.toString();
        break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 18:
      case 19:
        market = Market.US.toString();
        break;
      case 107:
      case 110:
        market = Market.US.toString();
        break;
      default:
        market = Market.CN.toString();
        break;
    }
  }

  /**
   * 排行榜范围
   */
  private void resolveScope() {
    // Scope is sent only by loadPortfolioRank. Hot and plate member types take the empty default
    // and never send it.
    switch (rankType) {
      case 3:
        rankScope = "sh_sz";
        break;
      case 4:
        rankScope = "sh_sz";
        break;
      case 5:
        rankScope = "sh_sz";
        break;
      case 6:
        rankScope = "sh_sz";
        break;
      case 7:
        rankScope = "sh_sz";
        break;
      case 10:
        rankScope = "dj";
        break;
      case 13:
        rankScope = "us_china";
        break;
      case 14:
        rankScope = "us_china";
        break;
      case 15:
        rankScope = "us_star";
        break;
      case 16:
        rankScope = "us_star";
        break;
      case 18:
        rankScope = "us";
        break;
      case 19:
        rankScope = "us";
        break;
      case 25:
        rankScope = "hk";
        break;
      case 26:
        rankScope = "mb";
        break;
      case 27:
        rankScope = "hgem";
        break;
      case 41:
        rankScope = "convert";
        break;
      case 42:
        rankScope = "national";
        break;
      case 43:
        rankScope = "corp";
        break;
      case 44:
        rankScope = "repurchase";
        break;
      case 81:
        rankScope = "xsbin";
        break;
      case 82:
        rankScope = "xsbin";
        break;
      case 83:
        rankScope = "xsbno";
        break;
      case 84:
        rankScope = "xsbno";
        break;
      case 90:
        rankScope = "ggt";
        break;
      case 91:
        rankScope = "ggt";
        break;
      case 92:
        rankScope = "hgt";
        break;
      case 93:
        rankScope = "hgt";
        break;
      case 95:
        rankScope = "sgt";
        break;
      case 96:
        rankScope = "sgt";
        break;
      case 99:
        rankScope = "ggth";
        break;
      case 100:
        rankScope = "ggts";
        break;
      case 102:
        rankScope = "sh_sz";
        break;
      case 104:
        rankScope = "sh_sz";
        break;
      case 110:
        rankScope = "us";
        break;
      default:
        rankScope = "";
        break;
    }
  }

  /**
   * 排序字段
   */
  private void resolveSortField() {
    // Every branch except 5, 6, 7, 44, 102 and 104 gives percent.
    switch (rankType) {
      case 3:
        sortKey = "percent";
        break;
      case 4:
        sortKey = "percent";
        break;
      case 5:
        sortKey = "amount";
        break;
      case 6:
        sortKey = "turnover_rate";
        break;
      case 7:
        sortKey = "amplitude";
        break;
      case 10:
        sortKey = "percent";
        break;
      case 13:
        sortKey = "percent";
        break;
      case 14:
        sortKey = "percent";
        break;
      case 15:
        sortKey = "percent";
        break;
      case 16:
        sortKey = "percent";
        break;
      case 18:
        sortKey = "percent";
        break;
      case 19:
        sortKey = "percent";
        break;
      case 25:
        sortKey = "percent";
        break;
      case 26:
        sortKey = "percent";
        break;
      case 27:
        sortKey = "percent";
        break;
      case 41:
        sortKey = "percent";
        break;
      case 42:
        sortKey = "percent";
        break;
      case 43:
        sortKey = "percent";
        break;
      case 44:
        sortKey = "current";
        break;
      case 81:
        sortKey = "percent";
        break;
      case 82:
        sortKey = "percent";
        break;
      case 83:
        sortKey = "percent";
        break;
      case 84:
        sortKey = "percent";
        break;
      case 90:
        sortKey = "percent";
        break;
      case 91:
        sortKey = "percent";
        break;
      case 92:
        sortKey = "percent";
        break;
      case 93:
        sortKey = "percent";
        break;
      case 95:
        sortKey = "percent";
        break;
      case 96:
        sortKey = "percent";
        break;
      case 99:
        sortKey = "percent";
        break;
      case 100:
        sortKey = "percent";
        break;
      case 102:
        sortKey = "volume_ratio";
        break;
      case 104:
        sortKey = "percent5m";
        break;
      case 105:
        sortKey = "percent";
        break;
      case 106:
        sortKey = "percent";
        break;
      case 107:
        sortKey = "percent";
        break;
      case 110:
        sortKey = "percent";
        break;
      default:
        sortKey = "percent";
        break;
    }
    // Columns are built only on the first call, because initData leaves columnKeys empty.
    if (columnKeys.isEmpty()) {
      buildColumns();
    }
  }

  /**
   * 预处理表格需要显示的字段
   */
  private void buildColumns() {
    // Base order of eleven fields, before the per-type insertions below.
    columnKeys.add("name");
    columnKeys.add("current");
    columnKeys.add("percent");
    columnKeys.add("volume");
    columnKeys.add("amount");
    columnKeys.add("turnover_rate");
    columnKeys.add("amplitude");
    columnKeys.add("volume_ratio");
    columnKeys.add("pe_ttm");
    columnKeys.add("pb");
    columnKeys.add("market_capital");

    // For the A-share ranks listed, percent5m goes just before turnover_rate, giving name,
    // current, percent, volume, amount, percent5m, turnover_rate, and so on.
    boolean needShowPercent5m =
        rankType == 3 || rankType == 4 || rankType == 5
            || rankType == 104 || rankType == 6 || rankType == 7
            || rankType == 102;
    if (needShowPercent5m) {
      int turnoverRateIndex = columnKeys.indexOf("turnover_rate");
      columnKeys.add(turnoverRateIndex, "percent5m");
    }

    // Float market cap goes just before market_capital for the CN market and for the four HK types
    // that are not restricted.
    if (Market.CN.toString().equals(market) || rankType == 92 || rankType == 95
        || rankType == 93|| rankType == 96) {
      int marketIndex = columnKeys.indexOf("market_capital");
      columnKeys.add(marketIndex, "float_market_capital");
    }
    //热股排行显示定制字段
    if (rankType == 1
        || rankType == 2
        || rankType == 21
        || rankType == 22
        || rankType == 11
        || rankType == 12) {
      // For hot ranks, percent moves to index 1 and increment takes index 2, giving name, percent,
      // increment, current, volume, and so on. selectedColumn is then 2.
      if (columnKeys.contains("percent")) {
        columnKeys.remove("percent");
      }
      columnKeys.add(1, "percent");
      columnKeys.add(2, "increment");
      selectedColumn = columnKeys.indexOf("increment");
    } else {
      //还需要去除默认注册的，使其在list里面的下标不变（表头对应内容下标需要一致；）
      if (columnKeys.contains(sortKey)) {
        // Removing before reinserting keeps a single copy of the key at index 2. Example: for type
        // 5, amount leaves index 4 and returns at 2, giving name, current, amount, percent,
        // volume, percent5m, and so on. For percent, the list ends up unchanged.
        columnKeys.remove(sortKey);
      }
      columnKeys.add(2, sortKey);
    }
  }

  //表头标题
  private void buildTabTitles() {
    // Adds one title per key, in the same order. A key without a case would add no title and shift
    // every later title against columnKeys.
    for (String columnName : columnKeys) {
      switch (columnName) {
        case "name":
          tabTitles.add("名称");
          break;
        case "current":
          tabTitles.add("最新价");
          break;
        case "percent":
          tabTitles.add("涨跌幅");
          break;
        case "volume":
          tabTitles.add("成交量");
          break;
        case "amount":
          tabTitles.add("成交额");
          break;
        case "turnover_rate":
          tabTitles.add("换手率");
          break;
        case "amplitude":
          tabTitles.add("振幅");
          break;
        case "volume_ratio":
          tabTitles.add("量比");
          break;
        case "pe_ttm":
          tabTitles.add("市盈率(TTM)");
          break;
        case "pb":
          tabTitles.add("市净率");
          break;
        case "market_capital":
          tabTitles.add("总市值");
          break;
        case "percent5m":
          tabTitles.add("涨速");
          break;
        case "float_market_capital":
          tabTitles.add("流通市值");
          break;
        case "increment":
          tabTitles.add("趋势");
          break;
        default:
          break;
      }
    }
  }

  /**
   * 排序： 降序 or 升序
   */
  private void resolveSortOrder() {
    // Listed types get ascending or descending order. Any other type, including the hot ranks,
    // leaves sortOrder null when the fragment is created.
    if (rankType == 4 ||
        rankType == 19 ||
        rankType == 14 ||
        rankType == 16 ||
        rankType == 91 ||
        rankType == 93 ||
        rankType == 96 ||
        rankType == 98 ||
        rankType == 82 ||
        rankType == 84 ||
        rankType == 180) {
      sortOrder = "asc";
    } else if (rankType == 3 ||
        rankType == 104 ||
        rankType == 5 ||
        rankType == 6 ||
        rankType == 102 ||
        rankType == 7 ||
        rankType == 110 ||
        rankType == 18 ||
        rankType == 13 ||
        rankType == 15 ||
        rankType == 25 ||
        rankType == 26 ||
        rankType == 27 ||
        rankType == 99 ||
        rankType == 100 ||
        rankType == 90 ||
        rankType == 92 ||
        rankType == 95 ||
        rankType == 97 ||
        rankType == 44 ||
        rankType == 41 ||
        rankType == 42 ||
        rankType == 43 ||
        rankType == 81 ||
        rankType == 83 ||
        rankType == 105 ||
        rankType == 106 ||
        rankType == 107) {
      sortOrder = "desc";
    }
  }

  /**
   * 获取热股数据请求类型
   */
  private int hotTypeFor(int rankType) {
    // dispatchLoad reaches this only for the six hot rank types, and each has its own case, so the
    // default is never hit from there.
    switch (rankType) {
      case 1:
        return 12;
      case 2:
        return 22;
      case 11:
        return 11;
      case 12:
        return 21;
      case 21:
        return 13;
      case 22:
        return 23;
      default:
        return 11;
    }
  }
}
