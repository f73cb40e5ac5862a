/*
 * Shows the index list for one first-level category and one of its sub-categories inside a
 * pull-to-refresh RecyclerView. The first-level category's sub-category names are laid out in rows
 * of spanCount. The "全部" view fetches one comma-joined row at a time, starting at row 0 and adding
 * the next row on each load-more; any other sub-category fetches only its own name. Lists are read
 * from CacheManager under "category-subCategory" keys and refreshed from getIndexMassList, and the
 * replies are written back to the cache. Only the four-argument constructor sets the categories;
 * the other constructors inflate the layout and stop.
 */
package com.sollenex.fund.quoation.index;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassCategoryRsp;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassListRsp;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.CacheManager;

import java.util.List;

public class IndexMassListView extends FrameLayout {

    private CommonRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private IndexMassAdapter listAdapter;
    private IndexMassListRsp data;
    private IndexMassListRsp localData;
    /**
     * Most recent successful reply from either request.
     */
    private IndexMassListRsp lastResponse;


    //翻页功能
    private int pageIndex = 0;

    //tag选项的每行个数
    private int spanCount = 4;

    //存储所有tag的行数信息
    private String[][] gridRows;

    //当前选择的分类
    private String currentSubCategory = "";

    /**
     * Used only to register request subscribers; when it is null, requests still run without being
     * registered.
     */
    private FunctionPage page;
    private IndexMassCategoryRsp.FirstCategory firstCategory;
    private IndexMassCategoryRsp.FirstCategory.SecondCategory secondCategory;

    public IndexMassListView(@NonNull Context context) {
        super(context);
        initView();
    }

    public IndexMassListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexMassListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only this constructor sets page and both categories, and it does so before initView, which
     * needs them to load data.
     */
    public IndexMassListView(@NonNull Context context, @NonNull FunctionPage function, @NonNull IndexMassCategoryRsp.FirstCategory firstCategory, @NonNull IndexMassCategoryRsp.FirstCategory.SecondCategory secondCategory) {
        super(context);
        this.page = function;
        this.firstCategory = firstCategory;
        this.secondCategory = secondCategory;
        initView();
    }

