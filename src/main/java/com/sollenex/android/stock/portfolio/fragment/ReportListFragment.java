/*
 * Shows a paged list of report statuses with pull-to-refresh and load-more. loadFirstPage loads
 * page 1 and replaces the adapter's list, while the load-more listener that loadData installs
 * loads the next page and appends it. Both depend on the page field: a first-page success resets
 * it to 1, and each non-empty later page moves it up by one. Every request uses the report source
 * string from resources, and refresh and load-more each report a tracking event carrying the
 * report tab label.
 */
package com.sollenex.android.stock.portfolio.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.tabs.StockTimelineFragment;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class ReportListFragment extends StockTimelineFragment {

    /**
     * Number of the last loaded page; only a non-empty reply moves it.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;

    /**
     * Saves the stock under "quote" and the title's value under "title" in the fragment arguments.
     */
    public static ReportListFragment newInstance(StockQuote stock, TabTitle title) {
        ReportListFragment instance = new ReportListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", stock);
        arguments.putString("title", title.value);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void initView() {
        // A first-page request starts from both initView and onFirstVisible; each reply replaces
        // the list, so the last one to arrive is what is shown.
        loadFirstPage();
    }


    @Override
    public void onFirstVisible() {
        loadFirstPage();
    }

    //下拉刷新，所以在这里请求数据列表
    @Override
    public void loadData() {
        super.loadData();
        // The first-page callbacks in loadFirstPage dereference this field, so it must be
        // set before their reply arrives.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadFirstPage();
                TrackEvent trackEvent = new TrackEvent(1207, 1);
                trackEvent.addProperty("tab", "研报");
                EventFacade.report(trackEvent);
            }
        });

        // Switches on the adapter's load-more footer; the listener below runs once the list end is
        // reached.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Fetches page + 1 but leaves page as is: with page 3 loaded it fetches 4, and
                // page turns 4 only on a non-empty reply.
                ApiManager.getInstance().getHttpClient().fetchStatuses(
                        getString(R.string.status_source_param_report) ,
                        0, 0, 30,
                        0, page + 1, false, 0,
                        new ResponseListener() {
                            @Override
                            public void onResponse(Object o) {
                                // The reply is cast without a check, so a reply of another type
                                // throws ClassCastException.
                                handleStatuses((ArrayList<Status>) o);
                            }

                            public void handleStatuses(ArrayList<Status> statuses) {
                                // A null or empty page ends paging through loadMoreEnd, with page
                                // left unchanged.
                                if (statuses != null && statuses.size() != 0) {
                                    adapter.loadMoreComplete();
                                    adapter.addData(statuses);
                                    page++;
                                } else {
                                    adapter.loadMoreEnd();
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                // page is not advanced on error, so the next attempt fetches the
                                // same page.
                                adapter.loadMoreComplete();
                            }
                        });
                // Sent together with the request, before its result is known.
                TrackEvent trackEvent = new TrackEvent(1207, 2);
                trackEvent.addProperty("tab", "研报");
                EventFacade.report(trackEvent);
            }
        });


    }

    private void loadFirstPage() {
        ApiManager.getInstance().getHttpClient().fetchStatuses(
                getString(R.string.status_source_param_report) ,
                0, 0, 30, 0, 1, false, 0,
                new ResponseListener() {
                    @Override
                    public void onResponse(Object object) {
                        handleStatuses((ArrayList<Status>) object);
                    }

                    public void handleStatuses(ArrayList<Status> statuses) {
                        // Ends the refresh spinner before the reply is examined, so empty replies
                        // stop it too.
                        refreshLayout.finishRefresh();

                        if (statuses != null && statuses.size() != 0) {
                            adapter.setStatuses(statuses);
                            // Resets paging so the next load-more fetches page 2 even after
                            // earlier appends.
                            page = 1;
                        } else {
                            // An empty first page leaves the current list visible and marks
                            // load-more as done.
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // A failed first page changes neither list nor page; it only stops the
                        // spinner.
                        refreshLayout.finishRefresh();

                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_list_fragment;
    }
}
