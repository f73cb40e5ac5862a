/*
 * Shows a stock's main-business breakdown as a pie chart and three detail views. setStock finds
 * the child views and starts loadData. The response is parsed into a FinanceBean, and
 * bindFinanceData regroups it into three UI beans, one per class standard (1, 2, 3). The tab group
 * calls selectTab, which picks the visible detail view and passes the matching bean to setPieData,
 * which draws up to four slices for the latest report. The beans, reportName and the view fields
 * are shared state written by setStock and the response callback; loadData does nothing until
 * setStock has supplied a quote.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.android.stockmodule.model.finance.FinanceMainBusinessUIBean;
import com.sollenex.android.stockmodule.stockdetail.finance.activity.FinanceMainBusinessActivity;
import com.sollenex.android.stockmodule.stockdetail.view.FinanceBusinessView;
import com.sollenex.android.stockmodule.stockdetail.view.PieChartForFinance;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主营业务构成
 */
public class FinanceMainBusinessView extends FrameLayout {

    private TabTitleView titleView;
    private PieChartForFinance pieChart;
    private SNBTabSwitchButtonGroup switchButtonGroup;
    protected StockQuote stockQuote;
    /**
     * Tab labels: three for product-category stocks and two for business-category ones; initTitles
     * does not assign them for any other type.
     */
    private String[] titles;
    private FinanceBusinessView productView;
    private FinanceBusinessView industryView;
    private FinanceBusinessView areaView;
    private TabTitleView.ClickListener titleClickListener;
    private JsonObject dataJson;
    /**
     * Report name of the first item in the latest response, used as the key into every UI bean's
     * business map, so only that report's entries are charted.
     */
    private String reportName;
    private String reportType;
    /**
     * Rebuilt on each bindFinanceData; null before the first response, in which case selectTab
     * reaches clearData through setPieData.
     */
    private FinanceMainBusinessUIBean productUIBean;
    private FinanceMainBusinessUIBean industryUIBean;
    private FinanceMainBusinessUIBean areaUIBean;


    public FinanceMainBusinessView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceMainBusinessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinanceMainBusinessView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Child views exist only after this inflate; setStock looks them up, so no other method may
     * run before setStock.
     */
    private void initView() {
        inflate(getContext(), R.layout.fragment_finance_main_business, this);
    }

