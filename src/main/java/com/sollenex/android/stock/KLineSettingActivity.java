/*
 * Settings screen for the candlestick chart. The style and the type are picked in single-choice
 * dialogs and saved to prefs at once: the style is stored as an item-index string, and the type as
 * an entry of the value array, defaulting to "before". Two drag-reorderable indicator lists,
 * primary and secondary, are loaded from IndicatorSettings and written back to prefs as JSON in
 * onPause, along with tracking events. fitListHeight expands each list to its full content height
 * and coordinates touches with the enclosing ScrollView.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.store.prefs.IndicatorSettings;
import com.sollenex.android.base.store.prefs.PrefsUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stock.adapter.IndicatorSettingAdapter;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * KLine setting activity
 */
public class KLineSettingActivity extends BaseActivity implements View.OnClickListener{


    private View styleLayout;
    private View typeLayout;

    private TextView styleValueView;
    private TextView typeValueView;

    /**
     * These adapters hold the live, user-reordered indicator lists that onPause serializes.
     */
    private IndicatorSettingAdapter primaryAdapter = null;
    private IndicatorSettingAdapter secondaryAdapter = null;

    /**
     * fitListHeight uses this ScrollView to stop it from stealing touches while a list is being
     * dragged.
     */
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("K线指标设置");
        setContentView(R.layout.activity_stock_kline_setting);
        initViews();
    }

    private void initViews() {
        styleLayout = findViewById(R.id.kline_style);
        typeLayout = findViewById(R.id.kline_type);
        styleValueView = (TextView) findViewById(R.id.kline_style_value);
        typeValueView = (TextView) findViewById(R.id.kline_type_value);
        scrollView = (ScrollView)findViewById(R.id.sv_container);

        // read setting
        String settingValue = PrefsUtil.getString(ResourceUtil.getString(R.string.key_setting_kline_style),
                ResourceUtil.getString(R.string.value_setting_kline_style_hollow), this);
        // The style pref stores the chosen item index as a decimal string. parseInt throws
        // NumberFormatException if the stored text, or the default resource, is not numeric.
        int settingIndex = Integer.parseInt(settingValue);
        setStyleLabel(settingIndex);

        // The type pref holds an entry of labels_setting_kline_type_value, not a display name.
        settingValue = PrefsUtil.getString("key_kline_type",
                "before", this);
        setTypeLabel(settingValue);

        styleLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        setupPrimaryChart();
        setupSecondaryChart();
    }

    // setup primary listview
    private void setupPrimaryChart() {
        // 可拖拽列表
        DynamicListView mPrimaryChartListView = (DynamicListView) findViewById(R.id.primary_chart_items);
        mPrimaryChartListView.setDivider(null);
        mPrimaryChartListView.enableDragAndDrop();
        // A drag starts only from the row child with id drag_handle, so the rest of each row stays
        // tappable.
        mPrimaryChartListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

        primaryAdapter = new IndicatorSettingAdapter(this);
        // The adapter's item list becomes the source of truth for order; onPause saves it under
        // the primary key.
        primaryAdapter.setItems(IndicatorSettings.getPrimaryItems(getApplicationContext()));
        mPrimaryChartListView.setAdapter(primaryAdapter);

        // The listener only records a tracking event; DynamicListView and the adapter perform the
        // reorder itself.
        mPrimaryChartListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int oldPosition, int newPosition) {

                TrackEvent event = new TrackEvent(1607, 4);
                EventTracker.getInstance().track(event);
            }
        });

        // This must run after setAdapter, because it measures the adapter's rows; with no adapter
        // the height stays unchanged.
        fitListHeight(mPrimaryChartListView);
    }

    private void setupSecondaryChart() {
        // 可拖拽列表
        DynamicListView mSecondaryChartListView = (DynamicListView) findViewById(R.id.secondary_chart_items);
        mSecondaryChartListView.setDivider(null);
        mSecondaryChartListView.enableDragAndDrop();
        mSecondaryChartListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

        secondaryAdapter = new IndicatorSettingAdapter(this);
        // The setup mirrors the primary list, using the secondary items, which are saved under the
        // secondary key on pause.
        secondaryAdapter.setItems(IndicatorSettings.getSecondaryItems(getApplicationContext()));
        mSecondaryChartListView.setAdapter(secondaryAdapter);

        mSecondaryChartListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int oldPosition, int newPosition) {

                TrackEvent event = new TrackEvent(1607, 4);
                EventTracker.getInstance().track(event);
            }
        });

        fitListHeight(mSecondaryChartListView);
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        // Only the style and type rows are registered with this listener; other ids fall through.
        switch (viewId){
            case R.id.kline_type:
                showTypeDialog();
                break;
            case R.id.kline_style:
                showStyleDialog();
                break;
            default:
                break;
        }
    }

    private void showStyleDialog(){
        final String settingKey = ResourceUtil.getString(R.string.key_setting_kline_style);
        final String defaultValue = PrefsUtil.getString(settingKey,
                ResourceUtil.getString(R.string.value_setting_kline_style_hollow), this);
        // The stored index preselects the current choice in the dialog.
        int defaultIndex = Integer.parseInt(defaultValue);
        new MaterialDialog.Builder(this)
                .title(R.string.kline_style_label)
                .items(R.array.labels_setting_kline_style)
                .itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // save setting
                        PrefsUtil.putString(settingKey, String.valueOf(i), KLineSettingActivity.this);

                        setStyleLabel(i);

                        materialDialog.dismiss();

                        TrackEvent event = new TrackEvent(1607, 0);
                        // Index 0 is tracked as "empty" and every other index as "solid".
                        event.addProperty("state", i == 0 ? "empty" : "solid");
                        EventTracker.getInstance().track(event);
                        return true;
                    }
                })
                .show();

    }

    private void showTypeDialog(){
        final String defaultValue = PrefsUtil.getString("key_kline_type",
                "before", this);
        // The name and value arrays are parallel by index, so the stored value's position also
        // selects the matching display name.
        List<?> valueList = Arrays.asList(ResourceUtil.getTextArray(R.array.labels_setting_kline_type_value));
        int defaultIndex = valueList.indexOf(defaultValue);
        new MaterialDialog.Builder(this)
                .title(R.string.kline_type_label)
                .items(R.array.labels_setting_kline_type_name)
                .itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The chosen position is mapped back through the parallel value array, and
                        // that value, not the name, is stored.
                        String value = ResourceUtil.getTextArray(R.array.labels_setting_kline_type_value)[i].toString();
                        // save setting
                        PrefsUtil.putString("key_kline_type", value, KLineSettingActivity.this);

                        setTypeLabel(value);

                        materialDialog.dismiss();

                        TrackEvent event = new TrackEvent(1607, 5);
                        event.addProperty("state", typeNameOf(value));
                        EventTracker.getInstance().track(event);
                        return true;
                    }
                })
                .show();
    }

    private void setStyleLabel(int style) {
        CharSequence[] names = ResourceUtil.getTextArray(R.array.labels_setting_kline_style);
        // The stored index is used directly; an index outside the names array throws
        // ArrayIndexOutOfBoundsException.
        styleValueView.setText(names[style]);
    }

    private void setTypeLabel(String value){
        typeValueView.setText(typeNameOf(value));
    }

    private String typeNameOf(String value) {
        List<?> valueList = Arrays.asList(ResourceUtil.getTextArray(R.array.labels_setting_kline_type_value));
        CharSequence[] names = ResourceUtil.getTextArray(R.array.labels_setting_kline_type_name);
        // value → its index in the value array → the name at the same index. A value not found
        // gives -1, and the lookup throws.
        CharSequence name = names[valueList.indexOf(value)];
        return name.toString();
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onPause() {
        if (primaryAdapter != null) {
            // Saving on every pause persists the reordering without an explicit save action; the
            // list is written as JSON of ArrayList<IndicatorSettingItem>.
            PrefsUtil.saveString(getString(R.string.key_primary_chart_setting),
                    GsonHolder.getGson().toJson(primaryAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
                    }.getType()), this);
        }

        if (secondaryAdapter != null) {
            PrefsUtil.saveString(getString(R.string.key_secondary_chart_setting),
                    GsonHolder.getGson().toJson(secondaryAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
                    }.getType()), this);
        }

        // Records the final order of each list as its keys joined by commas.
        TrackEvent event = new TrackEvent(1607, 3);
        event.addProperty("type", "main");
        event.addProperty("order", joinOrderKeys(primaryAdapter.getItems()));
        EventTracker.getInstance().track(event);

        TrackEvent event2 = new TrackEvent(1607, 3);
        event2.addProperty("type", "vice");
        event2.addProperty("order", joinOrderKeys(secondaryAdapter.getItems()));
        EventTracker.getInstance().track(event2);

        super.onPause();
    }

    private String joinOrderKeys(List<IndicatorSettingItem> items) {
        StringBuilder builder = new StringBuilder();
        // Commas go only between items, so keys MA and BOLL give "MA,BOLL", one key gives itself,
        // and an empty list gives "".
        for (int i = 0; i < items.size(); i++) {
            builder.append(items.get(i).getKey());
            if (i < items.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public void fitListHeight(ListView listView){
        // While a finger is down or moving, the ScrollView is barred from intercepting, so drags
        // reach the list; ACTION_UP lifts the bar. Returning false leaves the event to the list
        // itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Each row is measured unconstrained (0, 0 is UNSPECIFIED), and the heights are
                // summed.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The height is the rows plus the dividers between them; the dividers are cleared in
            // setup, so their height is 0. For example, 3 rows of 48 px give 144, which lets the
            // list show every row without scrolling inside the ScrollView.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.invalidate();
        }
    }

}
