/*
 * Shows a full-screen landscape chart of one index's valuation history for a single metric (pe, pb
 * or roe) over a chosen range (3y, 5y or all). onCreate reads the index item, range, metric and
 * optional adapter class from the Intent extras that Builder.start writes, fills the header,
 * builds the chart view and selects the starting tab. Each tab selection goes through a per-range
 * cache: a cached EvaGrowth is drawn by renderGrowth at once, otherwise it is requested over HTTP,
 * stored under its range and drawn only if that range is still selected. selectedYear and the
 * three cache fields are the state shared by the tab listeners, the loaders and their callbacks.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.IndexEvaRankRsp;
import com.sollenex.fund.commonlib.model.growth.EvaGrowth;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaChartAdapter;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaChartView;
import com.sollenex.util.PrivilegeConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 横屏的指数估值大图，支持 pe、pb、roe 三种数据
 * 默认是pe，有 3y 5y all 3个 tab
 */
public class EvaBigChartActivity extends BaseActivity {

  AutoResizeTextView fundNameView;
  DINTextView peView;
  DINTextView typeView;


  DINTextView fundCodeView;
  DINTextView fundTimeView;

  ImageView closeButton;

  DINTextView dangerView;
  DINTextView midView;
  DINTextView changeView;

  /**
   * Index row from the launching Intent. onCreate requires it, because its index_code is read at
   * once and bindHeader reads its name, values and timestamp.
   */
  IndexEvaRankRsp.ItemsBean rankItem;
  /**
   * Code sent with every growth request, copied from rankItem in onCreate.
   */
  String indexCode;

  private EvaChartView chartView;
  FrameLayout chartContainer;
  LinearLayout labelContainer;


  TextView threeYearTab;
  TextView fiveYearTab;
  TextView tenYearTab;


  ProgressBar loadMoreProgress;

  LinearLayout touchContainer;
  TextView touchValueNameView;
  DINTextView touchYView;
  DINTextView touchXView;


  /**
   * One cached response per range, filled only by the loader callbacks and never cleared. The
   * cache is keyed by range alone, which works because chartType is set only in onCreate, so one
   * activity instance only ever holds data for one metric.
   */
  private EvaGrowth threeYearGrowth;
  private EvaGrowth fiveYearGrowth;
  private EvaGrowth allGrowth;


  final String detailTag = "eva_detail";

  PrivilegeConfig dataManager = PrivilegeConfig.getInstance();

  /**
   * Currently selected range, "3y", "5y" or "all". An Intent value can override it, selectRange
   * rewrites it, and the loader callbacks compare against it before drawing.
   */
  private String selectedYear = "3y";

  /**
   * Set only in onCreate; every switch in this class recognizes only "pe", "pb" and "roe".
   */
  private String chartType = "pe";//数据界面 pe pb roe 等


  EvaChartAdapter chartAdapter;
  /**
   * Adapter class from the Intent, or null when none was passed; initChart builds the chart's
   * adapter from it.
   */
  private Class<?> adapterClass = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window feature and fullscreen flag are requested before super.onCreate and
    // setContentView, since a window feature cannot be requested once content has been set.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    super.onCreate(savedInstanceState);

    // If this extra is absent, rankItem is null and reading index_code below throws
    // NullPointerException, so callers must pass the item.
    rankItem = getIntent().getParcelableExtra("eva_detail_data_key");
    // 没有传入时保留默认值
    String year = getIntent().getStringExtra("select_year");
    if (year != null) {
      selectedYear = year;
    }
    String type = getIntent().getStringExtra("eva_detail_chart_type");
    if (type != null) {
      chartType = type;
    }
    // Builder stores only EvaChartAdapter subclasses, but this read accepts any class in the
    // extra; initChart checks assignability again before using it.
    adapterClass = (Class<?>) getIntent().getSerializableExtra("eva_detail_chart_adapter");
    indexCode = rankItem.index_code;

