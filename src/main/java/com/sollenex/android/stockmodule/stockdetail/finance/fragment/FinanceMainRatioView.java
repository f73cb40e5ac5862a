/*
 * Shows a stock's key financial indicators as a row of toggle buttons over a chart. setup finds
 * the child views, loads the indicator list for the market and org type, builds one button per
 * indicator and starts loadData. Each response sets orgType from the returned org_type, reloads
 * the indicators and rebuilds the buttons, then stores the data object and draws the selected
 * indicator through refreshDetail. selectedIndex and filterIndex persist across reloads, so a
 * filter change or rebuild keeps the chosen indicator and period. currentTitles and legendIcons
 * hold the legend shared by the button handler and the error path.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.stockmodule.model.finance.FinanceIndicatorBean;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;
import com.sollenex.android.stockmodule.stockdetail.finance.FinanceDataManager;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要指标
 */
public class FinanceMainRatioView extends FrameLayout {
    protected TabTitleView titleView;
    protected JsonObject dataJson;
    protected StockQuote quote;
    protected String[] indicatorNames;
    protected List<FinanceIndicatorBean> indicators;
    protected FinanceCommonView commonView;
    protected int selectedIndex;
    /**
     * Period filters offered by the common view; filterIndex indexes this array, and its default
     * of 1 selects Q_YEAR.
     */
    protected FinanceFilter[] filters = {FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO};
    protected int filterIndex = 1;
    protected String reportType = "";
    private String orgType = "";

    /**
     * May be null; when set, it receives the report name from each successful load.
     */
    private StockDetailFinancePage callback;

    private GridLayout buttonGrid;
    private TabTitleView.ClickListener titleClickListener;
    private ArrayList<TextView> buttons = new ArrayList<>();
    private ArrayList<String> currentTitles = new ArrayList<>();
    private ArrayList<Integer> legendIcons = new ArrayList<>();


