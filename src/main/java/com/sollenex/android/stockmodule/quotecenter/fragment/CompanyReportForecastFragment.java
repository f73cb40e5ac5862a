/*
 * Shows a paged, sortable table of company report rows from the basic API's screenPerformance
 * call, with three dropdown filters (market, forecast type, report period) above a bar chart of
 * per-type counts. Every filter pick, header sort click and pull-to-refresh updates the request
 * fields and calls reload, which resets page to 1 and calls requestData; load-more only increments
 * page. Each response feeds three places: the period options (dateOptions), the table rows
 * (reportList) and the count bars (countValues). The shared page field decides whether a response
 * replaces or appends rows and which refresh indicator is finished.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.CompanyReportBean;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.CompanyReportTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.view.OptionPopupWindow;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 业绩预告列表，可按市场、预告类型和报告期筛选。
 */
public class CompanyReportForecastFragment extends ThemedFragment {

  private TextView exchangeText;
  private TextView typeText;
  private TextView dateText;
  /**
   * Height in pixels for the dropdown popups; it stays 0 until the posted measurement in initViews
   * runs.
   */
  private int popupHeight;
  private RecyclerView countList;
  private SmartRefreshLayout refreshLayout;

  private RefreshableScrollTable scrollTable;
  private CompanyReportTableAdapter tableAdapter;

  //请求参数
  private final String defaultSortField = "report_date";//排序字段
  /**
   * Sort state sent with each request; sortField holds one of the field names in sortOptions, and
   * order is "desc" or "asc".
   */
  private String sortField = defaultSortField;
  private final String defaultOrder = "desc";//排序方式
  private String order = defaultOrder;
  /**
   * 1-based page number; reload resets it to 1 and onLoadMore increments it before requesting.
   */
  private int page = 1;
  private final int pageSize = 60;
  private String exchange = "sh_sz";//市场
  private int reportType = 0;//预告类别，0:全部，1:业绩上升，2:业绩下降，3:预计扭亏，4:业绩预亏
  /**
   * Report period sent as the date parameter; empty counts as the default option when styling the
   * period filter.
   */
  private String date = "";

  private CountAdapter countAdapter;
  /**
   * Table rows; bindList mutates this list in place and then asks the table to redraw.
   */
  private List<CompanyReportDetailBean> reportList;


  public static CompanyReportForecastFragment newInstance() {
    return new CompanyReportForecastFragment();
  }

  final private String[] countTitles = {
      "业绩上升",
      "业绩下降",
      "预计扭亏",
      "业绩预亏"
  };
  /**
   * Counts per forecast type, indexed 0..3 in countTitles order; type keys 1..4 map to indices
   * through columnIndex.
   */
  final private int[] countValues = new int[4];
  private CompanyReportBean.Count count;
  /**
   * Largest of the four counts; each bar's width is scaled against it.
   */
  private int maxCount;
  /**
   * Period options hold the display name as key and the request value as value, the reverse of the
   * other option lists; this list is filled only from server responses.
   */
  private List<Map.Entry<String, String>> dateOptions;
  private List<Map.Entry<String, String>> exchangeOptions;
  private List<Map.Entry<Integer, String>> typeOptions;
  private List<Map.Entry<Integer, String>> sortOptions;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Options and the table adapter are built here, before any view exists, so initViews can hand
    // the adapter straight to the table.
    initOptions();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = themedInflater.inflate(R.layout.fragment_company_report_forecast,
        container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
    // Views must be wired before the first request, because the response callbacks use
    // refreshLayout, scrollTable and countAdapter.
    requestData();
  }

  private void initOptions() {
    dateOptions = new ArrayList<>();
    exchangeOptions = new ArrayList<>();
    exchangeOptions.add(new AbstractMap.SimpleEntry<>("sh_sz", "全部"));
    exchangeOptions.add(new AbstractMap.SimpleEntry<>("sha", "沪市A股"));
    exchangeOptions.add(new AbstractMap.SimpleEntry<>("sza", "深市A股"));
    exchangeOptions.add(new AbstractMap.SimpleEntry<>("zxb", "中小板"));
    exchangeOptions.add(new AbstractMap.SimpleEntry<>("cyb", "创业板"));

    typeOptions = new ArrayList<>();
    typeOptions.add(new AbstractMap.SimpleEntry<>(0, "全部"));
    typeOptions.add(new AbstractMap.SimpleEntry<>(1, "业绩上升"));
    typeOptions.add(new AbstractMap.SimpleEntry<>(2, "业绩下降"));
    typeOptions.add(new AbstractMap.SimpleEntry<>(3, "预计扭亏"));
    typeOptions.add(new AbstractMap.SimpleEntry<>(4, "业绩预亏"));

    sortOptions = new ArrayList<>();
    // Keys are table column numbers as reported by header clicks; values are the sort field names
    // sent to the server.
    sortOptions.add(new AbstractMap.SimpleEntry<>(1, "report_date"));
    sortOptions.add(new AbstractMap.SimpleEntry<>(2, "report_type"));
    sortOptions.add(new AbstractMap.SimpleEntry<>(3, "net_profit"));
    sortOptions.add(new AbstractMap.SimpleEntry<>(4, "net_profit_chg_ratio_fore"));

    reportList = new ArrayList<>();
    // The adapter receives the row list together with the starting sort column (1, from
    // "report_date") and order "desc".
    tableAdapter = new CompanyReportTableAdapter(reportList, currentSortColumn(), order);
  }