    // bindViews must run before bindHeader and initChart, which write to the views it finds;
    // initChart also creates chartView before initListeners attaches its listener.
    setContentView(R.layout.dj_eva_big_chart);

    bindViews();

    bindHeader();

    initChart();

    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The cache fields are still null at this point, so each recognized range starts a request. A
    // range value not listed here selects no tab and loads nothing.
    switch (selectedYear) {//第一次的按钮选中
      case "3y":
        selectRange(1);//这个值要与底下的 swich 对应
        if (threeYearGrowth != null) {
          renderGrowth(threeYearGrowth);
        } else {
          loadGrowth(chartType, selectedYear);
        }
        break;
      case "5y":
        selectRange(2);
        if (fiveYearGrowth != null) {
          renderGrowth(fiveYearGrowth);
        } else {
          loadGrowth(chartType, selectedYear);
        }
        break;
      case "all":
        selectRange(3);
        if (allGrowth != null) {
          renderGrowth(allGrowth);
        } else {
          loadGrowth(chartType, selectedYear);
        }
        break;
    }
  }

  /**
   * Each cast assumes the layout holds that view type at that id; a mismatch throws
   * ClassCastException here.
   */
  private void bindViews() {
    fundNameView = (AutoResizeTextView) this.findViewById(R.id.fd_name);
    peView = (DINTextView) this.findViewById(R.id.tv_pe);
    typeView = (DINTextView) this.findViewById(R.id.tv_type);
    fundCodeView = (DINTextView) this.findViewById(R.id.fd_code);
    fundTimeView = (DINTextView) this.findViewById(R.id.fd_time);
    closeButton = (ImageView) this.findViewById(R.id.close);
    dangerView = (DINTextView) this.findViewById(R.id.tv_danger);
    midView = (DINTextView) this.findViewById(R.id.tv_mid);
    changeView = (DINTextView) this.findViewById(R.id.tv_changce);
    labelContainer = (LinearLayout) this.findViewById(R.id.label_container);
    chartContainer = (FrameLayout) this.findViewById(R.id.fd_chart);
    threeYearTab = (TextView) this.findViewById(R.id.tv_three_year);
    fiveYearTab = (TextView) this.findViewById(R.id.tv_five_year);
    tenYearTab = (TextView) this.findViewById(R.id.tv_ten_year);
    touchValueNameView = (TextView) this.findViewById(R.id.tv_touch_value_name);
    touchYView = (DINTextView) this.findViewById(R.id.tv_y);
    touchXView = (DINTextView) this.findViewById(R.id.tv_x);
    touchContainer = (LinearLayout) this.findViewById(R.id.touch_container);
    loadMoreProgress = (ProgressBar) this.findViewById(R.id.load_more_progress);
  }

  private void bindHeader() {
    fundNameView.setText(rankItem.name);
    fundCodeView.setText(rankItem.index_code);

    // For roe the stored value is scaled by 100 and given a percent sign, so roe 0.1234 is passed
    // as 12.34 and shown with "%". An unknown chartType leaves typeView untouched and peView
    // empty.
    String peValue = "";
    switch (chartType) {
      case "pe":
        typeView.setText("PE ");
        peValue = StringFormatter.formatFixed(rankItem.pe, 2);
        break;
      case "pb":
        typeView.setText("PB ");
        peValue = StringFormatter.formatFixed(rankItem.pb, 2);
        break;
      case "roe":
        typeView.setText("ROE ");
        peValue = StringFormatter.formatFixed(rankItem.roe * 100, 2) + "%";
        break;
    }

    peView.setText(peValue);
    // ts is read as milliseconds since the epoch and formatted in the device's default time zone.
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    fundTimeView.setText(sf.format(new Date(rankItem.ts)));

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EvaBigChartActivity.this.finish();
      }
    });
  }

  /**
   * Creates the chart view and configures it per metric. pe and pb get ratio 1.0, factor 1 and no
   * percent display; roe gets ratio 13.5, factor 100 and percent display. An unknown type leaves
   * the view's own defaults.
   */
  private void initChart() {
    chartView = new EvaChartView(this);
    double ratio = 0.0;
    int xDivide = 1;

    switch (chartType) {
      case "pe":
        ratio = 1.0;
        xDivide = 1;
        chartView.setShowPercent(false);
        chartView.setRatio(ratio);
        chartView.setFactor(xDivide);
        break;
      case "pb":
        chartView.setShowPercent(false);
        ratio = 1.0;
        xDivide = 1;
        chartView.setRatio(ratio);
        chartView.setFactor(xDivide);
        break;
      case "roe":
        chartView.setShowPercent(true);
        ratio = 13.5;
        xDivide = 100;
        chartView.setRatio(ratio);
        chartView.setFactor(xDivide);
        break;
    }
    // Must come after chartView is created, because initListeners assigns chartView.infoListener.
    initListeners();

    FrameLayout.LayoutParams lpRight = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    lpRight.topMargin = ResourceUtil.dpToPx(0);
    lpRight.leftMargin = ResourceUtil.dpToPx(5);
    lpRight.rightMargin = ResourceUtil.dpToPx(5);
    chartContainer.addView(chartView, lpRight);
    // With no adapter class, or when the reflective construction throws, a plain EvaChartAdapter
    // is used; a class that passes the check gets its own instance.
    if (adapterClass != null) {
      try {
        if (EvaChartAdapter.class.isAssignableFrom(adapterClass)) {
          // A custom adapter needs a public constructor taking a Context, because getConstructor
          // only finds public ones. Any failure is logged and the default adapter is used.
          chartAdapter = (EvaChartAdapter) adapterClass.getConstructor(new Class[]{Context.class}).newInstance(this);
          chartView.setAdapter(chartAdapter);
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogManager.instance.error(e, true);
        chartAdapter = new EvaChartAdapter(this);
        chartView.setAdapter(chartAdapter);
      }
    } else {
      chartAdapter = new EvaChartAdapter(this);
      chartView.setAdapter(chartAdapter);
    }//需要默认适配器 否则会有空指针
  }


  final int allIndex = 0;
  final int fiveYearIndex = 1;
  final int threeYearIndex = 2;

  /**
   * Wires the three range tabs and the chart's touch callbacks. Each tab follows the same steps as
   * onCreate's first selection: restyle the tabs, record the range, then draw the cached data or
   * fetch it.
   */
  void initListeners() {

    threeYearTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // selectRange already writes selectedYear, so the assignment below only repeats it; the
        // other tabs set it first, with the same result.
        selectRange(1);
        selectedYear = "3y";
        if (threeYearGrowth != null) {
          renderGrowth(threeYearGrowth);
        } else {
          loadGrowth(chartType, selectedYear);
        }
      }
    });


    fiveYearTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectedYear = "5y";
        selectRange(2);
        if (fiveYearGrowth != null) {
          renderGrowth(fiveYearGrowth);
        } else {
          loadGrowth(chartType, selectedYear);
        }
      }
    });

    tenYearTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectedYear = "all";
        selectRange(3);
        if (allGrowth != null) {
          renderGrowth(allGrowth);
        } else {
          loadGrowth(chartType, selectedYear);
        }
      }
    });

    // Toggles between the touch readout and the horizontal-line labels while the user drags on the
    // chart.
    chartView.infoListener = new EvaChartView.InfoListener() {
      @Override
      public void onDetailChanged(String date, String yString, double yValue, String xString, double xValue, boolean show) {
        if (show) {
          touchContainer.setVisibility(View.VISIBLE);
          labelContainer.setVisibility(View.INVISIBLE);
        } else {
          touchContainer.setVisibility(View.GONE);
          // For roe the label row is not restored when a touch ends, even if renderGrowth had
          // shown it.
          if (!chartType.equals("roe")) {
            labelContainer.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onValueChanged(String yValue, String xValue) {
        // The first argument, named yValue, goes into touchXView, and the second, named xValue,
        // goes into touchYView below.
        touchXView.setText(yValue);

        String name = "";
        switch (chartType) {
          case "pe":
            name = "PE ";
            break;
          case "pb":
            name = "PB ";
            break;
          case "roe":
            name = "ROE ";
            break;
        }
        touchYView.setText(xValue);
        touchValueNameView.setText(name);

      }
    };
  }

  /**
   * Maps 1, 2 and 3 to "3y", "5y" and "all", sets selectedYear and highlights exactly one tab. Any
   * other number changes nothing.
   */
  private void selectRange(int range/*1,2,3:3y,5y,all*/) {
    switch (range) {
      case 1:
        selectedYear = "3y";
        styleTab(threeYearTab, true, 0);
        styleTab(fiveYearTab, false, 1);
        styleTab(tenYearTab, false, 2);
        break;
      case 2:
        selectedYear = "5y";
        styleTab(threeYearTab, false, 0);
        styleTab(fiveYearTab, true, 1);
        styleTab(tenYearTab, false, 2);
        break;
      case 3:
        selectedYear = "all";
        styleTab(threeYearTab, false, 0);
        styleTab(fiveYearTab, false, 1);
        styleTab(tenYearTab, true, 2);
        break;
    }
  }

  // index: 0 左侧 tab，1 中间 tab，2 右侧 tab
  private void styleTab(TextView sender, boolean selected, int index) {
    // Selected tabs get the gray background and the level2 text color, others the normal
    // background and the level3 color. An index outside 0..2 changes only the text color.
    if (selected) {
      if (index == 0) {
        sender.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
      } else if (index == 1) {
        sender.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
      } else if (index == 2) {
        sender.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
      }
      sender.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
    } else {
      if (index == 0) {
        sender.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
      } else if (index == 1) {
        sender.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
      } else if (index == 2) {
        sender.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
      }
      sender.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
    }
  }

  /**
   * Picks the endpoint by metric; an unrecognized type starts no request and leaves the spinner as
   * it was.
   */
  private void loadGrowth(String type, String selectedYear) {
    if (type.equals("pe")) {
      loadPeGrowth(selectedYear);
    } else if (type.equals("pb")) {
      loadPbGrowth(selectedYear);
    } else if (type.equals("roe")) {
      loadRoeGrowth(selectedYear);
    }
  }

  /**
   * The spinner is shown first. On a cache hit renderGrowth draws the data and hides it again, so
   * no request is made for that range.
   */
  private void loadPeGrowth(final String year) {
    showLoading();
    if (year.equals("3y")) {
      if (threeYearGrowth != null) {
        renderGrowth(threeYearGrowth);
        return;
      }
    } else if (year.equals("5y")) {
      if (fiveYearGrowth != null) {
        renderGrowth(fiveYearGrowth);
        return;
      }
    } else if (year.equals("all")) {
      if (allGrowth != null) {
        renderGrowth(allGrowth);
        return;
      }
    }

    // The year parameter is final so the callbacks below can capture it and use it even if the
    // user has since switched tabs.
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object growth) {
        onLoaded((EvaGrowth) growth);
      }

      // On either error only the spinner is hidden. The cache and the chart stay as they were, so
      // tapping the tab again retries the request.
      @Override
      public void onHttpError(VolleyError e) {
        hideLoading();
      }

      @Override
      public void onRspError(int code, String msg) {
        super.onRspError(code, msg);

        hideLoading();
      }

      // The result is cached under the range captured when the request was made, and drawn only
      // if that range is still the selected one.
      public void onLoaded(EvaGrowth growth) {
        hideLoading();
        if (year.equals("3y")) {
          threeYearGrowth = growth;
        } else if (year.equals("5y")) {
          fiveYearGrowth = growth;
        } else if (year.equals("all")) {
          allGrowth = growth;
        }
        if (year.equals(selectedYear)) {
          renderGrowth(growth);
        }
      }
    };
    // Registered with the activity before the request is issued, so the subscription exists by the
    // time any callback arrives.
    addSubscription(subscriber);
    FundHttpManager.getInstance().getTradeApi2().getIndexEvaPeGrowth(indexCode, year, subscriber);

  }

  /**
   * Same cache check and callback handling as loadPeGrowth; only the ROE endpoint differs.
   */
  private void loadRoeGrowth(final String year) {
    showLoading();
    if (year.equals("3y")) {
      if (threeYearGrowth != null) {
        renderGrowth(threeYearGrowth);
        return;
      }
    } else if (year.equals("5y")) {
      if (fiveYearGrowth != null) {
        renderGrowth(fiveYearGrowth);
        return;
      }
    } else if (year.equals("all")) {
      if (allGrowth != null) {
        renderGrowth(allGrowth);
        return;
      }
    }

    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object growth) {
        onLoaded((EvaGrowth) growth);
      }

      @Override
      public void onHttpError(VolleyError e) {
        hideLoading();
      }

      @Override
      public void onRspError(int code, String msg) {
        super.onRspError(code, msg);
        hideLoading();
      }

      public void onLoaded(EvaGrowth growth) {
        hideLoading();
        if (year.equals("3y")) {
          threeYearGrowth = growth;
        } else if (year.equals("5y")) {
          fiveYearGrowth = growth;
        } else if (year.equals("all")) {
          allGrowth = growth;
        }
        if (year.equals(selectedYear)) {
          renderGrowth(growth);
        }
      }
    };
    addSubscription(subscriber);
    FundHttpManager.getInstance().getTradeApi2().getIndexEvaRoeGrowth(indexCode, year, subscriber);

  }

  /**
   * Same cache check and callback handling as loadPeGrowth; only the PB endpoint differs.
   */
  private void loadPbGrowth(final String year) {
    showLoading();
    if (year.equals("3y")) {
      if (threeYearGrowth != null) {
        renderGrowth(threeYearGrowth);
        return;
      }
    } else if (year.equals("5y")) {
      if (fiveYearGrowth != null) {
        renderGrowth(fiveYearGrowth);
        return;
      }
    } else if (year.equals("all")) {
      if (allGrowth != null) {
        renderGrowth(allGrowth);
        return;
      }
    }

    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override
      public void onNext(Object growth) {
        onLoaded((EvaGrowth) growth);
      }

      @Override
      public void onHttpError(VolleyError e) {
        hideLoading();
      }

      @Override
      public void onRspError(int code, String msg) {
        super.onRspError(code, msg);
        hideLoading();
      }

      public void onLoaded(EvaGrowth growth) {
        hideLoading();
        if (year.equals("3y")) {
          threeYearGrowth = growth;
        } else if (year.equals("5y")) {
          fiveYearGrowth = growth;
        } else if (year.equals("all")) {
          allGrowth = growth;
        }
        if (year.equals(selectedYear)) {
          renderGrowth(growth);
        }
      }
    };
    addSubscription(subscriber);

    FundHttpManager.getInstance().getTradeApi2().getIndexEvaPbGrowth(indexCode, year, subscriber);
  }

  /**
   * Turns one EvaGrowth into the label row and a single chart series, then redraws. A null item
   * clears the series and returns early, still hiding the spinner.
   */
  private void renderGrowth(EvaGrowth item) {
    if (item == null) {
      chartAdapter.setSeries(null);
      chartView.refreshChart();
      hideLoading();
      return;
    }
    List<EvaGrowth.HorizontalLinesBean> yearlyLines = item.horizontalLinesBeans;
    // The first three horizontal lines fill the change, mid and danger labels in that order; extra
    // lines get no label, and with fewer lines the remaining labels stay blank.
    if (yearlyLines != null && yearlyLines.size() != 0) {
      labelContainer.setVisibility(View.VISIBLE);
      changeView.setText("");
      midView.setText("");
      dangerView.setText("");
      //前面边上的值
      for (int i = 0; i < yearlyLines.size(); i++) {
        EvaGrowth.HorizontalLinesBean yearlyLine = yearlyLines.get(i);
        switch (i) {
          case 0:
            changeView.setText(yearlyLine.lineName + "：" + StringFormatter.formatFixed(yearlyLine.lineValue, 2));
            // Color.parseColor throws IllegalArgumentException if lineColor is not a parseable
            // color string.
            changeView.setTextColor(Color.parseColor(yearlyLine.lineColor));
            break;
          case 1:
            midView.setText(yearlyLine.lineName + "：" + StringFormatter.formatFixed(yearlyLine.lineValue, 2));
            midView.setTextColor(Color.parseColor(yearlyLine.lineColor));
            break;
          case 2:
            dangerView.setText(yearlyLine.lineName + "：" + StringFormatter.formatFixed(yearlyLine.lineValue, 2));
            dangerView.setTextColor(Color.parseColor(yearlyLine.lineColor));
            break;
        }
      }
    } else {
      // The series is cleared here, but it is set again further down, so only the hidden label row
      // lasts from this branch.
      chartAdapter.setSeries(null);
      labelContainer.setVisibility(View.INVISIBLE);
    }

    List<EvaGrowth.IndexEvaRoeGrowthsBean> indexEvaRoeGrowthsBeans;
    List<EvaGrowth.IndexEvaPeGrowthsBean> indexEvaPeGrowthsBeans;
    List<EvaGrowth.IndexEvaPbGrowthsBean> indexEvaPbGrowthsBeans;
    int count = 0;
    // The list for the current metric must be non-null, or size() throws. An unknown chartType
    // leaves count at 0 and draws an empty series.
    switch (chartType) {
      case "pe":
        indexEvaPeGrowthsBeans = item.indexEvaPeGrowthsBeans;
        count = indexEvaPeGrowthsBeans.size();
        break;
      case "pb":
        indexEvaPbGrowthsBeans = item.indexEvaPbGrowthsBeans;
        count = indexEvaPbGrowthsBeans.size();
        break;
      case "roe":
        indexEvaRoeGrowthsBeans = item.indexEvaRoeGrowthsBeans;
        count = indexEvaRoeGrowthsBeans.size();
        break;
    }

    // Only one series is built, so the j != 0 branches below never run.
    ChartSeries[] ss = new ChartSeries[1];//1条曲线
    final int chartDivide = 1;
    for (int j = 0; j < ss.length; j++) {
      ss[j] = new ChartSeries();
      if (j == 0) {
        ss[j].order = getResources().getColor(R.color.chart_line);
      } else {
        ss[j].order = getResources().getColor(R.color.chart_average);
      }
      if (j == 0) {
        ss[j].type = 2;
      } else {
        ss[j].type = 2;
      }
      // chartDivide is 1, so the capacity is just count; for 250 points the list starts with room
      // for 250.
      ss[j].values = new ArrayList<>(count / chartDivide);
      ss[j].name = "";
    }

    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    double percent = 0;

    // Each point adds the same metric value to both percents and values, and its formatted date to
    // labels, so the three lists stay the same length and in the same order.
    for (int m = 0; m < count; m += 1) {
      EvaGrowth.IndexEvaPbGrowthsBean closePbValue;
      EvaGrowth.IndexEvaPeGrowthsBean closePeValue;
      EvaGrowth.IndexEvaRoeGrowthsBean closeRoeValue;

      String date = "";
      switch (chartType) {
        case "pe":
          closePeValue = item.indexEvaPeGrowthsBeans.get(m);
          percent = closePeValue.pe;
          date = sf.format(new Date(closePeValue.ts));
          break;
        case "pb":
          closePbValue = item.indexEvaPbGrowthsBeans.get(m);
          percent = closePbValue.pb;
          date = sf.format(new Date(closePbValue.ts));
          break;
        case "roe":
          closeRoeValue = item.indexEvaRoeGrowthsBeans.get(m);
          percent = closeRoeValue.roe;
          date = sf.format(new Date(closeRoeValue.ts));
          break;
      }
      // percents and labels are used without being created here, so ChartSeries must create them
      // itself.
      ss[0].percents.add(percent);
      ss[0].labels.add(date);
      ss[0].values.add(percent);
    }


    List<ChartSeries> sqList = new ArrayList<>();
    for (int j = 0; j < ss.length; j++) {
      sqList.add(ss[j]);
    }
    // Lines and series are handed to the adapter before the end labels are set and the view is
    // refreshed.
    chartAdapter.setHorizontalLines(item.horizontalLinesBeans);
    chartAdapter.setSeries(sqList);

    try {
      // The first and last dates become the axis end labels; for points dated 2019-01-02 to
      // 2021-12-31 those two strings are passed. An empty series throws IndexOutOfBoundsException,
      // which is caught and replaced by two blank labels.
      chartAdapter.setEndLabels(ss[0].labels.get(0), ss[0].labels.get(ss[0].labels.size() - 1));
    } catch (Exception e) {
      LogManager.instance.error(e);
      chartAdapter.setEndLabels("", "");
    }
    chartView.refreshChart();
    hideLoading();
  }

  private void showLoading() {
    loadMoreProgress.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    loadMoreProgress.setVisibility(View.GONE);
  }

  /**
   * Collects the launch arguments and writes them as the Intent extras that onCreate reads, using
   * the same keys.
   */
  public static class Builder {

    /**
     * Empty strings and nulls mean "not set"; start then omits the extra, so the activity keeps
     * its defaults of "3y" and "pe".
     */
    private IndexEvaRankRsp.ItemsBean item = null;
    private Class<?> adapterClass = null;
    private String selectYear = "";
    private String chartType = "";

    public Builder setItem(IndexEvaRankRsp.ItemsBean item) {
      this.item = item;
      return this;
    }

    public Builder setSelectYear(String year) {
      this.selectYear = year;
      return this;
    }

    public Builder setChartType(String type) {
      this.chartType = type;
      return this;
    }

    public Builder setAdapterClass(Class<?> adapterClass) {
      // A class that does not extend EvaChartAdapter is logged and ignored, keeping any earlier
      // value; a null argument makes isAssignableFrom throw NullPointerException.
      if (EvaChartAdapter.class.isAssignableFrom(adapterClass)) {
        this.adapterClass = adapterClass;
      } else {
        LogManager.instance.error("setEvaChartAdapter must isAssignableFrom EvaChartAdapter.class", false);
      }
      return this;
    }

    public Builder start(Context context) {
      Intent intent = new Intent();
      intent.setClass(context, EvaBigChartActivity.class);
      // If no item was set, the extra is omitted and onCreate fails when it reads index_code.
      if (item != null) {
        intent.putExtra("eva_detail_data_key", item);
      }
      if (!TextUtils.isEmpty(selectYear)) {
        intent.putExtra("select_year", selectYear);
      }
      if (!TextUtils.isEmpty(chartType)) {
        intent.putExtra("eva_detail_chart_type", chartType);
      }
      if (adapterClass != null) {
        intent.putExtra("eva_detail_chart_adapter", adapterClass);
      }
      // Returns the builder itself, so the same settings can start the activity again.
      context.startActivity(intent);
      return this;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // O_MR1 is API level 27. On those versions sensor landscape is requested again on every
    // resume, matching onCreate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // On API 27 and above, pausing switches the request to sensor portrait; onResume sets
    // landscape again when the activity returns.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
  }

}
