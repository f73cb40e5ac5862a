/*
 * Lets the user pick a target fund for a money-fund transform and places the order at once. The
 * order passed in under key_order supplies the origin code used to fetch candidate funds. It is
 * then completed in place with the chosen fund and sent to OrderDispatcher. The list is built in
 * the constructor but filled only once the page first becomes visible.
 */
package com.sollenex.fund.trade.transform.cash;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.List;

/**
 * 货币基金转换目标基金列表
 */
@DJRouteNode(
        pageId = 121,
        path = "/cash/trans/list",
        desc = "货基互转列表页"
)
public class CashTransformListPage extends FunctionPage {


    /**
     * Read from the bundle when one is given; both the click handler and loadFundList use it.
     */
    TransformOrder order;

    RecyclerView listView;
    FundDetailAdapter adapter;

    public CashTransformListPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            order = bundle.getParcelable("key_order");
        }

        initViews();
    }

    void initViews() {
        // Created in code with a vertical LinearLayoutManager, and serves as the whole page view.
        listView = new RecyclerView(getHostActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new FundDetailAdapter(new FundDetailAdapter.OnTransformClickListener() {
            @Override
            public void onTransformClick(FundDetail fd) {
                // Writes the chosen fund into the incoming order, sets the target type to mf and
                // marks the order checked. It then submits the order with no further confirmation
                // page.
                order.target_code = fd.fd_code;
                order.target_name = fd.fd_name;
                order.target_type = "mf";
                order.hasCheck = true;
                // 直接下单
                OrderDispatcher.getInstance().placeOrder(order,mWindowController);
            }
        });
        listView.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
        listView.setAdapter(adapter);
    }


    void loadFundList() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The raw result is cast to a list of FundDetail and handed to the adapter.
                handleList((List<FundDetail>) o);
            }

            public void handleList(List<FundDetail> items) {
                adapter.setData(items);
            }
        };
        // Registered with the page before the request starts.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getCashTransformFunds(order.origin_code, subscriber);
    }



    /**
     * The fetch waits until the page is first shown instead of running in the constructor.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        loadFundList();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {

        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("选择转入基金");
        TitleBar.TitleBarItem rightItem = TitleBar.createTitleItem("说明");
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 122 is the pageId of CashTransformExplainPage.
                RouteManager.getInstance().openPageSimple(mWindowController, 122);
            }
        };
        config.rightItems.add(rightItem);
        return config;
    }

    @Override
    public View getView() {
        return listView;
    }

    @Override
    public int getPageID() {
        return 121;
    }
}
