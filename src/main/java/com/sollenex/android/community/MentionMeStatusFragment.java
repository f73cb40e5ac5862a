/*
 * Shows statuses that mention the user as a paged RecyclerView timeline with pull-to-refresh and
 * load-more. onViewCreated configures the list, starts a shimmer placeholder and requests the
 * newest page. loadData serves first load, refresh, retry and load-more, picking its paging cursor
 * from the first or last status already in the adapter. Responses either prepend newer statuses or
 * append older ones, switch load-more off when a page comes back short, and show an empty or
 * network-error view; every non-null response also pushes 0 to the mention count subject.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.TimeUtils;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.rensara.framework.log.debug.LogManager;

/**
 * 提到我的
 */
public class MentionMeStatusFragment extends AppBaseFragment {
    
    @BindView(R.id.action_back) RelativeLayout actionBack;
    @BindView(R.id.return_to_top_left) RelativeLayout returnToTopLeft;
    @BindView(R.id.return_to_top_right) RelativeLayout returnToTopRight;
    @BindView(R.id.refresh_layout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.sw_list) RecyclerView recyclerView;
    @BindView(R.id.shimmer_loading_view) SNBShimmerLoadingView loadingView;
    /**
     * Created in initViews; loadData reads its data for the paging cursor, so initViews must run
     * before any load.
     */
    private TimelineAdapter adapter;
    /**
     * Replaced by a new view each time an empty or network-error state is shown.
     */
    SNBEmptyView emptyView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_mention_me, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }
    
    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadingView.startLoading();
        loadData(false);
    }
    
    /**
     * 更新视图
     */
    private void initViews() {
        // Returns early when the fragment has no context, leaving the list unconfigured.
        if (getContext() == null) {
            return;
        }
        setTitleRes(R.string.tab_mention_me);
        
        getSupportBar().hide();
        
        // 帖子LIST
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // "rftl" is the same source tag that onItemClick passes to openStatusDetail.
        adapter = new TimelineAdapter("rftl", (AppBaseActivity) getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setItemAnimator(null);
        
        adapter.setEnableLoadMore(true);
        // The adapter asks for the next page through loadMore when the list is two items from its
        // end.
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new TimelineLoadMoreView());
        adapter.addDividerHeader();
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        
        // PullToRefresh
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        
        adapter.setOnItemClickListener(this::onItemClick);
        
        actionBack.setOnClickListener(this::onBackClick);
        returnToTopLeft.setOnClickListener(returnToTopClickListener);
        returnToTopRight.setOnClickListener(returnToTopClickListener);
    }
    
    private void loadMore() {
        loadData(true);
    }
    
    private void onRefresh(RefreshLayout refreshLayout) {
        loadData(false);
    }
    
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        StatusUtil.openStatusDetail((Status) this.adapter.getData().get(position), getActivity(), "rftl", 1);
    }
    
    private void onBackClick(View v) {
        getActivity().finish();
    }
    
    View.OnClickListener returnToTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TimeUtils.shouldThrottle()) {
                // Scrolling happens only when TimeUtils.shouldThrottle() returns true.
                recyclerView.smoothScrollToPosition(0);
            }
        }
    };
    
    // 加载提到我的帖子
    private void loadData(final Boolean isLoadMore) {
        List<Status> list = adapter.getData();
        // With an empty adapter both cursors stay 0 whatever isLoadMore is, and the request
        // carries only the page size of 20.
        long sinceId = 0;
        long maxId = 0;
        // The list holds the newest status first, since refresh prepends and load-more appends;
        // with 900, 850, 800 loaded, load-more sends maxId 800 and sinceId 0, while refresh sends
        // sinceId 900 and maxId 0.
        if (list.size() != 0) {
            if (isLoadMore) {
                maxId = list.get(list.size() - 1).getStatusId();
            } else {
                sinceId = list.get(0).getStatusId();
            }
        }
        
        ApiManager.getHttpClient().getMentionStatuses(sinceId, maxId, 20, new HostBoundListener(this) {
            @Override
            public void onResponse(final Object result) {
                ArrayList<Status> newList = (ArrayList<Status>) result;
                handleStatuses(newList);
                return;
            }
            
            void handleStatuses(ArrayList<Status> newList) {
                // The shimmer stops on every response; a null list returns before any list or
                // refresh state changes.
                loadingView.stopLoading();
                if (newList == null) {
                    return;
                }
                if (newList.size() > 0) {
                    if (isLoadMore) {
                        adapter.addData(newList);
                        adapter.loadMoreComplete();
                        // A page shorter than 5 statuses is taken as the end; for example, 3
                        // appended items switch load-more off, so no further pages are requested.
                        if (newList.size() < 5) {
                            adapter.setEnableLoadMore(false);
                        }
                    } else {
                        refreshLayout.finishRefresh();
                        // Newer statuses go in at the top and the list jumps there so they are
                        // visible.
                        adapter.addData(0, newList);
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    if (isLoadMore) {
                        adapter.loadMoreComplete();
                        adapter.setEnableLoadMore(false);
                    } else {
                        refreshLayout.finishRefresh();
                        // The empty view appears only when a refresh finds nothing and nothing was
                        // loaded before; an empty refresh over existing statuses keeps them.
                        if (adapter.getData() == null || adapter.getData().size() <= 0) {
                            showEmptyView();
                        }
                    }
                }
                
                Bundle msg = new Bundle();
                if (adapter != null && adapter.getData().size() > 0) {
                    Status status = (Status) adapter.getData().get(0);
                    msg.putString("screen_name", status.getScreenName());
                    msg.putLong("time_stamp", status.getCreatedAt().getTime());
                    msg.putString("desc", status.getText());
                    msg.putInt("mentions", 0);
                }
                
                // clear @ notifications
                MessageSubjects.atCountSubject.onNext(0);
            }
            
            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error(error);
                loadingView.stopLoading();
                // A failed load-more only ends the load-more state; a failed first load or refresh
                // also puts the network-error view with its retry button into the adapter.
                if (isLoadMore) {
                    adapter.loadMoreComplete();
                } else {
                    refreshLayout.finishRefresh();
                    showNetworkError();
                }
            }
        });
    }
    
    // 展示错误页面
    private void showNetworkError() {
        // The image gets a 100 dp top margin converted to pixels.
        int imgRes = ThemeManager.getInstance().isNightModeLegacy(getActivity()) ? R.drawable.empty_network_error_night : R.drawable.empty_network_error;
        emptyView = new SNBEmptyView(getContext());
        emptyView.setImageWithTopMargin(imgRes, (int) DensityUtils.dpToPx(100));
        emptyView.setText(getString(R.string.network_connection_fail_message));
        emptyView.setButton(getString(R.string.network_fail_click_refresh), this::onRetryClick);
        adapter.setEmptyView(emptyView);
    }
    
    private void onRetryClick(View view) {
        // Retry takes the refresh path, so it uses the first loaded status as sinceId when any
        // exist.
        loadData(false);
    }
    
    // 展示没有提到我的的内容
    private void showEmptyView() {
        // Shown only from a refresh that finds no data; the network-error view replaces it the
        // same way through setEmptyView.
        emptyView = new SNBEmptyView(getContext());
        emptyView.setImage(ThemeManager.getInstance().isNightModeLegacy(getContext()) ? R.drawable.empty_no_notice_night : R.drawable.empty_no_notice);
        emptyView.setText("暂无提到我的");
        adapter.setEmptyView(emptyView);
    }

}