    public FinanceMainRatioView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceMainRatioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinanceMainRatioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.fragment_finance_main_ratio, this);
    }

    /**
     * Views must be found before loadIndicators and buildButtons use them. indicatorNames must not
     * be empty, because the first legend title reads indicatorNames[0]. That title gets "(%)",
     * matching the button handler's rule for index 0.
     */
    public void setup(StockQuote stockQuote, String orgType, StockDetailFinancePage callback) {
        this.quote = stockQuote;
        this.orgType = orgType;
        this.callback = callback;
        titleView = findViewById(R.id.tab_title);
        buttonGrid = findViewById(R.id.gl_btn);
        commonView = findViewById(R.id.finance_common_view);
        loadIndicators();
        buildButtons();
        // A filter pick stores its position as filterIndex and reloads, so the position must lie
        // within filters.
        commonView.setOnItemClickListener((filter, position) -> {
            this.onFilterChanged(filter, position);
        });
        titleView.bindWithTip(getTitle(), "", "", true, getTitleClickListener());
        currentTitles = new ArrayList<>();
        currentTitles.add(indicatorNames[0] + "(%)");
        currentTitles.add("同比");
        legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);

        loadData();
    }

    private void onFilterChanged(FinanceFilter filter, int position) {
        filterIndex = position;
        loadData();
    }

    /**
     * Rebuilds the grid from indicatorNames and drops the previous buttons. The width fits four
     * buttons per row: screen width less eight 2dp margins and 32dp, divided by four. For example,
     * 1080px at density 3 gives (1080 - 48 - 96) / 4 = 234px. Each tag holds the button's index,
     * which the click handler reads back.
     */
    private void buildButtons() {
        if (getContext() == null) return;
        buttonGrid.removeAllViews();
        buttons.clear();
        for (int i = 0; i < indicatorNames.length; ++i) {
            TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_switch_text_item, buttonGrid, false);
            buttonGrid.addView(button);
            buttons.add(button);
            int margin = (int) DisplayUtils.dipToPxFloat(2);
            GridLayout.LayoutParams params = ((GridLayout.LayoutParams) button.getLayoutParams());
            params.width = (DisplayUtils.getScreenWidthCompat(getContext()) - margin * 8 - (int) DisplayUtils.dipToPxFloat(32))/4;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;
            params.leftMargin = margin;
            button.setLayoutParams(params);
            button.setTag(i);
            button.setText(indicatorNames[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = (int) v.getTag();
                    selectButton(selectedIndex);
                    currentTitles = new ArrayList<>();
                    // Indices 0 and 1 are labelled as percentages and all others in yuan, followed
                    // by the year-on-year title; the non-short-circuit | gives the same result as
                    // || here.
                    if (selectedIndex == 0 | selectedIndex == 1) {
                        currentTitles.add(indicatorNames[selectedIndex] + "(%)");
                    } else {
                        currentTitles.add(indicatorNames[selectedIndex] + "(元)");
                    }
                    currentTitles.add("同比");
                    commonView.setLegend(currentTitles, legendIcons);
                    refreshDetail();
                }
            });
        }
        // Reapplies the highlight to the kept selectedIndex after a rebuild; if it is beyond the
        // new button count, no button is highlighted.
        selectButton(selectedIndex);
    }

    /**
     * Only the button at index gets the selected state and background; every other button gets the
     * theme's unselected background.
     */
    private void selectButton(int index) {
        for (int i = 0; i < buttons.size(); ++i) {
            TextView button = buttons.get(i);
            if (index == i) {
                button.setSelected(true);
                styleButton(i, button, true);
            } else {
                button.setSelected(false);
                styleButton(i, button, false);
            }
        }
    }

    private void styleButton(int index, TextView button, boolean selected) {
        if (selected) {
            button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_btn_mid_round_selected));
        } else {
            button.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.text_btn_bg, getContext().getTheme()));
        }
    }

    /**
     * Cached after first creation. A tip-icon click shows the String tag in a dialog titled 主要指标;
     * any other click opens the page from getWebUrl and reports a tracking event with the bar name
     * and stock type.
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
                                    .setTitle("主要指标")
                                    .setMessage((CharSequence) msg)
                                    .showWithButton("我知道了");
                        }
                    } else {
                        DefaultUrlOpener.INSTANCE.open(getContext(), SnowBall.buildUrl(getWebUrl()));
                        TrackEvent trackEvent = new TrackEvent(1600, 94);
                        trackEvent.addProperty("bar_name", "主要指标");
                        trackEvent.addProperty("type", String.valueOf(quote.type));
                        EventFacade.report(trackEvent);
                    }
                }
            };
        }
        return titleClickListener;
    }

    public String getTitle() {
        return "主要指标";
    }

    /**
     * Fills FinanceBaseView.URL_FORMAT with the key indicator, the symbol, the URI-encoded
     * "name(symbol)" label and the stock type.
     */
    public String getWebUrl() {
        return String.format(FinanceBaseView.URL_FORMAT, "indicator", quote.symbol, Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    /**
     * The result depends on reportType and orgType, so both must be current; loadIndicators sets
     * reportType just before calling this.
     */
    public List<FinanceIndicatorBean> getIndicators() {
        return FinanceDataManager.getInstance().getIndicatorList(reportType, orgType);
    }

    /**
     * Builds the shown series from the last loaded data object and the indicator at selectedIndex.
     */
    private void refreshDetail() {
        FinanceShowBean show = FinanceDataManager.getInstance().buildIndicatorShow(dataJson, indicators.get(selectedIndex));
        commonView.setDetailData(show);
    }

    /**
     * Recomputes reportType and the indicator list and takes indicatorNames from their titles in
     * list order, the order that buttons and selectedIndex refer to.
     */
    private void loadIndicators() {
        reportType = StockUtils.getFinanceMarket(quote.type);
        indicators = getIndicators();
        ArrayList<String> titles = new ArrayList<>();
        for (FinanceIndicatorBean indicator : indicators) {
            titles.add(indicator.title);
        }
        indicatorNames = titles.toArray(new String[titles.size()]);
    }

    /**
     * Does nothing without a quote. Requests the URL template with the stock's market and the
     * period type of filters[filterIndex]. On error the legend is reapplied and the detail
     * cleared, leaving buttons and title as they were.
     */
    public void loadData() {
        if (quote == null) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getFormattedF10Json(quote.symbol, getDataUrl(), StockUtils.getFinanceMarket(quote.type), filters[filterIndex].type, new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                parseResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                commonView.setLegend(currentTitles, legendIcons);
                commonView.setDetailData(null);
            }

            public void parseResponse(JsonObject jsonResult) {
                if (jsonResult != null) {
                    // Simple-org-type stocks map codes 0 to 2 to common and 3 to bank; other
                    // stocks map 1 to 4 to common, bank, insurance and security. So code 3 means
                    // bank for one group and insurance for the other, and an unlisted code keeps
                    // the previous orgType.
                    int tempOrgType = jsonResult.getAsJsonObject("data").get("org_type").getAsInt();
                    if (StockUtils.isSimpleOrgType(quote.type)) {
                        if (tempOrgType == 0 || tempOrgType == 1 || tempOrgType == 2) {
                            orgType = "common";
                        } else if (tempOrgType == 3) {
                            orgType = "bank";
                        }
                    } else {
                        if (tempOrgType == 1) {
                            orgType = "common";
                        } else if (tempOrgType == 2) {
                            orgType = "bank";
                        } else if (tempOrgType == 3) {
                            orgType = "insurance";
                        } else if (tempOrgType == 4) {
                            orgType = "security";
                        }

                    }
                    // Indicators and buttons are rebuilt on every response because the list
                    // depends on the orgType just resolved.
                    loadIndicators();
                    buildButtons();
                    dataJson = jsonResult.getAsJsonObject("data");
                    // A missing or JSON-null last_report_name shows no report: the legend is
                    // re-applied, the detail is cleared and the title is not rebound.
                    if (dataJson.get("last_report_name") != null && !dataJson.get("last_report_name").isJsonNull()) {
                        // The report name is passed to the callback, when one is set, and shown
                        // beside the title.
                        String reportDate = dataJson.get("last_report_name").getAsString();
                        if (callback != null) {
                            callback.updateLongImage(reportDate);
                        }
                        String tip = "";
                        if (dataJson.get("tip") != null && !dataJson.get("tip").isJsonNull()) {
                            tip = dataJson.get("tip").getAsString();
                        }
                        String title = "";
                        // Adds a currency suffix only when present, for example CNY gives
                        // 主要指标(CNY); otherwise the title is bare.
                        if (dataJson.get("currency") != null && !dataJson.get("currency").isJsonNull()) {
                            title = "(" + dataJson.get("currency").getAsString() + ")";
                        }

                        titleView.bindWithTip(getTitle() + title, reportDate, tip, true, getTitleClickListener());
                        // Redraws the chosen indicator from the new data at the kept
                        // selectedIndex.
                        refreshDetail();
                    } else {
                        commonView.setLegend(currentTitles, legendIcons);
                        commonView.setDetailData(null);
                    }
                }
            }
        });
    }

    /**
     * Path template passed to getFormattedF10Json with the symbol; this class leaves its %s
     * unfilled.
     */
    public String getDataUrl() {
        return "/v5/stock/finance/%s/indicator";
    }

}
