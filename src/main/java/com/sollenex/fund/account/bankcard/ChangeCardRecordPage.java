/*
 * Shows the user's card-change application records in a list, with a title-bar item that opens a
 * help article. getView inflates the layout and shows a background loading state. The records
 * request is sent in firstVisible, and its outcome either fills the adapter or replaces the
 * loading state with an empty message. Refresh and load-more are turned off, and the page sends no
 * other request, so the list is loaded only once while the page lives.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.bankcard.ChangeCardRecordList;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(path = "/bank/cards/changecard/record", pageId = 175, desc = "换卡记录页面")
public class ChangeCardRecordPage extends FunctionPage {

    ListView listView;
    CommonRefreshLayout refreshLayout;
    LinearLayout emptyLayout;
    private ChangeCardRecordAdapter adapter;
    private String filter = "";

    public ChangeCardRecordPage(WindowController windowController, Bundle pageParams) {
        super(windowController, pageParams);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("换卡记录");
        // The right-hand title item opens a help article URL in this page's window controller.
        TitleBar.TitleBarItem titleBarItem = TitleBar.createTitleItem("常见问题");
        titleBarItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://help.example/article/850.html");
            }
        };
        titleBarConfig.rightItems.add(titleBarItem);
        return titleBarConfig;
    }

    @Override
    public View getView() {
        View root = ViewInflater.inflate(R.layout.page_change_card_record, null);
        initViews(root);
        // The loading state stays up until the request in firstVisible succeeds or fails.
        showBgLoading();
        return root;
    }

    /**
     * The request is made here and not in getView, so it starts only when the page first becomes
     * visible.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();

        HttpSubscriber httpSubscriber = new HttpSubscriber<ChangeCardRecordList>() {
            @Override
            public void onNext(ChangeCardRecordList result) {
                showRecords(result);
            }

            // A network error and a response error each run the superclass handling first. Both
            // then end in the same empty message that an empty list gets.
            @Override
            public void onHttpError(VolleyError ex) {
                super.onHttpError(ex);
                dismissDefaultView();
                showEmptyView("暂无换卡记录");
            }

            @Override
            public void onRspError(int rspCode, String msg) {
                super.onRspError(rspCode, msg);
                dismissDefaultView();
                showEmptyView("暂无换卡记录");
            }

            public void showRecords(ChangeCardRecordList result) {
                //加载记录 列表
                if (result == null || result.applyList == null || result.applyList.size() <= 0) {
                    showEmptyView("暂无换卡记录");
                } else {
                    // The loading state is cleared before the adapter gets the records, so the
                    // list is shown.
                    dismissDefaultView();
                    adapter.updateRecords(result.applyList);
                }
            }
        };
        // addSubscription registers the subscriber with the page before the request starts.
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().getChangeCardRecords(httpSubscriber);

    }

    private void initViews(View root) {
        refreshLayout = root.findViewById(R.id.can_refresh_layout);
        emptyLayout = root.findViewById(R.id.ll_empty);
        // Both gestures are disabled, because firstVisible is the only place the records are
        // requested.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // The ListView comes from the refresh layout, not from the root, so the adapter is
        // attached to that view.
        listView = refreshLayout.getListView();
        adapter = new ChangeCardRecordAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public int getPageID() {
        return 175;
    }
}