    private void initView() {
        // Inflated before the category check, so every constructor yields the same layout even
        // when no data will load.
        ViewInflater.inflate(R.layout.index_mass_list, this);
        refreshLayout = this.findViewById(R.id.crl_content);
        // The plain view constructors reach this point with no categories and return here, leaving
        // no listeners, adapter or request.
        if (firstCategory == null || secondCategory == null) {
            return;
        }
        // Pull-to-refresh re-fetches the current sub-category string with isRefresh true, so the
        // reply replaces the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchSubCategory(firstCategory.categoryName, currentSubCategory, true);
            }
        });


        recyclerView = refreshLayout.getRecyclerView();
        if (secondCategory.subCategoryName.equals("全部")) {
            listAdapter = new IndexMassAdapter(1, page);
            ListDividerDecoration divider = new ListDividerDecoration(ResourceUtil.getColor(R.color.line));
            divider.setDrawLastDivider(false);
            divider.setInsets(16, 0);
            // 下载加载更多（全部界面）
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Load-more asks for the row after the last one loaded: with pageIndex 0 it
                    // requests row 1. Past the last row getRowNames returns "", which finishes the
                    // load-more without a request.
                    String subCategory = getRowNames(pageIndex + 1);
                    if (TextUtils.isEmpty(subCategory)) {
                        showNoMoreData();
                        return;
                    }
                    fetchFirstCategoryData(firstCategory.categoryName, subCategory);
                }
            });
        } else {
            // 加载更多（只有nav栏的界面）
            refreshLayout.setEnableLoadMore(true);
            // No load-more listener is set on this path; showNoMoreData only finishes the
            // load-more state.
            listAdapter = new IndexMassAdapter(-1, page);
            showNoMoreData();
        }
        recyclerView.setAdapter(listAdapter);
        // The grid must exist before currentSubCategory is chosen, because getRowNames(0) reads
        // gridRows.
        buildGrid(firstCategory.subs, spanCount);

        if (secondCategory.subCategoryName.equals("全部")) {
            // With sub-categories a, b, c, d, e and spanCount 4, row 0 gives "a,b,c,d,", which is
            // both the request parameter and part of the cache key.
            currentSubCategory = getRowNames(0);
        } else {
            currentSubCategory = secondCategory.subCategoryName;
        }

        // An empty string, from no sub-categories or an empty name, means nothing is requested;
        // setData(null) returns at once, so the list stays empty.
        if (TextUtils.isEmpty(currentSubCategory)) {
            setData(null);
            return;
        }
        // On a cache hit, the cached list is shown and the follow-up request runs with isRefresh
        // false, so its reply only rewrites the cache and the screen keeps the cached list. On a
        // miss, the request runs with isRefresh true and its reply fills the list.
        localData = CacheManager.getInstance(getContext()).get(firstCategory.categoryName + "-" + currentSubCategory, IndexMassListRsp.class);
        if (localData != null) {
            Logger.d(firstCategory.categoryName + "-" + currentSubCategory, "本地数据");
            refreshLayout.finishRefreshWithDelay();
            setData(localData);
            fetchSubCategory(firstCategory.categoryName, currentSubCategory, false);
        } else {
            Logger.d(firstCategory.categoryName + "-" + currentSubCategory, "不存在本地数据，请求数据");
            fetchSubCategory(firstCategory.categoryName, currentSubCategory, true);
        }
    }

    /**
     * rows is the ceiling of FeeCalculator.calculate for the sub-category count and spanCount.
     * Each name goes to row index / spanCount and column index % spanCount. With 6 names and
     * spanCount 4, row 0 holds names 0–3 and row 1 holds names 4–5 followed by two nulls, which
     * getRowNames skips. A null subs list gives an empty grid.
     */
    private void buildGrid(List<IndexMassCategoryRsp.FirstCategory.SecondCategory> subs, int spanCount) {
        //通过总数
        int rows = subs == null ? 0 : (int) Math.ceil(FeeCalculator.calculate((double) subs.size(), (double) spanCount, 2));
        gridRows = new String[rows][spanCount];
        if (subs != null) {
            for (int index = 0; index < subs.size(); index++) {
                gridRows[index / spanCount][index % spanCount] = subs.get(index).subCategoryName;
            }
        }

    }

    /**
     * Replaces the list and resets paging to row 0. A null argument is ignored and leaves the
     * list, pageIndex and the refresh state unchanged.
     */
    public void setData(IndexMassListRsp data) {
        if (data == null) {
            return;
        }
        this.data = data;
        pageIndex = 0;
        listAdapter.setCategories(data.firstCategoryData);
        refreshLayout.finishRefreshWithDelay();
    }

    /**
     * Adds a load-more page after the current rows and advances pageIndex, so the next load-more
     * asks for the following row. The argument must be non-null; the only caller checks this
     * first.
     */
    public void appendData(IndexMassListRsp data) {
        this.data = data;
        listAdapter.addCategories(data.firstCategoryData);
        refreshLayout.finishLoadMore();
        pageIndex++;
    }

    public void showNoMoreData() {
        refreshLayout.finishLoadMore();
    }

    /**
     * Joins the non-null names of one grid row, each followed by a comma, so a full row of a, b,
     * c, d gives "a,b,c,d,". A row index past the end returns "", and so does a null grid.
     */
    private String getRowNames(int rowIndex) {
        StringBuilder builder = new StringBuilder();
        if (gridRows != null) {
            if (gridRows.length - 1 < rowIndex) {
                return "";
            }
            for (int columnIndex = 0; columnIndex < gridRows[rowIndex].length; columnIndex++) {
                if (gridRows[rowIndex][columnIndex] != null) {
                    builder.append(gridRows[rowIndex][columnIndex] + ",");
                }
            }
        }

        return builder.toString();
    }

    /**
     * isRefresh true means the reply replaces the list; false means it is only cached. Errors only
     * stop the refresh animation and leave the current list.
     */
    private void fetchSubCategory(String category, String subCategory, boolean isRefresh) {
        HttpSubscriber<IndexMassListRsp> subscriber = new HttpSubscriber<IndexMassListRsp>() {

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshWithDelay();
            }

            @Override
            public void onRspError(int errorCode, String errorDesc) {
                super.onRspError(errorCode, errorDesc);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshWithDelay();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshWithDelay();
            }

            @Override
            public void onNext(IndexMassListRsp response) {
                refreshLayout.finishRefreshWithDelay();
                refreshLayout.finishRefresh();
                // After the first successful reply, pull-to-refresh is turned off for this view.
                refreshLayout.setEnableRefresh(false);
                lastResponse = response;
                // Built from the arguments, so it matches the key initView reads for the same
                // sub-category.
                String key = category + "-" + subCategory;
                CacheManager.getInstance(IndexMassListView.this.getContext()).put(key, response);
                if (isRefresh) {
                    Logger.d(firstCategory.categoryName + "-" + subCategory, "请求数据刷新ui");
                    setData(lastResponse);
                }
            }
        };
        // Views built without a page still send the request, just without registering the
        // subscriber.
        if (page != null) {
            page.addSubscription(subscriber);
        }
        FundHttpManager.getInstance().getTradeApi2()
                .getIndexMassList(category, subCategory, subscriber);
    }

    /**
     * Load-more request for a comma-joined row of sub-categories. An error or an empty reply
     * finishes the load-more without advancing pageIndex, so the next load-more asks for the same
     * row again.
     */
    private void fetchFirstCategoryData(String category, String subCategory) {
        HttpSubscriber<IndexMassListRsp> subscriber = new HttpSubscriber<IndexMassListRsp>() {

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRspError(int errorCode, String errorDesc) {
                super.onRspError(errorCode, errorDesc);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onNext(IndexMassListRsp response) {
                if (response == null || response.firstCategoryData == null || response.firstCategoryData.isEmpty()) {
                    showNoMoreData();
                    return;
                }
                lastResponse = response;

                // 依次存入缓存
                for (IndexMassListRsp.FirstCategoryData datum : lastResponse.firstCategoryData) {
                    // Each group in the reply is cached under its own category-subCategoryName
                    // key, not under the joined row string sent in the request.
                    String key = category + "-" + datum.subCategoryName;
                    CacheManager.getInstance(IndexMassListView.this.getContext()).put(key, datum);
                }

                appendData(lastResponse);
            }
        };
        if (page != null) {
            page.addSubscription(subscriber);
        }
        FundHttpManager.getInstance().getTradeApi2()
                .getIndexMassList(category, subCategory, subscriber);
    }

}
