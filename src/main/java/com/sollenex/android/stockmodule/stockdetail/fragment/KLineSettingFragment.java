/*
 * Builds the K-line chart settings screen: one inflated layout holding a qk switch, a history
 * trade switch with a red-dot hint, three rows (style, type, auxiliary chart count) that open
 * bottom-sheet single-choice dialogs, and two drag-to-reorder indicator lists. Each dialog choice
 * and switch change is written to its preference store when made, and the row label is refreshed
 * from the same stored value. The two list orders live only in their adapters until onPause
 * serializes them to JSON and saves them. User actions are reported as TrackEvent objects through
 * EventFacade.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.commonui.widget.SNBToast;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.ChartSettingStorage;
import com.sollenex.android.stockmodule.chartsetting.IndicatorSettings;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.stockdetail.KLineSettingExplainActivity;
import com.sollenex.android.stockmodule.stockdetail.adapter.IndicatorSettingAdapter;
import com.sollenex.android.stockmodule.stockdetail.adapter.SingleChoiceAdapter;
import com.sollenex.android.stockmodule.util.RecyclerDecorations;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements View.OnClickListener itself so the style, type and aux-count rows share one onClick
 * that dispatches by view id.
 */
public class KLineSettingFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Adapters of the two reorderable lists; they stay null until setupPrimaryChartList and
     * setupSecondaryChartList run, and their items are what onPause persists.
     */
    private IndicatorSettingAdapter primaryAdapter = null;
    private IndicatorSettingAdapter secondaryAdapter = null;
    private View rootView;
    /**
     * Outer scroll view whose touch interception fitListToContent's listener turns off while a
     * list is being touched.
     */
    private ScrollView containerScroll;

    private View styleView;
    private TextView styleValueText;
    private View typeView;
    private TextView typeValueText;
    private View multiAuxView;
    private TextView multiAuxValueText;
    private View qkExplainView;
    private SwitchButton qkEnableSwitch;
    private SwitchButton historySwitch;
    private ImageView historyRedDot;
    private ImageView historyExplainIcon;

    /**
     * Package-private flag set true only by the consent dialog's positive button, and reset to
     * false by the cancel button and at the start of every history switch change.
     */
    boolean historyEnabledByUser = false;

    public static KLineSettingFragment newInstance() {
        return new KLineSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater rather than the one passed in, with
        // attachToRoot false so the fragment manager attaches the view.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stock_kline_setting, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Binds the views, seeds switches and value labels from stored settings, then attaches
     * listeners and builds both lists.
     */
    private void initViews(View rootView) {
        styleView = rootView.findViewById(R.id.kline_style);
        typeView = rootView.findViewById(R.id.kline_type);
        multiAuxView = rootView.findViewById(R.id.kline_multi_aux);
        styleValueText = (TextView) rootView.findViewById(R.id.kline_style_value);
        typeValueText = (TextView) rootView.findViewById(R.id.kline_type_value);
        multiAuxValueText = (TextView) rootView.findViewById(R.id.kline_multi_aux_value);
        containerScroll = rootView.findViewById(R.id.sv_container);
        qkExplainView = rootView.findViewById(R.id.qk_explain);
        qkEnableSwitch = rootView.findViewById(R.id.qk_enable);

        // 历史成交点切换按钮
        View historyTradeLayout = rootView.findViewById(R.id.history_trade_layout);
        // The whole history-trade row is visible only when StockPreferences.isShowHistoryTrade
        // returns true (false is the default passed in); when hidden, its switch and icon are
        // still bound below.
        if (StockPreferences.isShowHistoryTrade(false)) {
            historyTradeLayout.setVisibility(View.VISIBLE);
        } else {
            historyTradeLayout.setVisibility(View.GONE);
        }

        historyRedDot = (ImageView) rootView.findViewById(R.id.history_layout_pot);
        historyExplainIcon = (ImageView) rootView.findViewById(R.id.history_explain);
        historySwitch = (SwitchButton) rootView.findViewById(R.id.history_enable);

        // The switch is seeded before its listener is attached, so the stored value is not written
        // straight back when the screen opens.
        qkEnableSwitch.setCheckedImmediately(IndicatorSettings.isQkEnabled());
        qkEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The qk toggle is saved straight to IndicatorSettings on every change, with no
                // confirmation step.
                IndicatorSettings.setQkEnabled(isChecked);
            }
        });

        qkExplainView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes "qk" under extra_kline_indicator_type; the history icon below opens the
                // same activity with "history".
                Intent intent = new Intent(getActivity(), KLineSettingExplainActivity.class);
                intent.putExtra("extra_kline_indicator_type", "qk");
                startActivity(intent);
            }
        });

        // Seeded from isKlineHistoryQk before the listener is set, for the same reason as the qk
        // switch.
        historySwitch.setCheckedImmediately(StockPreferences.isKlineHistoryQk(false));
        historySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Any user change of the switch hides the red dot and stores that it was
                // dismissed, so refreshRedDot keeps it hidden on later visits.
                historyEnabledByUser = false;
                historyRedDot.setVisibility(View.GONE);
                StockPreferences.getStockNameStorage().putBoolean("kline_history_option_red_dot_save", true);

                // Read before it is set below; false means consent has not been shown yet, or was
                // cancelled the last time it was shown.
                final boolean firstOpenKlineHistory = StockPreferences.getStockNameStorage().getBoolean("kline_history_option_button", false);

                // Turning on the first time shows a consent dialog, and its buttons decide the
                // final state; until one is pressed the switch shows checked but StockPreferences
                // is not yet updated. Turning off always applies at once.
                if (isChecked) {
                    if (!firstOpenKlineHistory) {
                        // The flag is set as the dialog appears; the negative button puts it back
                        // to false, so the next attempt to turn the switch on asks again.
                        StockPreferences.getStockNameStorage().putBoolean("kline_history_option_button", true);
                        AlertDialogBuilder.DialogBuilder.create(getContext())
                                .setMessage((CharSequence) "为提高您的使用体验，您有权自主选择是否开启本功能，若您点击开启，则您在示例应用绑定的甲券商或乙券商账户的历史交易信息（交易价格、数量、时点）将在K线图上予以体现，该等信息仅您个人可见，第三方无法访问该等信息。<br>该等信息仅加密保存在您所使用的设备缓存中，我们不会对此采取收集、存储、对外提供及除本项功能外的使用行为。<br>历史交易信息仅供参考，实际情况以交易涉及的券商记录为准。")
                                .setNegativeButton(getString(R.string.cancel), new OnViewClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        historyEnabledByUser = false;
                                        // Cancel unchecks the switch through applyHistoryState,
                                        // which also stores false and reports a close event.
                                        applyHistoryState(false);
                                        StockPreferences.getStockNameStorage().putBoolean("kline_history_option_button", false);
                                    }
                                })
                                .setPositiveButton("立即开启", new OnViewClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        historyEnabledByUser = true;
                                        applyHistoryState(true);

                                        if (!firstOpenKlineHistory) {
                                            SNBToast toast = new SNBToast(getContext());
                                            toast.setBackgroundDrawable(DrawableUtil.getDrawable(getContext().getResources(), R.drawable.bg_toast_3b7eee_20dp)).setMessage("已开启").show();
                                        }
                                    }
                                });
                    } else {
                        // Consent was already recorded, so the preference is stored without a
                        // dialog.
                        applyHistoryState(true);
                    }
                } else {
                    applyHistoryState(false);
                }
            }
        });

        historyExplainIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getActivity(), KLineSettingExplainActivity.class);
                intent.putExtra("extra_kline_indicator_type", "history");

                startActivity(intent);
                // Opening the explanation also counts as having seen the option, so the red dot is
                // hidden and its dismissal stored, as the switch handler does.
                historyRedDot.setVisibility(View.GONE);
                StockPreferences.getStockNameStorage().putBoolean("kline_history_option_red_dot_save", true);
            }
        });

        // Labels are filled from the same keys and defaults the dialogs read: style index 0 and
        // kline type "before".
        updateStyleText(ChartSettingStorage.getKlineStyle(0));
        updateMultiAuxText();
        updateTypeText(StorageHelper.getInstance(getContext()).getString("key_kline_type", "before"));

        styleView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        multiAuxView.setOnClickListener(this);

        refreshRedDot();

        setupPrimaryChartList();
        setupSecondaryChartList();
    }

    /**
     * Used by both dialog buttons and the switch listener; it sets the switch, stores the value in
     * StockPreferences and reports "open" or "close", in that order.
     */
    private void applyHistoryState(boolean enabled) {
        historySwitch.setCheckedImmediately(enabled);
        StockPreferences.setKlineHistoryQk(enabled);
        TrackEvent event = new TrackEvent(1607, 2);

        event.addProperty("state", enabled ? "open" : "close");
        event.addProperty("name", "历史买卖点");
        EventFacade.report(event);
    }

    /**
     * Shows the red dot until "kline_history_option_red_dot_save" has been stored true, which the
     * switch listener and the explain icon do.
     */
    private void refreshRedDot() {
        boolean firstOpenKlineHistoryMarket = StockPreferences.getStockNameStorage().getBoolean("kline_history_option_red_dot_save", false);
        historyRedDot.setVisibility(firstOpenKlineHistoryMarket ? View.GONE : View.VISIBLE);
    }

    /**
     * Drag starts only from the R.id.drag_handle view in each row, and dividers are removed; the
     * adapter is built with 1, while the time-sharing screen passes 0.
     */
    private void setupPrimaryChartList() {
        DynamicListView primaryListView = (DynamicListView) rootView.findViewById(R.id.primary_chart_items);
        primaryListView.setDivider(null);
        primaryListView.enableDragAndDrop();
        primaryListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        primaryAdapter = new IndicatorSettingAdapter(getActivity(), 1);
        primaryAdapter.setItems(IndicatorSettings.primaryIndicators(getHostApplication()));
        primaryListView.setAdapter(primaryAdapter);
        // A move only reports an event; the new order stays in the adapter until onPause saves it.
        primaryListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                EventFacade.report(new TrackEvent(1607, 4));
            }
        });
        // Runs after setAdapter because fitListToContent measures rows through the adapter and
        // returns early when none is set.
        fitListToContent(primaryListView);
    }

    /**
     * Same setup as the primary list, fed from IndicatorSettings.secondaryIndicators and saved by
     * onPause as the secondary chart setting.
     */
    private void setupSecondaryChartList() {
        DynamicListView secondaryListView = (DynamicListView) rootView.findViewById(R.id.secondary_chart_items);
        secondaryListView.setDivider(null);
        secondaryListView.enableDragAndDrop();
        secondaryListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        secondaryAdapter = new IndicatorSettingAdapter(getActivity(), 1);
        secondaryAdapter.setItems(IndicatorSettings.secondaryIndicators(getHostApplication()));
        secondaryListView.setAdapter(secondaryAdapter);
        secondaryListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                EventFacade.report(new TrackEvent(1607, 4));
            }
        });
        fitListToContent(secondaryListView);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids fall through all branches and do nothing.
        int id = v.getId();
        if (id == R.id.kline_style) {
            showKlineStyleDialog();
        } else if (id == R.id.kline_type) {
            showKlineTypeDialog();
        } else if (id == R.id.kline_multi_aux) {
            showMultiAuxDialog();
        }
    }

    private void showKlineStyleDialog() {
        // The stored style index is used directly as the list position, so
        // labels_setting_kline_style must be ordered like the stored values; a stored 1 preselects
        // the second label.
        final int originClickType = ChartSettingStorage.getKlineStyle(0);
        LinearLayout dialogContainer = (LinearLayout) View.inflate(getActivity(), R.layout.kline_setting_dialog, null);
        ((TextView) dialogContainer.findViewById(R.id.tv_title)).setText(getString(R.string.kline_style_label));
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.labels_setting_kline_style));
        final SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter();
        // Deselect is turned off so the user cannot clear the preselected row before submitting.
        singleChoiceAdapter.setAllowDeselect(false);
        singleChoiceAdapter.setNewData(data);
        RecyclerView recyclerView = (RecyclerView) dialogContainer.findViewById(R.id.rcl_list);
        recyclerView.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(getActivity(),
                (int) DisplayUtils.dipToPxFloat(16.0F),
                (int) DisplayUtils.dipToPxFloat(16.0F)));
        recyclerView.setAdapter(singleChoiceAdapter);

        // A new dialog and adapter are built on every click; nothing is kept between openings.
        final BottomDialog bottomDialog = new BottomDialog(getActivity());
        bottomDialog.setContentView(dialogContainer);
        bottomDialog.setCancelDragEvent(false);
        bottomDialog.show();
        dialogContainer.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through iv_left leaves storage and the row label unchanged.
                bottomDialog.dismiss();
            }
        });
        singleChoiceAdapter.setSelectedPosition(originClickType);
        dialogContainer.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores the index, updates the row label, closes the dialog and reports
                // "empty" for index 0 and "solid" for any other index.
                final int selectedIndex = singleChoiceAdapter.getSelectedPosition();
                ChartSettingStorage.setKlineStyle(selectedIndex);
                updateStyleText(selectedIndex);
                bottomDialog.dismiss();

                TrackEvent event = new TrackEvent(1607, 0);
                event.addProperty("state", selectedIndex == 0 ? "empty" : "solid");
                EventFacade.report(event);
            }
        });
    }

    private void showMultiAuxDialog() {
        // Aux chart counts are 1-based while list positions are 0-based: a stored count of 3
        // preselects position 2, and submitting position 2 stores 3.
        final int originMultiAuxId = AlgorithmSettings.getInstance().getAuxChartCount(getActivity());

        LinearLayout dialogContainer = (LinearLayout) View.inflate(getActivity(), R.layout.kline_setting_dialog, null);
        ((TextView) dialogContainer.findViewById(R.id.tv_title)).setText(getString(R.string.kline_multi_aux_label));
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.labels_setting_kline_multi_aux_name));
        final SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter();
        singleChoiceAdapter.setAllowDeselect(false);
        singleChoiceAdapter.setNewData(data);
        RecyclerView recyclerView = (RecyclerView) dialogContainer.findViewById(R.id.rcl_list);
        recyclerView.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(getActivity(),
                (int) DisplayUtils.dipToPxFloat(16.0F),
                (int) DisplayUtils.dipToPxFloat(16.0F)));
        recyclerView.setAdapter(singleChoiceAdapter);

        final BottomDialog bottomDialog = new BottomDialog(getActivity());
        bottomDialog.setContentView(dialogContainer);
        bottomDialog.setCancelDragEvent(false);
        bottomDialog.show();
        dialogContainer.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        singleChoiceAdapter.setSelectedPosition(originMultiAuxId - 1);
        dialogContainer.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int selectedIndex = singleChoiceAdapter.getSelectedPosition();
                AlgorithmSettings.getInstance().setAuxChartCount(getActivity(), (selectedIndex + 1));
                updateMultiAuxText();
                bottomDialog.dismiss();

                TrackEvent event = new TrackEvent(1607, 6);
                // The count is reported as a string, so position 1 gives "2".
                event.addProperty("state", "" + (selectedIndex + 1));
                EventFacade.report(event);
            }
        });
    }

    private void showKlineTypeDialog() {
        // The type is stored as a value string, not an index; its position in
        // labels_setting_kline_type_value selects the same position in the name array shown in the
        // list, so both arrays must stay aligned.
        final String originType = StorageHelper.getInstance(getContext()).getString("key_kline_type", "before");
        int originIndex = Arrays.asList(ResourceUtil.getTextArray(R.array.labels_setting_kline_type_value)).indexOf(originType);

        LinearLayout dialogContainer = (LinearLayout) View.inflate(getActivity(), R.layout.kline_setting_dialog, null);
        ((TextView) dialogContainer.findViewById(R.id.tv_title)).setText(getString(R.string.kline_type_label));
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.labels_setting_kline_type_name));
        final SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter();
        singleChoiceAdapter.setAllowDeselect(false);
        singleChoiceAdapter.setNewData(data);
        RecyclerView recyclerView = (RecyclerView) dialogContainer.findViewById(R.id.rcl_list);
        recyclerView.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(getActivity(),
                (int) DisplayUtils.dipToPxFloat(16.0F),
                (int) DisplayUtils.dipToPxFloat(16.0F)));
        recyclerView.setAdapter(singleChoiceAdapter);

        final BottomDialog bottomDialog = new BottomDialog(getActivity());
        bottomDialog.setContentView(dialogContainer);
        bottomDialog.setCancelDragEvent(false);
        bottomDialog.show();
        dialogContainer.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        singleChoiceAdapter.setSelectedPosition(originIndex);
        dialogContainer.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int selectedIndex = singleChoiceAdapter.getSelectedPosition();
                // Maps the chosen position back to a stored value through the value array, so
                // position 0 stores the first entry of labels_setting_kline_type_value.
                final String type = ResourceUtil.getTextArray(R.array.labels_setting_kline_type_value)[selectedIndex].toString();
                StorageHelper.getInstance(getContext()).putString("key_kline_type", type);
                updateTypeText(type);
                bottomDialog.dismiss();

                TrackEvent event = new TrackEvent(1607, 5);
                // The event carries the display name, not the stored value.
                event.addProperty("state", typeLabelOf(type));
                EventFacade.report(event);
            }
        });
    }

    private void updateStyleText(int type) {
        // type must be a valid index into labels_setting_kline_style; this is the same array the
        // dialog lists.
        styleValueText.setText(ResourceUtil.getTextArray(R.array.labels_setting_kline_style)[type]);
    }

    private void updateTypeText(String value) {
        typeValueText.setText(typeLabelOf(value));
    }

    private void updateMultiAuxText() {
        // Shows the stored aux count as a plain number, not as its label from the dialog's name
        // array.
        final int multiAuxId = AlgorithmSettings.getInstance().getAuxChartCount(getActivity());
        multiAuxValueText.setText(String.valueOf(multiAuxId));
    }

    private String typeLabelOf(String type) {
        List<CharSequence> values = Arrays.asList(ResourceUtil.getTextArray(R.array.labels_setting_kline_type_value));
        // Looks up type in the value array and returns the name at the same index; type must be
        // one of the values, because indexOf returns -1 otherwise and get(-1) throws.
        return Arrays.asList(ResourceUtil.getTextArray(R.array.labels_setting_kline_type_name)).get(values.indexOf(type)).toString();
    }

    @Override
    public void onPause() {
        // Saves each list's current items and order as JSON every time the fragment pauses, then
        // reports each list's key order.
        if (primaryAdapter != null) {
            // The TypeToken passes the full ArrayList<IndicatorSettingItem> type to Gson so the
            // generic element type is kept.
            String settingStr = GsonHolder.getInstance().toJson(primaryAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
            }.getType());
            ChartSettingStorage.setPrimaryChartSetting(settingStr);
        }
        if (secondaryAdapter != null) {
            String settingStr = GsonHolder.getInstance().toJson(secondaryAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
            }.getType());
            ChartSettingStorage.setSecondaryChartSetting(settingStr);
        }

        // The same event ids are sent twice, told apart by "type": "main" for the primary list,
        // "vice" for the secondary.
        TrackEvent trackEvent = new TrackEvent(1607, 3);
        trackEvent.addProperty("type", "main");
        trackEvent.addProperty("order", this.joinIndicatorKeys(primaryAdapter.getItems()));
        EventFacade.report(trackEvent);

        TrackEvent secondEvent = new TrackEvent(1607, 3);
        secondEvent.addProperty("type", "vice");
        secondEvent.addProperty("order", this.joinIndicatorKeys(secondaryAdapter.getItems()));
        EventFacade.report(secondEvent);
        super.onPause();
    }

    private String joinIndicatorKeys(List<IndicatorSettingItem> list) {
        // Joins item keys with commas and no trailing separator: keys A, B, C give "A,B,C", and an
        // empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            IndicatorSettingItem item = list.get(i);
            builder.append(item.getKey());
            if (i < (list.size() - 1)) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    //解决listView 与scrollView 的滑动事件冲突
    public void fitListToContent(ListView mListView) {
        // While a finger is down or moving on the list, the scroll view is told not to intercept,
        // and ACTION_UP allows it again; returning false leaves the event to the list's own drag
        // handling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    containerScroll.requestDisallowInterceptTouchEvent(false);
                } else {
                    containerScroll.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Fixes the list height to the sum of its rows so the whole list lays out inside the
        // scroll view.
        ListAdapter mListAdapter = mListView.getAdapter();
        if (mListAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = mListAdapter.getCount(); i < len; i++) {
            // Each row is built fresh with no convert view and measured with (0, 0), which is
            // MeasureSpec.UNSPECIFIED, so its natural height is used.
            View listItem = mListAdapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Adds a divider for each gap between rows: 3 rows of 50px and a 2px divider give 150 + 2
        // * 2 = 154; after setDivider(null) the divider height is 0.
        params.height = totalHeight + (mListView.getDividerHeight() * (mListAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
        mListView.invalidate();
    }
}
