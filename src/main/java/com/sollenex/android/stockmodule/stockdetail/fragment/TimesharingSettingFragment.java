/*
 * Settings screen with one drag-to-reorder list of time-sharing chart indicators inside a scroll
 * view. onCreateView finds the scroll view before building the list, because the list's touch
 * listener uses it. The order lives only in the adapter until onPause serializes it to JSON and
 * saves it through ChartSettingStorage, and moving an item only reports a tracking event.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.ChartSettingStorage;
import com.sollenex.android.stockmodule.chartsetting.IndicatorSettings;
import com.sollenex.android.stockmodule.stockdetail.adapter.IndicatorSettingAdapter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

/**
 * 分时副图指标设置
 */

public class TimesharingSettingFragment extends AppBaseFragment {

    /**
     * Null until onCreateView builds the list; onPause skips saving while it is null.
     */
    private IndicatorSettingAdapter timesharingAdapter = null;
    private View rootView;
    private ScrollView scrollContainer;

    public static TimesharingSettingFragment newInstance() {
        return new TimesharingSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stock_kline_timesharing_setting, container, false);
        // Assigned before setupTimesharingList so fitListToContent's touch listener has the scroll
        // view to toggle.
        scrollContainer = rootView.findViewById(R.id.sv_container);
        setupTimesharingList();
        return rootView;
    }

    private void setupTimesharingList() {
        DynamicListView timesharingListView = (DynamicListView) rootView.findViewById(R.id.time_sharing_chart_items);
        timesharingListView.setDivider(null);
        timesharingListView.enableDragAndDrop();
        timesharingListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        // Built with 0, where the K-line lists pass 1, and filled from
        // IndicatorSettings.timeSharingIndicators.
        timesharingAdapter = new IndicatorSettingAdapter(getActivity(), 0);
        timesharingAdapter.setItems(IndicatorSettings.timeSharingIndicators(getHostApplication()));
        timesharingListView.setAdapter(timesharingAdapter);
        timesharingListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                EventFacade.report(new TrackEvent(1607, 4));
            }
        });
        fitListToContent(timesharingListView);
    }

    @Override
    public void onPause() {
        // Saves the full item list in its current order; unlike the K-line screen, no order event
        // is reported here.
        if (timesharingAdapter != null) {
            String settingStr = GsonHolder.getInstance().toJson(timesharingAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
            }.getType());
            ChartSettingStorage.setTimeSharingChartSetting(settingStr);
        }
        super.onPause();
    }

    //解决listView 与scrollView 的滑动事件冲突
    public void fitListToContent(ListView mListView) {
        // The scroll view may intercept again only after ACTION_UP; every other action keeps
        // interception off while the list is touched.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollContainer.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollContainer.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        ListAdapter mListAdapter = mListView.getAdapter();
        if (mListAdapter == null) {
            return;
        }
        // Height is the sum of all rows plus dividers between them; after setDivider(null) the
        // divider term is zero.
        int totalHeight = 0;
        for (int i = 0, len = mListAdapter.getCount(); i < len; i++) {
            View listItem = mListAdapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * (mListAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
        mListView.invalidate();
    }
}
