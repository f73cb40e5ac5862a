/*
 * Abstract finance-indicator panel: a subclass supplies the indicator list, title, data endpoint
 * and web link, and this class drives the shared layout. setData wires the switch button group,
 * the title bar and the FinanceCommonView, then fetches data for the current report period. A
 * period change from the filter menu triggers a new request. An indicator switch redraws from the
 * cached data object without a request. Each response is turned into chart and table data by
 * FinanceDataManager, and the latest report name is passed to the StockDetailFinancePage. The
 * state these steps share is data, selectedIndex, filterIndex and the legend lists.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.stockmodule.model.finance.FinanceIndicatorBean;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;
import com.sollenex.android.stockmodule.stockdetail.finance.FinanceDataManager;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FinanceBaseView extends FrameLayout {

    public static String URL_FORMAT = "/stock/bussiness?type=%s&symbol=%s&title=%s&stock_type=%s";

    /**
     * Report periods in menu order. FinanceCommonView reports only a position, which is used
     * directly as an index here, so this array must keep the same order as the one in
     * FinanceCommonView.
     */
    protected FinanceFilter[] filters = new FinanceFilter[]
            {
                    FinanceFilter.Q_All,
                    FinanceFilter.Q_YEAR,
                    FinanceFilter.Q_MIDDLE,
                    FinanceFilter.Q_ONE,
                    FinanceFilter.Q_TWO,
            };

    /**
     * Default 1 selects Q_YEAR, so the first request sends period code Q4, which matches the label
     * FinanceCommonView shows at start.
     */
    protected int filterIndex = 1;
    protected StockQuote quote;
    protected StockDetailFinancePage reportListener;
    protected String pageTitle = "";
    protected String pageSubtitle = "";
    protected String marketType = "";

    protected String[] titles;

    /**
     * Indicators from the subclass; position i here matches titles[i] and switch button i.
     */
    protected List<FinanceIndicatorBean> indicators;
    protected FinanceCommonView commonView;
    protected TabTitleView titleView;
    /**
     * Starts at 0, so the first indicator is drawn until the user switches.
     */
    protected int selectedIndex;
    /**
     * The data object from the most recent response. Indicator switches rebuild the chart from it
     * without a new request.
     */
    protected JsonObject data;
    protected SNBTabSwitchButtonGroup switchButtonGroup;

    public FinanceBaseView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinanceBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.fragment_finance_profit,this);
    }

    /**
     * Must be called before anything is shown. requestData returns early while quote is null, and
     * loadIndicators reads quote.type, so quote must be non-null. The first legend name reads
     * titles[0], so getIndicators must return at least one entry.
     */
    public void setData(StockQuote quote, String title, String subTitle, StockDetailFinancePage reportListener){
        this.quote = quote;
        this.pageTitle = title;
        this.pageSubtitle = subTitle;
        this.reportListener = reportListener;
        // Has to run before setTitles, because titles is built here.
        loadIndicators();
        switchButtonGroup = findViewById(R.id.switch_button);
        titleView = findViewById(R.id.tab_title);

        commonView = findViewById(R.id.finance_common_view);

        switchButtonGroup.setTitles(titles);
        switchButtonGroup.setOnSwitchButtonClickListener((buttonTitle, index) ->{
            onSwitchButtonClick(buttonTitle, index);
        });
        // With a single indicator there is nothing to switch between, so the group is hidden.
        if(titles.length<=1){
            switchButtonGroup.setVisibility(GONE);
        }else{
            switchButtonGroup.setVisibility(VISIBLE);
        }

        commonView.setOnItemClickListener((filter,index) -> {
            onFilterSelected(filter,index);
        });

        titleView.bindWithTip(getTitle(), "", "", true, getTitleClickListener());
        // Legend for the first indicator: a title A becomes "A(元)" followed by "同比". The two icons
        // are set once and reused on every switch.
        legendNames = new ArrayList<>();
        legendNames.add(titles[0] + "(元)");
        legendNames.add("同比");
        legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);

        requestData();
    }

    /**
     * Replaces only the legend list, naming the chosen indicator, and redraws from cached data. No
     * request is made, so the current period filter still applies.
     */
    private void onSwitchButtonClick(String title,int index){
        selectedIndex = index;
        legendNames = new ArrayList<>();
        legendNames.add(titles[selectedIndex] + "(元)");
        legendNames.add("同比");
        commonView.setLegend(legendNames,legendIcons);
        updateDetailView();
    }

    /**
     * A new period changes the query, so data is fetched again. selectedIndex is kept, and the
     * same indicator is drawn from the new response.
     */
    private void onFilterSelected(FinanceFilter filter, int index){
        filterIndex = index;
        requestData();
    }

    private ArrayList<String> legendNames;
    private ArrayList<Integer> legendIcons;

    private TabTitleView.ClickListener titleClickListener;
    /**
     * Created once and cached, so every bindWithTip call passes the same instance. A tap on the
     * tip icon shows its String tag as a dialog message. A tap elsewhere opens getWebUrl through
     * SnowBall.buildUrl and reports a tracking event with the title and the quote type.
     */
    public TabTitleView.ClickListener getTitleClickListener(){
        if(titleClickListener == null){
            titleClickListener = new TabTitleView.ClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.iv_tip){
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            if(getContext() != null){
                                String content = (String) v.getTag();
                                AlertDialogBuilder.DialogBuilder.create(getContext()).setMessage((CharSequence) content)
                                .showConfirmDialog("我知道了");
                            }
                        }
                    } else {
                        DefaultUrlOpener.INSTANCE.open(getContext(), SnowBall.buildUrl(getWebUrl()));
                        TrackEvent trackEvent = new TrackEvent(1600, 94);
                        trackEvent.addProperty("bar_name",  getTitle());
                        trackEvent.addProperty("type", String.valueOf(quote.type));
                        EventFacade.report(trackEvent);
                    }
                }
            };
        }
        return titleClickListener;
    }

    public abstract String getWebUrl();
    public abstract String getTitle();
    public abstract List<FinanceIndicatorBean> getIndicators();
    public abstract String getDataUrl();

    /**
     * Builds the chart and table model for the selected indicator out of the cached data object.
     */
    private void updateDetailView(){
        FinanceShowBean bean = FinanceDataManager.getInstance().buildIndicatorShow(data, indicators.get(selectedIndex));
        commonView.setDetailData(bean);
    }

    /**
     * Fills marketType, indicators and titles from the quote and the subclass; titles keeps the
     * indicators' order.
     */
    private void loadIndicators(){
        marketType = StockUtils.getMarketType(this.quote.type);
        indicators = getIndicators();
        ArrayList<String> titleList = new ArrayList<>();
        for (FinanceIndicatorBean indicator:indicators) {
            titleList.add(indicator.title);
        }
        titles = titleList.toArray(new String[titleList.size()]);
    }

    /**
     * Queries the subclass's endpoint with the symbol, the market type and the period code of
     * filters[filterIndex].
     */
    public void requestData(){
        if(quote == null){
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getFormattedF10Json(quote.symbol, getDataUrl(),
                StockUtils.getMarketType(this.quote.type), filters[filterIndex].type, new ResponseListener() {
                    @Override
                    public void onResponse(Object obj) {
                        handleResponse((JsonObject) obj);
                    }

                    public void handleResponse(JsonObject response) {
                        // A null response leaves the view as it was.
                        if(response == null){
                            return;
                        }
                        data = (JsonObject) response.getAsJsonObject("data");
                        // A missing or JSON-null last_report_name counts as no report, and the empty
                        // state is shown instead of the chart.
                        if (data.get("last_report_name") != null && !data.get("last_report_name").isJsonNull()) {
                            // The report name is handed to the page when a listener is set. This
                            // view is updated either way.
                            String reportName = data.get("last_report_name").getAsString();
                            if(reportListener != null){
                                reportListener.updateLongImage(reportName);
                            }

                            // tip stays empty when the field is absent or JSON null.
                            String tip = "";
                            if(data.get("tip") != null && !data.get("tip").isJsonNull()) {
                                tip = data.get("tip").getAsString();
                            }
                            // Appends the currency to the title, so title X and currency Y read
                            // "X(Y)", shown with the report name and tip.
                            titleView.bindWithTip(getTitle()+"("+data.get("currency").getAsString() +")",reportName,tip,true, getTitleClickListener());
                            updateDetailView();
                        } else {
                            // Empty state: the legend from setData or the last switch is shown
                            // with the no-data message.
                            commonView.setLegend(legendNames,legendIcons);
                            commonView.setDetailData(null);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException sze) {
                        // A failed request shows the same empty state as a response without a
                        // report name.
                        commonView.setLegend(legendNames,legendIcons);
                        commonView.setDetailData(null);
                    }
                });
    }
}
