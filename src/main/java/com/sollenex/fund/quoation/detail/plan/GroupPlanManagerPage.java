/*
 * Shows a profile page as a paged list with a nav bar that fades in on scroll. The constructor
 * builds the views and asks the presenter to insert the header row. The first visibility loads the
 * detail and page 1 of 20 items. The presenter reports back through showItems, setCurrentPage and
 * setTotalItems, and load-more asks it for the next page. While visible, UrlEvents are opened
 * through the router.
 */
package com.sollenex.fund.quoation.detail.plan;

import com.sollenex.fund.quoation.R;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.basePages.mvp.Presenter;
import com.sollenex.fund.commonlib.basePages.mvp.PresenterPage;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.widget.TransparentNavBar;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.quoation.detail.plan.adapter.PlanInfoAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

@DJRouteNode(path = "/manager/detail", pageId = 194, desc = "大V组合主理人个人详情页")
public class GroupPlanManagerPage extends PresenterPage implements TransparentNavBar.OnBackClickListener, PlanContract.View2 {
    String fundCode;
    String fundName;
    protected CommonRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View rootView;
    TransparentNavBar navBar;
    private PlanInfoAdapter adapter;

    /**
     * One-based page counter. It is pre-incremented on each load-more, and the presenter can
     * overwrite it through setCurrentPage.
     */
    int pageIndex = 1;

    private int totalCount;

    public GroupPlanManagerPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        if (data != null) {
            fundCode = data.getString("key_code");
            fundName  = data.getString("key_name");
        }
        // Views are built in the constructor, so getView just returns rootView and the presenter
        // can add its header before the page appears.
        initViews();
        ((PlanContract.Presenter)presenter).insertHeader();
    }

    @Override
    protected Presenter createPresenter(WindowController windowController) {
        return newPresenter(windowController);
    }

    protected PlanContract.Presenter newPresenter(WindowController windowController) {
        return new PlanDetailPresenter(getData());
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        ((PlanContract.Presenter)presenter).loadDetail();
        ((PlanContract.Presenter)presenter).loadPage(pageIndex, 20);
    }

    @Override
    public void visible() {
        super.visible();
        // Registration is tied to visibility: invisible unregisters, so UrlEvents are handled only
        // while the page is shown.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void invisible() {
        super.invisible();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_manager_page, null);
        refreshLayout = rootView.findViewById(R.id.can_refresh_layout);
        navBar = rootView.findViewById(R.id.navbar);
        if (!FundStringUtil.isEmpty(fundName)) {
            navBar.setTitle(fundName);
            navBar.setTitleFont(Typeface.DEFAULT_BOLD);
        }
        navBar.setPage(this);
        recyclerView = refreshLayout.getRecyclerView();
        adapter = new PlanInfoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        setupListeners();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onBackClick() {
        mWindowController.showPrevious();
    }

    @Override
    public void addPageSubscription(Subscriber subscriber) {
        // Hands the presenter's subscription to the base page's subscription tracking.
        super.addSubscription(subscriber);
    }

    @Override
    public void showItems(List<Object> items) {
        // Ends both the refresh and the load-more states, since either can be pending when items
        // arrive.
        dismissLoadingDialog();
        adapter.updateItems(items);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void setCurrentPage(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void setTotalItems(int item) {
        totalCount = item;
        // 20 matches the page size passed to loadPage, so a total of 20 or fewer fits on one page
        // and load-more turns off; a total of 35 keeps it on.
        if (totalCount <= 20) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventMessage(UrlEvent event){
        if (event != null) {
            RouteManager.getInstance().openUrlSimple(mWindowController, event.url);
        }
    }

    @Override
    protected boolean isEnableSwipeBack() {
        return true;
    }

    private void setupListeners() {
        // The fade distance is the display width divided by 2.34, minus a 48-unit dimension and
        // the top padding.
        int max = (int) (FundViewUtils.getDefaultDisplayWidth(getHostActivity()) / 2.34f - FundViewUtils.getDimension(getHostActivity(), 48) - FundViewUtils.getFundTopPadding());
        refreshLayout.setOnScrollListener(new CommonRefreshLayout.ScrollListener() {
            @Override
            public void onScroll(int dx, int dy) {
                // The scroll position is scaled to 0–255 and clamped. Scrolling half of max gives
                // (0.5 × 255) = 127, a half-opaque bar.
                int i = (int) ((dy * 1f / max) * 0xff);
                if (i > 255) {
                    i = 255;
                }
                if (i < 0) {
                    i = 0;
                }
                navBar.setAlpha(i, R.attr.attr_white, R.attr.attr_transparent);
            }
        });
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is disabled, so only load-more triggers paging.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ((PlanContract.Presenter)presenter).loadPage(++pageIndex, 20);
            }
        });
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 194;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }
}
