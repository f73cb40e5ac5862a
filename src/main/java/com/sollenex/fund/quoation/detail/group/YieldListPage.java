/*
 * Lists the holdings yield of one plan, identified by the key_code argument that
 * AbstractPlanPage.navigateTo supplies for page 138. getView builds the list and shows a loading
 * state. Each call to visible requests the data again and either fills the adapter or shows the
 * empty view.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.YieldBean;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;

@DJRouteNode(
        desc = "组合持仓收益",
        path = "/yield/list",
        pageId = 138
)
public class YieldListPage extends FunctionPage {
    private String code = "";
    CommonRefreshLayout refreshLayout;
    ListView listView;
    private YieldListAdapter adapter;
    private YieldBean yieldBean;

    public YieldListPage(WindowController wc, Bundle arguments) {
        super(wc, arguments);
        // arguments must be non-null; a missing key leaves code null for the request.
        this.code = arguments.getString("key_code");
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("组合持仓收益率");
    }

    @Override
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_yield_list, null);
        initListView(view);
        // The background loading state stays until a response with items dismisses it or an empty
        // one replaces it with the empty view.
        showBgLoading();
        return view;
    }

    @Override
    public void visible() {
        // Runs on every visibility, so each return to the page sends a new request; the handler
        // uses adapter, so getView must have run first.
        super.visible();
        HttpSubscriber<YieldBean> subscriber = new HttpSubscriber<YieldBean>() {
            @Override
            public void onNext(YieldBean yieldBean) {
                handleYield(yieldBean);
            }

            public void handleYield(YieldBean yieldBean1) {
                // A null bean, a null item list or zero items all count as empty.
                if (yieldBean1!=null && yieldBean1.getItems()!=null && yieldBean1.getItems().size()>0) {
                    dismissDefaultView();
                    YieldListPage.this.yieldBean = yieldBean1;
                    adapter.setItems(yieldBean1.getItems());
                } else {
                    showEmptyView();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi()
                .getHoldPerformance(code, subscriber);
    }

    private void initListView(View view) {
        refreshLayout = (CommonRefreshLayout) view.findViewById(R.id.can_refresh_layout);
        // Pull-to-refresh and load-more are both off, so reloading happens only through visible.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        listView = refreshLayout.getListView();
        listView.setDivider(null);
        adapter = new YieldListAdapter();
        adapter.setListener(new YieldListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(YieldBean.Item item) {
                // Clicks are acted on only after a response with items has been stored.
                if (yieldBean!= null) {
                    FundRouter.routeFundCode(mWindowController, item.getFdCode());
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public int getPageID() {
        return 138;
    }

}
