/*
 * Shows paged cube search results for a keyword and reacts in one of two ways when a row is
 * tapped. With searchType 0 a tap opens the cube's page and follow buttons are shown. With any
 * other searchType the tapped cube goes back to the calling activity as the result. onSearch asks
 * the presenter for page 1, and load-more asks for the page held in pageNumber. Both answers
 * arrive in onCubesLoaded, which replaces or appends rows and decides whether paging goes on. A
 * local broadcast receiver keeps each row's follow state in step with changes made elsewhere.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.common.search.adapter.CubeSearchAdapter;
import com.sollenex.android.common.search.listener.CubeSearchCallbacks;
import com.sollenex.android.common.search.presenter.CubeSearchPresenter;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class CubeSearchFragment extends BaseSearchFragment implements CubeSearchCallbacks.CubeListCallback {
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.list)
    RecyclerView listView;

    /**
     * Cached root view, so the views, their bindings and the adapter are built only once for this
     * fragment instance.
     */
    private View rootView;

    /**
     * Created in setupEmptyView. It stays null until the first view is created, which is why the
     * receiver checks it.
     */
    private CubeSearchAdapter adapter;
    /**
     * Next page to request. It is reset to 1 by onSearch and advanced only after a full page of 20
     * arrives.
     */
    private int pageNumber = 1;

    @Override
    public Presenter createPresenter() {
        return createCubePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips inflating, binding and the adapter setup again.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);

        // Binding must come first, because setupEmptyView uses listView and refreshLayout.
        ButterKnife.bind(this, rootView);
        setupEmptyView(rootView);
        return rootView;
    }

    @Override
    protected void setupEmptyView(View view) {
        super.setupEmptyView(view);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off. Only load-more at the bottom fetches further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        adapter = new CubeSearchAdapter(getActivity());
        // keyword was already read from the arguments in onCreate, which runs before onCreateView.
        adapter.setHighlight(true, keyword);
        adapter.setShowFollowButton(searchType == 0);
        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(this::onItemClicked);
        // The cast picks the load-more listener type for the method reference.
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this::onLoadMore);

        setupTouchHideKeyboard(listView);
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // A position with no item yields null and the tap is ignored.
        Cube cube = (Cube) adapter.getItem(position);
        if (cube == null) return;

        if (searchType == 0) {
            TrackEvent trackEvent = new TrackEvent(1401, 0);
            trackEvent.addProperty("symbol", cube.getSymbol());
            trackEvent.addProperty("name", "0501");
            EventFacade.report(trackEvent);

            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_symbol", cube.getSymbol());
            intent.putExtra("extra_cube_id", cube.getId());
            startActivity(intent);

            if (searchListener != null) {
                // The listener is optional, so tracking is skipped when none is set.
                searchListener.onTrackEvent(4, 4, String.valueOf(cube.getId()), 0L, position);
            }
        } else {
            ((CubeSearchCallbacks.CubeSelectCallback) presenter).onCubeSelected(cube);
            // The selected cube is handed back as a Stock carrying only its name and symbol. The
            // caller's first-char flag is passed back too.
            Stock stock = new Stock();
            stock.setName(cube.getName());
            stock.setSymbol(cube.getSymbol());

            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", stock);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            if (getActivity() != null) {
                intent.putExtra("extra_has_input_first_char",
                        getActivity().getIntent().getBooleanExtra("extra_has_input_first_char", false));
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the next page for the current keyword with isAdd true, so onCubesLoaded appends
        // instead of replacing.
        LogManager.INSTANCE.debug("onLoadMore mKeyword = " + keyword + " mPage = " + pageNumber);
        ((CubeSearchCallbacks.CubeSelectCallback) presenter).loadCubes(keyword, pageNumber, 20, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        LogManager.INSTANCE.debug("onCreate bundle = " + bundle);
        if (bundle != null) {
            keyword = bundle.getString("extra_keyword");
        }

        LogManager.INSTANCE.debug("onCreate mKeyword = " + keyword);

        IntentFilter followFilter = new IntentFilter();
        followFilter.addAction("com.sollenex.android.action.followCube");
        // Registered here and unregistered in onDestroy, and the two must stay paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(followReceiver, followFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followReceiver);
    }

    public CubeSearchCallbacks.CubeSelectCallback createCubePresenter() {
        return new CubeSearchPresenter(this, keyword);
    }

    /**
     * 更新列表中组合的关注状态
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String symbol = intent.getStringExtra("extra_cube_symbol");
            final boolean following = intent.getBooleanExtra("extra_followed", false);

            // Only the first row whose symbol matches is updated, and only that row is redrawn.
            // Broadcasts without a symbol, or that arrive before the adapter exists, change
            // nothing.
            if (symbol != null && adapter != null) {
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (symbol.equals(adapter.getData().get(i).getSymbol())) {
                        adapter.getData().get(i).setFollowing(following);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onSearch(String key) {
        // A new search goes back to the top and to page 1. It re-enables load-more, which an
        // earlier short page may have turned off, and asks with isAdd false so the list is
        // replaced.
        listView.scrollToPosition(0);
        keyword = key;
        pageNumber = 1;
        adapter.setHighlight(true, key);
        adapter.setShowFollowButton(searchType == 0);
        refreshLayout.setEnableLoadMore(true);
        ((CubeSearchCallbacks.CubeSelectCallback) presenter).loadCubes(key, 1, 20, false);
    }

    @Override
    public void onCubesLoaded(String key, ArrayList<Cube> data, boolean isAdd) {
        // Drops results for an older keyword. For example, a late answer for "ab" is ignored once
        // the keyword is "abc". A null keyword accepts any result.
        if (keyword != null && !keyword.equals(key)) return;

        if (!isAdd) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();

            if (searchListener != null) {
                searchListener.onSearchLoading(true);
            }
        }
        // An empty first page leaves the list cleared, so the adapter's empty view shows.
        if ((data == null || data.size() == 0) && !isAdd) {
            refreshLayout.finishLoadMore(0);
        } else {
            if (data != null) adapter.addData(data);
            // A full page of 20 may mean more exist. For example, page 1 returning 20 rows moves
            // pageNumber to 2, and if page 2 then returns 7 rows, load-more is turned off.
            if (data != null && data.size() >= 20) {
                pageNumber++;
                refreshLayout.finishLoadMore(0);
            } else {
                refreshLayout.finishLoadMore(false);
                refreshLayout.setEnableLoadMore(false);
            }
        }
    }

    @Override
    public void onCubesReceived(ArrayList<Cube> cubeList) {
        // Used only outside searchType 0. It replaces the list with the given cubes and turns
        // paging off.
        if (searchType == 0) return;
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(false);

        if (cubeList != null && cubeList.size() != 0) {
            adapter.addData(cubeList);
            listView.smoothScrollToPosition(0);
        }
    }
}
