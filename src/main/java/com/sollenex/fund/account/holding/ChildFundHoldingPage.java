/*
 * Shows one fund held inside a plan: a header with the fund's name, holding summary, pending
 * amounts and a one-month chart, above a paged list of its trade history. The constructor reads
 * plan and fund identifiers from the Bundle and builds the views, but no data is requested until
 * firstVisible. That method starts three independent requests, for the summary, the first history
 * page and the unconfirmed amounts, and each one is registered with addSubscription. History
 * arrives ten rows at a time, and the shared currentPage field decides which page the next
 * load-more asks for.
 */
package com.sollenex.fund.account.holding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.account.R;
import com.sollenex.fund.account.holding.view.ChildFundHoldingHeader;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.ChildFundHoldingRsp;
import com.sollenex.fund.commonlib.model.ChildFundTradeHistoryItem;
import com.sollenex.fund.commonlib.model.PlanChildFundUnconfirmInfo;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import java.util.List;

import rx.Subscriber;

/**
 * The pageId here and the value returned by getPageID are both 188, so changing one means changing
 * the other.
 */
@DJRouteNode(path = "/child/holding/fund", pageId = 188,
        desc = "大V组合子基金持仓页面", alternate = "/position/strategy/fund/?\\S+/?\\S+$")
public class ChildFundHoldingPage extends FunctionPage {
    protected CommonRefreshLayout refreshLayout;
    private ListView listView;
    private ChildFundTradeAdapter adapter;
    protected ChildFundHoldingHeader header;
    public ChildFundHoldingPage(WindowController controller, Bundle args) {
        super(controller, args);
        // With no Bundle, every field keeps its initializer (fundName "", fundType "fund",
        // currentPage 1), and planCode and fundCode stay null for every request.
        if (args != null) {
            planCode = args.getString("key_plan_code");
            planName = args.getString("key_plan_name");
            fundName = args.getString("key_fd_name");
            fundCode = args.getString("key_fd_code");
            // The chart in firstVisible uses this type, derived from the code rather than passed
            // in.
            fundType = ProductTypeManager.getProductType(fundCode);
        }
        // Field initializers run before this constructor body, so initView already sees the
        // defaults or the Bundle values.
        initView();
    }

    String planCode;
    String planName;
    String fundName = "";
    String fundCode;
    String fundType = "fund";
    /**
     * Holds the page number the server last reported, not the last one requested. Starting at 1
     * makes the first load-more ask for page 2.
     */
    int currentPage = 1;

    View contentView;

    private void initView() {
        contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_child_fund_page, null);
        header = new ChildFundHoldingHeader(getHostActivity());
        header.setFunctionPage(this);
        refreshLayout = (CommonRefreshLayout) contentView.findViewById(R.id.trade_history_refresh_layout);
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is off, so only scrolling to the end triggers loading, through
        // loadPage(currentPage + 1).
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPage(currentPage + 1);
            }
        });
        adapter = new ChildFundTradeAdapter();
        adapter.setController(mWindowController);
        listView = refreshLayout.getListView();
        listView.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // The name and code are shown only when both are non-empty. An empty fundName from the
        // defaults leaves the header unlabelled.
        if (!FundStringUtil.isEmpty(fundName) && !FundStringUtil.isEmpty(fundCode)) {
            header.setNameAndCode(fundName, fundCode);
        }
    }


    @Override
    public void firstVisible() {
        super.firstVisible();
        loadHolding();
        loadPage(1);
        loadUnconfirmInfo();
        // The chart always opens on the "1m" window.
        header.setChartParams(fundType, fundName, fundCode, "1m", true);
    }

    private void loadUnconfirmInfo() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                List<PlanChildFundUnconfirmInfo> unconfirmList = (List<PlanChildFundUnconfirmInfo>) o;
                updateUnconfirm(unconfirmList);
            }

            @Override
            public void onRspError(int reponseCode, String message) {
                // A response error clears the pending-amount section instead of leaving earlier
                // data in place.
                header.setUnconfirmInfo(null);
            }

            public void updateUnconfirm(List<PlanChildFundUnconfirmInfo> unconfirmList) {
                header.setUnconfirmInfo(unconfirmList);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getProcessingAmount(planCode, fundCode, subscriber);
    }

    private void loadPage(int page) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                updateItems((PagedGroup<ChildFundTradeHistoryItem>) o);
            }

            @Override
            public void onCompleted() {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRspError(int reponseCode, String message) {
                super.onRspError(reponseCode, message);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                refreshLayout.finishRefresh();
            }

            public void updateItems(PagedGroup<ChildFundTradeHistoryItem> items) {
                // The adapter gets the result before the null check below, so it also receives
                // null or empty groups.
                adapter.updateData(items);
                // An empty first page shows the "no trade records" empty view and closes
                // load-more. An empty later page only finishes the loading state and leaves
                // currentPage unchanged.
                if (items == null || items.size() < 1) {
                    if (page == 1) {
                        refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_nomessage));
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                } else {
                    // The counter takes the page number from the response, so load-more continues
                    // from what the server says it returned.
                    currentPage = items.getCurrentPage();
                    // a page shorter than the page size means there is nothing more to load
                    if (items.size() < 10) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        };
        addSubscription(subscriber);
        // The page size of 10 must match the threshold used in updateItems.
        FundHttpManager.getInstance().getFeedApi().fetchFundTradeHistory(planCode, fundCode, page, 10, subscriber);
    }

    private void loadHolding() {
        // Only this request shows the loading dialog, and both onCompleted and onError dismiss it.
        showLoadingDialog();
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
            }

            @Override
            public void onNext(Object o) {
                ChildFundHoldingRsp rsp = (ChildFundHoldingRsp) o;
                updateSummary(rsp);
            }

            public void updateSummary(ChildFundHoldingRsp rsp) {
                header.setData(rsp);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getHoldingItem(planCode, fundCode, subscriber);
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title is the plan name, which is null when the Bundle lacked it.
        return TitleBar.createTitleConfig(planName);
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 188;
    }
}
