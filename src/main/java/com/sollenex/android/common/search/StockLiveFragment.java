/*
 * Shows live-stream search results in a paged list, with a header listing upcoming broadcasts.
 * onSearch resets paging and asks the presenter for page 1 of 10 rows, and onLoadMore asks for the
 * next page. The presenter replies through onLivesLoaded with rows, onFuturePredictions with
 * header entries, and onLivesReceived with a full replacement list. The current keyword and page
 * are shared by these methods, and any reply tagged with a keyword other than the current one is
 * dropped. Views must be bound in onCreateView before setupEmptyView runs, and onSearch does
 * nothing until the list, adapter and presenter all exist.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.search.listener.LiveSearchCallbacks;
import com.sollenex.android.common.search.adapter.LiveSearchAdapter;
import com.sollenex.android.common.search.presenter.LiveSearchPresenter;
import com.sollenex.android.cube.model.LivePredictionModel;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 直播搜索结果页fragment
 */
public class StockLiveFragment extends BaseSearchFragment implements LiveSearchCallbacks.LiveResultCallback {

    /**
     * Cached root view, so a later onCreateView on the same instance returns it instead of
     * inflating and binding again.
     */
    private View rootView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.list)
    RecyclerView listView;
    /**
     * Header row attached to the adapter. It stays hidden until onFuturePredictions gets entries,
     * and onLivesLoaded toggles its tv_live_name label.
     */
    View headerView;

    private LiveSearchAdapter adapter;

    /**
     * Next page index to request. onSearch resets it to 1, and onLivesLoaded raises it only when a
     * full page of 10 arrives.
     */
    private int page = 1;

    //是否加自选快捷模式
    private boolean quickFollowMode = false;

    @Override
    public Presenter createPresenter() {
        // The presenter gets this fragment as its result callback and the keyword held at the
        // moment it is built.
        return buildPresenter();
    }

    public LiveSearchCallbacks.LiveLoadCallback buildPresenter() {
        return new LiveSearchPresenter(this, keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse the existing view so the binding and adapter from the first call stay in place.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_live, container, false);

        // Binding must come before setupEmptyView, which dereferences listView and refreshLayout
        // right away.
        ButterKnife.bind(this, rootView);

        setupEmptyView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the argument is absent, keyword stays null, and onLivesLoaded then accepts
            // replies for any keyword.
            this.keyword = args.getString("extra_keyword");
        }
    }

    @Override
    protected void setupEmptyView(View rootView) {
        super.setupEmptyView(rootView);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off; new data comes only from onSearch or from loading more at the
        // bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        adapter = new LiveSearchAdapter();
        adapter.setHighlight(true, keyword);
        listView.setAdapter(adapter);

        // Inflated against listView for its layout params but not attached, because the adapter
        // owns the header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_live_header, listView, false);
        adapter.setHeaderView(headerView);

        // Kept hidden until onFuturePredictions has at least one upcoming item to show.
        headerView.setVisibility(View.GONE);

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        // The cast picks the load-more listener overload for the lambda.
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refresh -> onLoadMore(refresh));

        setupTouchHideKeyboard(listView);
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {

        //点击跳转
        try {
            LiveSearchModel resultItem = (LiveSearchModel) adapter.getItem(position);

            // In quick-follow mode, the row title is returned to the calling activity as the code
            // and the screen closes, skipping all normal handling.
            if (quickFollowMode && resultItem != null) {
                //需要返回股票代码
                returnStockCode(resultItem.getTitle());
                return;
            }

            if (resultItem == null || TextUtils.isEmpty(resultItem.getTitle())) {
                return;
            }

            if (searchListener != null) {
                // Report the click with the item title and its list position before navigating.
                searchListener.onTrackEvent(7, 6, resultItem.getTitle(), 0L, position);
            }
            // Navigation happens only when the item has a non-empty URL, turned into an Intent by
            // UrlRouter.
            if (!TextUtils.isEmpty(resultItem.getShowUrl()))
                startActivity(UrlRouter.buildIntent(resultItem.getShowUrl(), getContext()));

        } catch (Exception e) {
            // Any failure, including a failed cast of the item, is logged and the click is
            // ignored.
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * Requests the current page of 10. The final true marks this as a load-more call, as opposed
     * to the false sent by onSearch.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        ((LiveSearchCallbacks.LiveLoadCallback) presenter).loadLives(keyword, page, 10, true);
    }

    @Override
    public void onSearch(String keyword) {
        if (listView == null || adapter == null || presenter == null) {
            return;
        }

        // Start the new search at the top of the list.
        listView.scrollToPosition(0);
        this.keyword = keyword;
        page = 1;
        // Re-enabled because a short page from the previous search may have turned load-more off.
        refreshLayout.setEnableLoadMore(true);
        adapter.setHighlight(true, this.keyword);
        ((LiveSearchCallbacks.LiveLoadCallback) presenter).loadLives(keyword, page, 10, false);
    }

    @Override
    public void onLivesLoaded(String keyword, List<LiveSearchModel> lives, boolean loaded) {
        // Hide the label first; the end of this method shows it again if rows remain.
        if (headerView != null) {
            headerView.findViewById(R.id.tv_live_name).setVisibility(View.GONE);
        }

        // Drop stale replies. For example, if "ab" was typed and then "abc", a late reply for "ab"
        // is ignored because keyword is now "abc".
        if (this.keyword != null && !this.keyword.equals(keyword)) return;

        // A fresh search (loaded false) clears the old rows and tells the listener that loading
        // has started.
        if (!loaded) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (searchListener != null) {
                searchListener.onSearchLoading(true);
            }
        }

        // An empty first page ends the load-more spinner and leaves the list empty.
        if ((lives == null || lives.size() == 0) && !loaded) {
            refreshLayout.finishLoadMore(0);
            return;
        }


        if (lives != null) {
            adapter.addData(lives);
        }

        // A full page of 10 means more may exist. For example, 10 rows move page from 1 to 2 for
        // the next load, while 7 rows turn load-more off.
        if (lives != null && lives.size() >= 10) {
            page++;
            refreshLayout.finishLoadMore(0);
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.finishLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        }

        if (headerView != null) {
            // The label is shown only while the adapter holds at least one row.
            if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                headerView.findViewById(R.id.tv_live_name).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.tv_live_name).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFuturePredictions(String keyword, List<LivePredictionModel.FutureData> futureData) {
        // Before setupEmptyView has run there is no header to fill.
        if (headerView == null) {
            return;
        }

        try {
            LinearLayout parent = headerView.findViewById(R.id.ll_live_trailer);
            // Clear earlier trailer rows so that repeated calls replace entries instead of
            // stacking them.
            parent.removeAllViews();

            // Hidden by default and shown only when the list is non-empty, so a null or empty list
            // hides the whole header.
            headerView.setVisibility(View.GONE);
            if (futureData != null && futureData.size() > 0) {
                headerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < futureData.size(); i++) {
                    LivePredictionModel.FutureData futureBean = futureData.get(i);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_live_header_item, parent, false);

                    LinearLayout layoutTrailerItem = view.findViewById(R.id.ll_live_trailer_item);
                    TextView tvSubscribe = view.findViewById(R.id.tv_subscribe);
                    TextView tvTime = view.findViewById(R.id.tv_time);
                    TextView tvTitle = view.findViewById(R.id.tv_title);
                    TextView tvName = view.findViewById(R.id.tv_name);
                    LinearLayout layoutBottomView = view.findViewById(R.id.ll_bottom_view);

                    if (!TextUtils.isEmpty(this.keyword)) {
                        tvTitle.setText(DensityUtils.highlight(futureBean.getTitle(), this.keyword));
                    } else {
                        tvTitle.setText(futureBean.getTitle());
                    }

                    // The last entry drops its bottom margin and instead gets 22dp of bottom
                    // padding.
                    if (i == futureData.size() - 1) { //最后一个
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBottomView.getLayoutParams();
                        params.bottomMargin = 0;
                        layoutBottomView.setLayoutParams(params);
                        layoutTrailerItem.setPadding(0, 0, 0, (int) DensityUtils.dpToPx(getContext(), 22.0F));
                    }

                    // Only the first guest's name is shown. With no guests, tvName keeps its
                    // inflated text.
                    if (futureBean.getGuests() != null && futureBean.getGuests().size() > 0) {
                        String name = ((LivePredictionModel.FutureData.GuestsBean) futureBean.getGuests().get(0)).getName();
                        if (!TextUtils.isEmpty(this.keyword)) {
                            tvName.setText(DensityUtils.highlight(name, this.keyword));
                        } else {
                            tvName.setText(name);
                        }
                    }

                    // The start value is wrapped in a Date and shown as yyyy-MM-dd HH:mm.
                    tvTime.setText(com.sollenex.gear.util.DateUtil.format(new Date(futureBean.getStart()), "yyyy-MM-dd HH:mm"));

                    tvSubscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 订阅暂无操作
                        }
                    });

                    // Each entry is added with the layout params it got from being inflated
                    // against parent.
                    parent.addView(view, view.getLayoutParams());
                }
            }
        } catch (Exception e) {
            // Errors are logged, and the header may be left with only the entries added before the
            // failure.
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * 根据结果数量设置空视图
     */
    @Override
    public void onSearchDone() {
        // Nothing to do before setupEmptyView has created the adapter.
        if (adapter == null) {
            return;
        }
        // The empty view is attached only when the search produced no rows, and detached
        // otherwise.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            adapter.setEmptyView(emptyView);
        } else {
            adapter.setEmptyView(null);
        }
    }

    @Override
    public void onLivesReceived(ArrayList<LiveSearchModel> lives) {
        // Ignored when searchType is 0 or when the adapter is not ready yet. Otherwise the list is
        // replaced and paging is turned off.
        if (adapter == null || searchType == 0) {
            return;
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(false);

        // In quick-follow mode the list is left empty.
        if (!quickFollowMode && lives != null && lives.size() != 0) {
            adapter.addData(lives);
            listView.smoothScrollToPosition(0);
        }

    }

    /**
     * 从自选搜索调用时，返回股票代码
     *
     * @param code
     */
    private void returnStockCode(String code) {
        // The code goes back under extra_quick_follow_stock_code. The host activity must be an
        // AppBaseActivity for the cast and the animated finish.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("extra_quick_follow_stock_code", code);
        AppBaseActivity activity = ((AppBaseActivity) getActivity());
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finishWithAnimation(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}