    /**
     * Resolves the child views every later method uses, sets reportType from the stock type, and
     * only then calls loadData. Calling it again looks up the views again, resets the tab titles
     * and listener, and sends a new request.
     */
    public void setStock(StockQuote stock) {
        this.stockQuote = stock;
        reportType = StockUtils.getFinanceMarket(stock.type);
        initTitles();
        pieChart = findViewById(R.id.finance_pie_chart);
        switchButtonGroup = findViewById(R.id.switch_button);
        titleView = findViewById(R.id.tab_title);
        productView = findViewById(R.id.finance_product_type);
        industryView = findViewById(R.id.finance_industry_type);
        areaView = findViewById(R.id.finance_area_type);
        updateVisibility();
        switchButtonGroup.setTitles(titles);
        // Tab clicks pass their position straight to selectTab, so position 0, 1 or 2 chooses the
        // product, industry or area view.
        switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String title, int position) {
                selectTab(position);

            }
        });
        // Initial title binding; parseResponse binds it again with currency, report name and tip
        // once data arrives.
        titleView.bind(getTitle(), "", true, getTitleClickListener());
        loadData();

    }

    /**
     * Product-category stocks show all three detail views and business-category stocks hide the
     * area view; for other types visibility stays as inflated, and selectTab later narrows it to
     * one view.
     */
    private void updateVisibility() {
        if (StockUtils.isProductCategoryType(stockQuote.type)) {
            productView.setVisibility(VISIBLE);
            industryView.setVisibility(VISIBLE);
            areaView.setVisibility(VISIBLE);
        } else if (StockUtils.isBusinessCategoryType(stockQuote.type)) {
            productView.setVisibility(VISIBLE);
            industryView.setVisibility(VISIBLE);
            areaView.setVisibility(GONE);
        }
    }

    private void initTitles() {
        if (StockUtils.isProductCategoryType(stockQuote.type)) {
            titles = new String[]{"按产品", "按行业", "按地区"};
        } else if (StockUtils.isBusinessCategoryType(stockQuote.type)) {
            titles = new String[]{"按业务","按地区"};
        }
    }


    public String getTitle() {
        return "主营业务构成";
    }


    /**
     * Created once and cached, so both title bindings get the same instance. A tip-icon click
     * shows the view's String tag in a dialog, and a null or non-String tag is ignored; any other
     * click opens FinanceMainBusinessActivity for this stock and reports a tracking event with the
     * bar name and stock type.
     */
    public TabTitleView.ClickListener getTitleClickListener() {
        if (titleClickListener == null) {
            titleClickListener = new TabTitleView.ClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.iv_tip) {
                        if (view.getTag() != null && view.getTag() instanceof String) {
                            String msg = (String) view.getTag();
                            AlertDialogBuilder.DialogBuilder.from(getContext())
                                    .setMessage((CharSequence) msg)
                                    .showWithButton("我知道了");

                        }
                    } else {
                        FinanceMainBusinessActivity.start(getContext(), stockQuote);
                        TrackEvent trackEvent = new TrackEvent(1600, 94);
                        trackEvent.addProperty("bar_name", "主营业务构成");
                        trackEvent.addProperty("type", String.valueOf(stockQuote.type));
                        EventFacade.report(trackEvent);
                    }
                }
            };
        }
        return titleClickListener;
    }


    /**
     * Success goes through parseResponse; a failed request hides the pie and clears all three
     * detail views.
     */
    public void loadData() {
        if (stockQuote == null) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getBusinessF10(stockQuote.symbol,false, 4, reportType, new ResponseListener() {


            @Override
            public void onResponse(Object response) {
                parseResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                clearData();

            }

            // A null response or a missing data object leaves the views untouched. Otherwise the
            // data object is kept in dataJson and parsed into a FinanceBean, and reportName comes
            // from the first list item; if there are no items, reportName is null and clearData
            // runs.
            public void parseResponse(JsonObject jsonResult) {
                if (jsonResult != null) {
                    dataJson = jsonResult.getAsJsonObject("data");
                    if (dataJson != null) {
                        Type parameterizedTypeFinanceBean = new TypeToken<FinanceBean>() {
                        }.getType();
                        FinanceBean financeBean = GsonHolder.INSTANCE.getGson().fromJson(dataJson.toString(), parameterizedTypeFinanceBean);
                        List<FinanceBean.Item> items = financeBean.getList();
                        reportName = items != null && !items.isEmpty() ? items.get(0).getReportName() : null;
                        if (reportName != null) {
                            String tip = "";
                            // Tip falls back to an empty string when the key is absent or JSON
                            // null.
                            if (dataJson.get("tip") != null && !dataJson.get("tip").isJsonNull()) {
                                tip = dataJson.get("tip").getAsString();
                            }
                            // The heading carries the currency in parentheses, for example
                            // currency CNY gives 主营业务构成(CNY).
                            titleView.bindWithTip(getTitle() + "(" + dataJson.get("currency").getAsString() + ")", reportName, tip, true, getTitleClickListener());
                            bindFinanceData(financeBean);
                        } else {
                            clearData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Groups every report's class lists by class standard. Standards 1, 2 and 3 each get a list of
     * report names and a map from report name to that standard's business list. Only the first
     * class list per report name and standard is kept: two standard-1 entries for report A leave
     * only the first in productOfTabMaps. Other standard codes are skipped.
     */
    private void bindFinanceData(FinanceBean financeBean) {
        if (financeBean == null || financeBean.getList() == null || financeBean.getList().size() <= 0) {
            return;
        }
        List<FinanceBean.Item> businessLists = financeBean.getList();

        List<String> industryOfTitles = new ArrayList<>();
        List<String> productOfTitles = new ArrayList<>();
        List<String> areaOfTitles = new ArrayList<>();
        Map<String, List<FinanceBean.BusinessListItem>> industryOfTabMaps = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> productOfTabMaps = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> areaOfTabMaps = new HashMap<>();
        productUIBean = new FinanceMainBusinessUIBean();
        industryUIBean = new FinanceMainBusinessUIBean();
        areaUIBean = new FinanceMainBusinessUIBean();
        for (FinanceBean.Item item : businessLists) {
            for (FinanceBean.ClassListItem classListItem : item.getClassList()) {
                if (classListItem.getClassStandard() == 1) {
                    if (!productOfTitles.contains(item.getReportName())) {
                        productOfTitles.add(item.getReportName());
                        productOfTabMaps.put(item.getReportName(), classListItem.getBusinessList());
                        // The same currency and class standard are written on each new report, so
                        // a bean gets them only if its standard occurs at least once.
                        productUIBean.setCurrency(financeBean.getCurrency());
                        productUIBean.setClassStandard(classListItem.getClassStandard());
                    }
                } else if (classListItem.getClassStandard() == 2) {
                    if (!industryOfTitles.contains(item.getReportName())) {
                        industryOfTitles.add(item.getReportName());
                        industryOfTabMaps.put(item.getReportName(), classListItem.getBusinessList());
                        industryUIBean.setCurrency(financeBean.getCurrency());
                        industryUIBean.setClassStandard(classListItem.getClassStandard());
                    }

                } else if (classListItem.getClassStandard() == 3) {
                    if (!areaOfTitles.contains(item.getReportName())) {
                        areaOfTitles.add(item.getReportName());
                        areaOfTabMaps.put(item.getReportName(), classListItem.getBusinessList());
                        areaUIBean.setCurrency(financeBean.getCurrency());
                        areaUIBean.setClassStandard(classListItem.getClassStandard());
                    }
                }
            }
        }
        // For product-category stocks the product bean carries the standard-2 data and the
        // industry bean the standard-1 data, and refreshViews passes codes 2 and 1 to those views
        // to match. Business-category stocks keep the direct mapping. For other types neither bean
        // gets titles or a map; the area bean always gets standard 3.
        if (StockUtils.isProductCategoryType(stockQuote.type)) {
            productUIBean.setTitles(industryOfTitles);
            productUIBean.setBusinessMap(industryOfTabMaps);
            industryUIBean.setTitles(productOfTitles);
            industryUIBean.setBusinessMap(productOfTabMaps);
        } else if (StockUtils.isBusinessCategoryType(stockQuote.type)) {
            productUIBean.setTitles(productOfTitles);
            productUIBean.setBusinessMap(productOfTabMaps);
            industryUIBean.setTitles(industryOfTitles);
            industryUIBean.setBusinessMap(industryOfTabMaps);
        }
        areaUIBean.setTitles(areaOfTitles);
        areaUIBean.setBusinessMap(areaOfTabMaps);

        // Pushes the new beans into the three views before tab 0 is selected and charted.
        refreshViews();
        selectTab(0);
    }


    /**
     * Charts the given bean's entries for reportName. A null bean or map, or no entries for that
     * report, hides the pie and clears all three views through clearData. Only the first four
     * entries are drawn, each with the absolute income ratio and null taken as 0: ratios 0.6,
     * -0.25, null, 0.1, 0.05 give slices 0.6, 0.25, 0.0, 0.1.
     */
    private void setPieData(FinanceMainBusinessUIBean financeMainBusinessUIBean) {
        List<PieChartForFinance.Entry> entryList = new ArrayList<>();
        if (financeMainBusinessUIBean == null || financeMainBusinessUIBean.getBusinessMap() == null) {
            clearData();
            return;
        }
        // Four fixed colours indexed by entry position, which is why the loop stops after index 3.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.rgb(59, 126, 238));
        colors.add(Color.rgb(22, 219, 142));
        colors.add(Color.rgb(255, 192, 48));
        colors.add(Color.rgb(255, 102, 102));
        List<FinanceBean.BusinessListItem> businessListItems = financeMainBusinessUIBean.getBusinessMap().get(reportName);
        if (businessListItems == null || businessListItems.size() == 0) {
            pieChart.setVisibility(GONE);
            clearData();
            return;
        }
        pieChart.setVisibility(VISIBLE);
        // Binds all three views again, undoing an earlier clearData now that this report has
        // entries.
        refreshViews();

        for (int i = 0; i < businessListItems.size(); i++) {
            if (i > 3) {
                break;
            }
            PieChartForFinance.Entry entry = new PieChartForFinance.Entry();
            // The String round trip keeps the same double value; only the sign is dropped.
            entry.ratio = Double.valueOf(String.valueOf(Math.abs(businessListItems.get(i).getIncomeRatio() == null ? 0.0 : businessListItems.get(i).getIncomeRatio().doubleValue())));
            entry.color = colors.get(i);
            entryList.add(entry);
        }
        pieChart.setChartData(entryList);
        pieChart.invalidate();

    }


    /**
     * Shows the pie and binds each view with the class-standard code its bean holds: area always
     * 3, while product and industry get 2 and 1 for product-category stocks, or 1 and 2 for
     * business-category ones.
     */
    private void refreshViews() {
        pieChart.setVisibility(VISIBLE);
        if (StockUtils.isProductCategoryType(stockQuote.type)) {
            productView.setData(productUIBean, 2, stockQuote.type);
            industryView.setData(industryUIBean, 1, stockQuote.type);
        }else if (StockUtils.isBusinessCategoryType(stockQuote.type)) {
            productView.setData(productUIBean, 1, stockQuote.type);
            industryView.setData(industryUIBean, 2, stockQuote.type);
        }
        areaView.setData(areaUIBean, 3, stockQuote.type);
    }

    /**
     * Positions 0 to 2 show exactly one detail view and chart that view's bean; any other position
     * changes nothing.
     */
    private  void  selectTab(int position){
        switch (position) {

            case 0:
                productView.setVisibility(View.VISIBLE);
                industryView.setVisibility(View.GONE);
                areaView.setVisibility(View.GONE);
                setPieData(productUIBean);
                break;
            case 1:
                productView.setVisibility(View.GONE);
                industryView.setVisibility(View.VISIBLE);
                areaView.setVisibility(View.GONE);
                setPieData(industryUIBean);
                break;
            case 2:
                productView.setVisibility(View.GONE);
                industryView.setVisibility(View.GONE);
                areaView.setVisibility(View.VISIBLE);
                setPieData(areaUIBean);
                break;
        }
    }


    /**
     * Hides the pie and passes null data to all three views with codes 1, 2 and 3 for every stock
     * category.
     */
    private void clearData() {
        pieChart.setVisibility(GONE);
        productView.setData(null, 1, stockQuote.type);
        industryView.setData(null, 2, stockQuote.type);
        areaView.setData(null, 3, stockQuote.type);
    }

}
