/*
 * Hosts a MarketChangesView inside a FrameLayout that is built once and reused, and feeds it
 * stock, change events, a click listener and minute price data. Each setter stores its value and,
 * if the chart view already exists, pushes it straight through; onCreateView replays the stored
 * values into every newly built chart view. Minute data is fetched through the injected
 * ChartDataClient when a timestamp is set, and again on a 30 second schedule. The schedule starts
 * in onCreateView and is cancelled in onDestroyView or onDestroy.
 */
package com.sollenex.android.stockchart.MarketChanges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.fragment.LazyFragment;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.api.ChartDataClient;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.util.StockUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Description: Wrapper for chartView, basically shields from chartView
 */

public class MarketChangesFragment extends LazyFragment {
    public MarketChangesView chartView;
    private List<DyNamicData> changesData;
    private ChartStock stock;
    private long timestamp;
    private FrameLayout container;
    private MarketChangesView.OnDynamicClickListener changesListener;
    public static String EXTRA_HEIGHT = "extra_height";

    private ChartDataClient dataLoader;
    private Subscription subscription;

    /**
     * Will start updating every 30 sec when fragment is visible to user
     */
    private void startPeriodicRefresh() {
        // The initial delay is 0, so the first refresh attempt runs as soon as the view is
        // created. The task only holds the fragment weakly, through RefreshAction.
        subscription = ThreadPools.ioWorker.schedulePeriodically(new RefreshAction(this), 0, 30, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroy can run after onDestroyView, so the field is nulled here and the second cancel
        // is skipped.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void refreshIfVisible() {
        // stock must be set because loadTimeSharing reads its symbol and type.
        if (stock != null && isVisibleToUser()) {
            loadTimeSharing();
        }
    }

    private boolean isVisibleToUser() {
        // Visible only if this fragment and every ancestor fragment are resumed and have the
        // user-visible hint. For example, a child of a resumed parent whose own hint is false
        // returns false, so hidden pager pages skip network refreshes.
        boolean result = isResumed() && getUserVisibleHint();
        Fragment enclosingFragment = this;
        while (enclosingFragment.getParentFragment() != null) {
            enclosingFragment = enclosingFragment.getParentFragment();
            result = result && enclosingFragment.isResumed() && enclosingFragment.getUserVisibleHint();
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The container survives view recreation, so its size is set only once. The height is read
        // from the arguments in dp and converted to px, with a default of 150 dp. The get() check
        // tells an absent key apart from a stored 0.
        if (this.container == null) {
            this.container = new FrameLayout(getContext());
            int extraHeight = 150;
            if (getArguments() != null && getArguments().get(EXTRA_HEIGHT) != null) {
                extraHeight = getArguments().getInt(EXTRA_HEIGHT);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int)DensityUtils.dpToPx(getContext(), extraHeight));
            this.container.setLayoutParams(params);
        }
        // A fresh chart view is built on every call, so all stored state is copied into it here;
        // removeAllViews below drops the previous chart view from the reused container.
        chartView = new MarketChangesView(getActivity());
        chartView.setSimpleMode(true);
        chartView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chartView.setPeriod("1d");
        if (stock != null) {
            chartView.setStock(stock);
        }
        if (changesData != null && changesData.size() > 0) {
            chartView.setChangesData(changesData);
        }
        if (changesListener != null) {
            chartView.setOnDynamicClickListener(changesListener);
        }
        this.container.removeAllViews();
        this.container.addView(chartView);
        startPeriodicRefresh();
        return this.container;
    }

    private void loadTimeSharing() {
        // Nothing is fetched until both a loader and a nonzero timestamp have been set.
        // setTimestamp and the periodic refresh both end up here.
        if (dataLoader == null || timestamp == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("indicator", "minute");
        params.put("period", "1d");

        params.put("timestamp", timestamp + "");
        // The request type is derived from the stock type. Failures are only printed, so the chart
        // keeps whatever data it last showed.
        dataLoader.fetchMinute(params, ChartUtils.requestTypeOf(stock.getType()), new ChartCallback<TimeSharingList>("1d") {
            @Override
            public void onSuccess(TimeSharingList data) {
                onTimeSharingLoaded(data);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * High and low from the response overwrite the stock's values only when present; the updated
     * stock is then re-applied to the chart before the new series is set and redrawn.
     */
    private void onTimeSharingLoaded(TimeSharingList timeSharingList) {
        if (timeSharingList != null && timeSharingList.high != null) {
            stock.setHigh(timeSharingList.high);
        }

        if (timeSharingList != null && timeSharingList.low != null) {
            stock.setLow(timeSharingList.low);
        }
        chartView.setStock(stock);
        chartView.setData(timeSharingList);
        chartView.redraw();
    }



    public void setDataLoader(ChartDataClient dataLoader) {
        this.dataLoader = dataLoader;
    }

    public void setChangesData(List<DyNamicData> changesData) {
        // A copy is reversed, so the caller's list keeps its order; the argument must not be null.
        List<DyNamicData> reversed = new ArrayList<>(changesData);
        Collections.reverse(reversed);
        this.changesData = reversed;
        if (chartView != null) {
            chartView.setChangesData(reversed);
            chartView.redraw();
        }
    }

    public void setTimestamp(long timestamp) {
        // Setting the timestamp fetches at once, without the visibility check that the periodic
        // refresh applies.
        this.timestamp = timestamp;
        loadTimeSharing();
    }

    public void setChangesListener(MarketChangesView.OnDynamicClickListener changesListener) {
        this.changesListener = changesListener;
        if (chartView != null) {
            chartView.setOnDynamicClickListener(changesListener);
        }
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
        // With no chart view yet, the stock is only stored; onCreateView applies it later.
        if (chartView != null) {
            chartView.setStock(stock);
            refreshIfVisible();
        }

    }

    public ChartStock getStock() {
        return stock;
    }

    /**
     * The scheduled action keeps only a weak reference, so a pending tick does not keep the
     * fragment reachable. Once the fragment is collected, each tick returns without doing
     * anything.
     */
    private static class RefreshAction implements Action0 {
        private WeakReference<MarketChangesFragment> fragmentRef = null;

        public RefreshAction(MarketChangesFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void call() {
            if (fragmentRef == null || fragmentRef.get() == null) { return; }
            // Even when the fragment is alive, a refresh also needs StockUtils.shouldRefresh() to
            // pass and the fragment to be visible.
            if (StockUtils.shouldRefresh()) {
                fragmentRef.get().refreshIfVisible();
            }
        }
    }
}
