/*
 * Shows the weekly hot-sale ranking. The constructor reads an optional source from the bundle and
 * builds a WeeklySaleView at once, so getView has a view right after construction. The first time
 * the page becomes visible, it requests the sale list and hands each result to that view.
 */
package com.sollenex.fund.quoation.rank.weeklysale;

import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.android.stockmodule.model.SaleData;
import com.sollenex.fund.quoation.R;

import java.util.List;

@DJRouteNode(path = "/sales-rank", pageId = 120, desc = "一周热销/销量排行页")
public class WeeklySalePage extends FunctionPage {

    WeeklySaleView saleView;
    String source;


    public WeeklySalePage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            // source stays null when no bundle is given and is passed to the view as it is.
            source = bundle.getString("source");
        }
        createView();
    }

    void createView() {
        saleView = new WeeklySaleView(getHostActivity(), mWindowController, source);
    }

    void loadSales() {
        // The subscriber is registered with the page through addSubscription before the request
        // starts. Each list it receives goes straight to saleView.setData.
        HttpSubscriber saleSubscriber = new HttpSubscriber<List<SaleData>>() {
            @Override
            public void onNext(List<SaleData> result) {
                setSales(result);
            }

            public void setSales(List<SaleData> sales) {
                saleView.setData(sales);
            }
        };
        addSubscription(saleSubscriber);
        FundHttpManager.getInstance().getNoticeApi().loadSaleHot(saleSubscriber);
    }


    @Override
    public void firstVisible() {
        super.firstVisible();
        // Loading waits for first visibility, so building the page alone sends no request.
        loadSales();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarParams = TitleBar.createTitleConfig("一周热销");
        TitleBar.TitleBarItem rightItem = TitleBar.createIconItem(
                ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_search, getHostActivity()));
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon opens the search page through the service registry, using this
                // page's window controller.
                ServiceRegistry.getInstance().getSearchService().openSearchPage(mWindowController);
            }
        };
        titleBarParams.rightItems.add(rightItem);
        return titleBarParams;
    }

    @Override
    public View getView() {
        return saleView;
    }

    @Override
    public int getPageID() {
        // Same value as the pageId in the route annotation.
        return 120;
    }
}