  private void initViews() {
    exchangeText = (TextView) findViewById(R.id.filter_exchange_text);
    typeText = (TextView) findViewById(R.id.filter_type_text);
    dateText = (TextView) findViewById(R.id.filter_date_text);

    countList = (RecyclerView) findViewById(R.id.progress_bar_list);
    countAdapter = new CountAdapter();
    countList.setAdapter(countAdapter);
    countList.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));

    scrollTable = (RefreshableScrollTable) getView().findViewById(R.id.scroll_table);
    scrollTable.setTableAdapter(tableAdapter);
    scrollTable.setHeaderClickListener(headerClickListener);
    scrollTable.setRowClickListener(rowClickListener);

    refreshLayout = scrollTable.getSmartRefreshLayout();
    // Auto load-more is off, so the next page is fetched only through the explicit load-more
    // gesture that reaches onLoadMore.
    refreshLayout.setEnableAutoLoadMore(false);
    refreshLayout.setOnRefreshLoadMoreListener(loadListener);

    exchangeText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showExchangeMenu();
      }
    });
    typeText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTypeMenu();
      }
    });
    dateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDateMenu();
      }
    });

    // compute popup window height.
    final int[] location = new int[2];
    // Posting delays the measurement until the filter bar has been laid out, when its screen
    // position and height are known.
    exchangeText.post(new Runnable() {
      @Override
      public void run() {
        exchangeText.getLocationOnScreen(location);
        // Space from just below the filter to the screen bottom, e.g. screen height 2000, top 300,
        // height 100 gives 2000 - 300 - 100 - 1 = 1599; the 1 matches the 1px vertical offset used
        // by showAsDropDown.
        popupHeight = DisplayUtils.getScreenHeightCompat(getContext()) - location[1] - exchangeText.getHeight() - 1;
      }
    });
  }

  private void showExchangeMenu() {
    List<String> values = new ArrayList<>();
    // Falls back to the first option when no key matches the current exchange.
    int selection = 0;
    for (int i = 0; i < exchangeOptions.size(); i++) {
      values.add(exchangeOptions.get(i).getValue());
      if (exchangeOptions.get(i).getKey().equals(exchange)) {
        selection = i;
      }
    }
    final OptionPopupWindow popup = new OptionPopupWindow(getContext(), values, selection, popupHeight);
    popup.setOnOptionSelectedListener(new OptionPopupWindow.OnOptionSelectedListener() {
      @Override
      public void onOptionSelected(int position, String option) {
        onExchangeSelected(position);
        popup.dismiss();
      }
    });
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // On dismiss the filter loses its "open" style; it stays bold only if a non-default market
        // is selected.
        updateFilterStyle(exchangeText, exchange.equals("sh_sz"), true);
      }
    });

    popup.showAsDropDown(exchangeText, 0, 1, Gravity.BOTTOM);
    // Styled as open after the popup is shown; the dismiss listener restores the closed style.
    updateFilterStyle(exchangeText, exchange.equals("sh_sz"), false);
  }

  private void showTypeMenu() {
    List<String> values = new ArrayList<>();
    int selection = 0;
    for (int i = 0; i < typeOptions.size(); i++) {
      values.add(typeOptions.get(i).getValue());
      // Boxed Integer keys are compared with equals, so the int reportType is autoboxed for the
      // match.
      if (typeOptions.get(i).getKey().equals(reportType)) {
        selection = i;
      }
    }
    final OptionPopupWindow popup = new OptionPopupWindow(getContext(), values, selection, popupHeight);
    popup.setOnOptionSelectedListener(new OptionPopupWindow.OnOptionSelectedListener() {
      @Override
      public void onOptionSelected(int position, String option) {
        onTypeSelected(position);
        popup.dismiss();
      }
    });
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        updateFilterStyle(typeText, reportType == 0, true);
      }
    });

    popup.showAsDropDown(typeText, 0, 1, Gravity.BOTTOM);
    updateFilterStyle(typeText, reportType == 0, false);
  }

  private void showDateMenu() {
    List<String> values = new ArrayList<>();
    int selection = 0;
    // Labels come from the entry keys (period names) and the match is on the values (request
    // dates); before the first response this list is empty.
    for (int i = 0; i < dateOptions.size(); i++) {
      values.add(dateOptions.get(i).getKey());
      if (dateOptions.get(i).getValue().equals(date)) {
        selection = i;
      }
    }
    final OptionPopupWindow popup = new OptionPopupWindow(getContext(), values, selection, popupHeight);
    popup.setOnOptionSelectedListener(new OptionPopupWindow.OnOptionSelectedListener() {
      @Override
      public void onOptionSelected(int position, String option) {
        onDateSelected(position);
        popup.dismiss();
      }
    });
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        updateFilterStyle(dateText, TextUtils.isEmpty(date), true);
      }
    });
    popup.showAsDropDown(dateText, 0, 1, Gravity.BOTTOM);
    updateFilterStyle(dateText, TextUtils.isEmpty(date), false);
  }

  private void onExchangeSelected(int position) {
    exchange = exchangeOptions.get(position).getKey();
    // The first option resets the label to the "市场" placeholder instead of showing "全部".
    if (position == 0) {
      exchangeText.setText("市场");
    } else {
      exchangeText.setText(exchangeOptions.get(position).getValue());
    }
    reload();
  }

  private void onTypeSelected(int position) {
    this.reportType = typeOptions.get(position).getKey();
    if (position == 0) {
      typeText.setText("预告类型");
    } else {
      typeText.setText(typeOptions.get(position).getValue());
    }
    reload();
  }

  private void onDateSelected(int position) {
    this.date = dateOptions.get(position).getValue();
    // Unlike the other filters, the period label always shows the chosen option's name.
    dateText.setText(dateOptions.get(position).getKey());
    reload();
  }

  /**
   * While the menu is open the filter is bold with an up arrow; once dismissed, a default
   * selection returns to the lighter regular style with the plain down arrow, and any other
   * selection stays bold with a themed down arrow.
   */
  private void updateFilterStyle(TextView filterText, boolean atDefaultOption, boolean menuDismissed) {
    if (!menuDismissed) {
      filterText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
      filterText.setTypeface(Typeface.DEFAULT_BOLD);
      filterText.setCompoundDrawablesWithIntrinsicBounds(
          null,
          null,
          ResourceUtil.getThemeDrawable(R.attr.attr_narrow_up_normal, getContext().getTheme()),
          null);
    } else {
      if (atDefaultOption) {
        filterText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
        filterText.setTypeface(Typeface.DEFAULT);
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
      } else {
        filterText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        filterText.setTypeface(Typeface.DEFAULT_BOLD);
        filterText.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ResourceUtil.getThemeDrawable(R.attr.attr_narrow_down_normal, getContext().getTheme()),
            null);
      }
    }
  }

  private void reload() {
    // Scrolls to the top first so the replaced first page is shown from its start.
    scrollTable.scrollToPosition(0);
    page = 1;
    requestData();
  }

  private void requestData() {
    StockModuleManager.getInstance().getBasicApi().screenPerformance(
        "notice",
        exchange,
        date,
        reportType,
        sortField,
        order,
        page,
        60,
        new ResponseListener() {
          @Override
          public void onResponse(Object obj) {
            onReport((CompanyReportBean) obj);
          }

          private void onReport(CompanyReportBean result) {
            bindReport(result);
            // Empty state and the refresh indicator are updated after binding, so they reflect the
            // rows just added or cleared.
            updateEmptyState();
            finishRefresh();
          }

          @Override
          public void onErrorResponse(SNBFClientException e) {
            ErrorNotifier.showError(e);
            updateEmptyState();
            finishRefresh();
            // Rolls back the increment made by onLoadMore, so the next load-more asks for the same
            // page again; finishRefresh runs before this, so it still ends the load-more
            // indicator.
            if (page > 1) {
              page--;
            }
          }
        }
    );
  }

  private void bindReport(CompanyReportBean report) {
    if (report == null) {
      return;
    }
    bindStats(report.getReport());
    // Order matters only within one response: period options, then rows, then counts; each part is
    // skipped independently when null.
    bindList(report.getList());
    bindCount(report.getStats());
  }

  private void bindStats(List<Map<String, String>> stats) {
    if (stats == null || stats.isEmpty()) {
      return;
    }
    // Period options are replaced wholesale by each non-empty response.
    dateOptions.clear();
    for (Map<String, String> stat : stats) {
      dateOptions.add(new AbstractMap.SimpleEntry<>(stat.get("name"), stat.get("value")));
    }

    // When the period label reads "年报" and options exist, the first period is selected;
    // onDateSelected then calls reload, which sends a second request.
    if ("年报".equals(dateText.getText()) && !dateOptions.isEmpty()) {
      onDateSelected(0);
      updateFilterStyle(dateText, false, true);
    }
  }

  private void bindCount(CompanyReportBean.Count count) {
    if (count == null) {
      return;
    }
    this.count = count;
    // Maps the response counts into countTitles order: up to index 0, down to 1, downToUp to 2,
    // other to 3.
    countValues[columnIndex(1)] = this.count.up;
    countValues[columnIndex(2)] = this.count.down;
    countValues[columnIndex(3)] = this.count.downToUp;
    countValues[columnIndex(4)] = this.count.other;
    // Recomputed from scratch, so it drops to 0 when every count is 0, which keeps updateBar from
    // dividing.
    maxCount = 0;
    for (int value : countValues) {
      if (value > maxCount) {
        maxCount = value;
      }
    }
    countAdapter.notifyDataSetChanged();
  }

  private void bindList(List<CompanyReportDetailBean> list) {
    if (list == null) {
      return;
    }
    // The first page replaces the rows, finishes the refresh and enables load-more; later pages append.
    if (page == 1) {
      refreshLayout.finishRefresh(true);
      refreshLayout.setEnableLoadMore(true);
      reportList.clear();
    }
    // An empty page adds nothing and disables load-more.
    if (list.isEmpty()) {
      refreshLayout.finishRefresh(true);
      refreshLayout.setEnableLoadMore(false);
    } else {
      reportList.addAll(list);
    }

    // Redraws even when the page was empty, so a first page that cleared the rows is shown as
    // empty.
    scrollTable.notifyDataChanged();
  }

  private void updateEmptyState() {
    scrollTable.setEmptyViewVisible(reportList.isEmpty());
  }

  private void finishRefresh() {
    // Page 1 came from a refresh or a filter change and ends the pull-to-refresh indicator; later
    // pages end the load-more indicator.
    if (this.page == 1) {
      refreshLayout.finishRefresh();
    } else {
      refreshLayout.finishLoadMore();
    }
  }

  /**
   * Draws one row per forecast type with a colored bar whose length is proportional to that type's
   * count.
   */
  private class CountAdapter extends RecyclerView.Adapter<CountAdapter.CountViewHolder> {

    @NonNull
    @Override
    public CountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new CountViewHolder(LayoutInflater.from(parent.getContext()).inflate(
          R.layout.company_report_forecast_count_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountViewHolder viewHolder, int position) {
      viewHolder.bindRow(position);
    }

    @Override
    public int getItemCount() {
      // All four types are shown when the type filter is "全部" (0); otherwise only the selected
      // type's row.
      return reportType == 0 ? 4 : 1;
    }

    class CountViewHolder extends RecyclerView.ViewHolder {
      private TextView titleView;
      private TextView numView;
      private XmlCustomTextView progressBar;
      private int barMaxWidth;


      public CountViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.count_item_title);
        numView = (TextView) itemView.findViewById(R.id.count_item_num);
        progressBar = (XmlCustomTextView) itemView.findViewById(R.id.count_item_progress);
      }

      // compute the maximum width of the progress bar from the screen width and the texts beside it.
      private void computeBarWidth() {
        // Space left for the bar: screen width minus 52dp of fixed spacing, minus the measured
        // title and number text widths, minus 1dp; it must run after both texts are set, so it is
        // called at the end of bindRow.
        barMaxWidth = DisplayUtils.getScreenWidthCompat(getContext()) - (int) DisplayUtils.dipToPxFloat(52.0f)
            - (int) titleView.getPaint().measureText(titleView.getText().toString())
            - (int) numView.getPaint().measureText(numView.getText().toString())
            - (int) DisplayUtils.dipToPxFloat(1.0f);
      }

      public void bindRow(int position) {
        String titleStr = null;
        if (getItemCount() > 1) {
          titleStr = countTitles[position];
        } else {
          // With a single row, position is 0, so the row is taken from the selected type, e.g.
          // reportType 2 gives index 1, "业绩下降".
          titleStr = countTitles[columnIndex(reportType)];
        }
        // The color is chosen by matching the title text, giving each type its own bar color in
        // both the four-row and one-row layouts.
        if (titleStr.equals(countTitles[0])) {
          setBarColor(progressBar, R.color.red);
        } else if (titleStr.equals(countTitles[1])) {
          setBarColor(progressBar, R.color.grn);
        } else if (titleStr.equals(countTitles[2])) {
          setBarColor(progressBar, R.color.colorFFB834);
        } else if (titleStr.equals(countTitles[3])) {
          setBarColor(progressBar, R.color.blu_level3);
        }

        if (getItemCount() > 1) {
          titleView.setText(countTitles[position]);
          numView.setText(String.valueOf(countValues[position]));
        } else {
          titleView.setText(countTitles[columnIndex(reportType)]);
          numView.setText(String.valueOf(countValues[columnIndex(reportType)]));
        }
        computeBarWidth();
        updateBar(position);
      }

      private void updateBar(int position) {
        if (getItemCount() > 1) {
          if (countValues[position] == 0) {
            progressBar.setVisibility(View.GONE);
          } else if (maxCount != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Multiplying before dividing keeps integer precision, e.g. barMaxWidth 600, count 15,
            // maxCount 60 gives 600 * 15 / 60 = 150px.
            progressBar.getLayoutParams().width = barMaxWidth * countValues[position] / maxCount;
          }
        } else {
          if (countValues[columnIndex(reportType)] == 0) {
            progressBar.setVisibility(View.GONE);
          } else if (maxCount != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The single row is still scaled against the largest of all four counts, so its bar
            // can be shorter than the full width.
            progressBar.getLayoutParams().width = barMaxWidth * countValues[columnIndex(reportType)] / maxCount;
          }
        }
      }

      private void setBarColor(XmlCustomTextView textView, int colorResId) {
        textView.setDefaultBackgroundColor(getContext().getResources().getColor(colorResId));
      }
    }
  }

  ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
    @Override
    public void onClick(int column, View view) {
      // the non-sortable column ignores clicks.
      if (column != tableAdapter.getFirstColumn()) {
        // toggleSort must run before updateSortField: it compares the clicked column with the
        // current sort field, and updating the field first would make a new column look current
        // and flip it to "asc".
        toggleSort(column);
        updateSortField(column);
        reload();
        // The adapter and header are told about the new sort after the request starts, so the
        // arrows match the order just requested.
        tableAdapter.updateSort(currentSortColumn(), order);
        scrollTable.refreshHeader();
      }
    }
  };

  ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
    @Override
    public void onClick(int position) {
      ArrayList<Stock> stockList = new ArrayList<>();
      // Every loaded row is passed along, so the detail screen can page through the list starting
      // from the tapped position.
      for (CompanyReportDetailBean dto : reportList) {
        stockList.add(new Stock(dto.getSymbol()));
      }
      StockDetailNavigator.openStockDetailList(getContext(), stockList, position,
          "extra_come_from_type", "03010205", null);

      TrackEvent e = new TrackEvent(2800, 103);
      e.addProperty("tab", "业绩预告");
      // The symbol is attached to the tracking event only when the position falls within the
      // loaded rows.
      if (reportList != null && reportList.size() > position) {
        e.addProperty("symbol", reportList.get(position).getSymbol());
      }
      EventFacade.report(e);
    }
  };

  public String toggleSort(int column) {
    // Clicking the current sort column flips desc to asc and asc back to desc; a different column
    // always starts at "desc".
    if (currentSortColumn() == column) {
      if (defaultOrder.equals(order)) {
        order = "asc";
      } else if ("asc".equals(order)) {
        order = defaultOrder;
      } else {
        order = defaultOrder;
      }
    } else {
      order = defaultOrder;
    }
    return order;
  }

  private int currentSortColumn() {
    for (Map.Entry<Integer, String> sort : sortOptions) {
      if (sort.getValue().equals(sortField)) {
        return sort.getKey();
      }
    }
    // Falls back to column 1 (the report date sort) when sortField matches no option.
    return 1;
  }

  private void updateSortField(int column) {
    for (Map.Entry<Integer, String> sort : sortOptions) {
      // A column with no entry in sortOptions leaves sortField unchanged.
      if (sort.getKey() == column) {
        sortField = sort.getValue();
        break;
      }
    }
  }

  private int columnIndex(int column) {
    // Converts 1-based type or column keys to 0-based array indices, e.g. type 4 gives index 3.
    return column - 1;
  }

  /**
   * 加载更多的监听类
   */
  private OnRefreshLoadMoreListener loadListener = new OnRefreshLoadMoreListener() {
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
      // The page is advanced before requesting; a failed request steps it back in onErrorResponse.
      page++;
      requestData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
      // Pull-to-refresh reloads page 1 with the current filters and sort.
      reload();
    }
  };

}
