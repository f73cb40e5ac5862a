/*
 * Bottom entry of the finance tab: loadReport first asks for a strategy banner for the stock. If
 * the request returns at least one item, the first one is shown as a banner. If it returns none,
 * or the request fails, a report entry is shown instead, titled with the latest report name;
 * tapping it opens the report page for the symbol. setReportName can be called at any time: it
 * stores the name, and the name is drawn as soon as the entry's views have been looked up.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.Banner;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.BannerView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

public class FinanceLongImageView extends FrameLayout {
    private String REPORT_URL = "https://stock.example/stock_activity/report?symbol=";

    private StockQuote quote;
    private TextView titleView;
    private TextView valueView;
    private String marketType;
    private String reportName;

    public FinanceLongImageView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceLongImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public FinanceLongImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(),
                R.layout.fragment_finance_long_image,
                this);
    }

    /**
     * Stores the quote first, because showReportEntry and the banner click read it later.
     */
    public void loadReport(StockQuote quote){
        this.quote = quote;
        StockModuleManager.getInstance().getBasicApi().getStrategySort(quote.symbol, 0, new ResponseListener() {
            @Override
            public void onResponse(Object obj) {
                showBanner((RecommendBannerData) obj);
            }

            public void showBanner(RecommendBannerData recommendBannerData) {
                // A null result, null items or an empty list all fall back to the report entry.
                if (recommendBannerData != null
                        && recommendBannerData.getItems() != null
                        && recommendBannerData.getItems().size() > 0) {
                    BannerView bannerView = FinanceLongImageView.this.findViewById(R.id.banner_view);
                    bannerView.setVisibility(View.VISIBLE);
                    // The 10dp top margin is applied only when the banner already has layout
                    // params, which are cast to RelativeLayout params.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.topMargin = DisplayUtils.dipToPxInt(10);
                        bannerView.setLayoutParams(layoutParams);
                    }
                    // Only the first item is shown, even when the response holds more.
                    final Banner banner = (Banner) recommendBannerData.getItems().get(0);
                    // The click callback reports a tracking event with the symbol, the quote type,
                    // the tab name and the banner's link.
                    bannerView.bind(recommendBannerData.getTitle(), banner, DisplayUtils.dipToPxFloat(12), ()-> {
                        TrackEvent trackEvent = new TrackEvent(1600, 207);
                        trackEvent.addProperty("symbol", quote.symbol);
                        trackEvent.addProperty("type", String.valueOf(quote.type));
                        trackEvent.addProperty("tab", "财务");
                        trackEvent.addProperty("url", banner.getLinkUrl());
                        EventFacade.report(trackEvent);
                        return null;
                    });
                }else{
                    showReportEntry();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException sze) {
                // On failure the report entry is shown instead of the banner.
                showReportEntry();
            }
        });
    }

    /**
     * The title and value views are looked up only here, so any report name stored earlier is
     * drawn now. Requires loadReport to have set quote.
     */
    private void showReportEntry(){
        findViewById(R.id.report_view).setVisibility(View.VISIBLE);
        marketType = StockUtils.getMarketType(this.quote.type);

        titleView = findViewById(R.id.tv_long_name);
        valueView = findViewById(R.id.tv_long_value);

        setReportName(reportName);
        // The subtitle is built from the stock name; it does not depend on the report name.
        this.valueView.setText("快速掌握"+this.quote.name+"财务状况");
        // The whole view opens the report page, with the symbol appended to REPORT_URL, and
        // records a position event.
        this.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                DefaultUrlOpener.INSTANCE.open(getContext(), REPORT_URL+quote.symbol);
                EventFacade.reportPosition(1600, 187);
            }
        });
    }

    /**
     * Always stores the name, but sets text only once the title view exists and the name is
     * non-empty. A name R reads "一图看懂R", and a null or empty name leaves the previous title.
     */
    public void setReportName(String reportName) {
        this.reportName = reportName;
        if (titleView != null && !TextUtils.isEmpty(reportName)) {
            titleView.setText("一图看懂" + reportName);
        }
    }
}
