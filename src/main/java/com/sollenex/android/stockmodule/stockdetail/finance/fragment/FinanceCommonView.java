/*
 * Shared finance panel body: a combined chart, a table, up to three legend rows, a report-period
 * selector and an empty-data view. setDetailData either fills the chart and table from a
 * FinanceShowBean or switches to the empty state. Legend lists passed through setLegend are stored
 * until the next refresh. Tapping the selector builds a popup menu with one row per filter.
 * Choosing a row updates the label and hands the filter and its position to the listener, which in
 * FinanceBaseView triggers a new request. The popup opens below or above the selector depending on
 * the space left on screen.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;
import com.sollenex.android.stockmodule.stockdetail.view.FinanceChartView;
import com.sollenex.android.stockmodule.stockdetail.view.FinanceTableView;

import java.util.ArrayList;
import java.util.List;

public class FinanceCommonView extends FrameLayout {

    /**
     * Same order as FinanceBaseView's filters. The listener receives positions in this array, and
     * the parent uses them as indexes into its own.
     */
    private FinanceFilter[] filters = new FinanceFilter[]
            {
                    FinanceFilter.Q_All,
                    FinanceFilter.Q_YEAR,
                    FinanceFilter.Q_MIDDLE,
                    FinanceFilter.Q_ONE,
                    FinanceFilter.Q_TWO,
            };
    /**
     * Default 1 shows the Q_YEAR label at start, matching the parent's first request.
     */
    private int selectedFilterIndex = 1;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    //底部 View
    private FinanceChartView chartView; //图表展示
    private TextView legendOneText;
    private TextView legendTwoText;
    private TextView legendThreeText;

    private ImageView legendOneIcon;
    private ImageView legendTwoIcon;
    private ImageView legendThreeIcon;
    private FinanceTableView tableView; //表格展示

    private LinearLayout filterLayout;
    private TextView filterText;
    private ImageView filterIcon; //筛选

    private View emptyView;
    private View emptyDataLayout;
    private TextView emptyDescText;


    /**
     * Legend names and icons are paired by index; refreshLegend reads icon i for every name i.
     */
    private List<Integer> legendIcons = new ArrayList<>();
    private List<List<SpannableString>> cells = new ArrayList<>();
    private List<String> tableHeaderNames = new ArrayList<>();
    private List<List<Float>> yBarDatas = new ArrayList<>();
    private List<String> legendNames = new ArrayList<>();

    public FinanceCommonView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceCommonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinanceCommonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(),
                R.layout.fragment_common_finance,
                this);

        chartView = findViewById(R.id.hs_finance_combined_chart);
        legendOneIcon = findViewById(R.id.legend_one_image);
        legendOneText = findViewById(R.id.legend_one_text);

        legendTwoIcon = findViewById(R.id.legend_two_image);
        legendTwoText = findViewById(R.id.legend_two_text);

        legendThreeIcon = findViewById(R.id.legend_three_image);
        legendThreeText = findViewById(R.id.legend_three_text);

        tableView = findViewById(R.id.hs_finance_table_view);

        filterLayout = findViewById(R.id.hs_finance_select_layout);
        filterText = findViewById(R.id.hs_finance_select_text_view);

        filterIcon = findViewById(R.id.hs_finance_select_image_view);
        emptyView = findViewById(R.id.empty_view_for_all);
        emptyDataLayout = emptyView.findViewById(R.id.empty_data_ll);
        emptyDescText = emptyView.findViewById(R.id.empty_data_desc);

        // The label is set once here from the default index; after that it changes only when a
        // menu row is picked.
        FinanceFilter selectFilter = filters[selectedFilterIndex];
        filterText.setText(selectFilter.str);

        filterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterMenu();
            }
        });
    }

    /**
     * 设置combined数据源
     */
    private void setCombinedData(FinanceShowBean financeShowBean) {
        chartView.setData(financeShowBean);
        refreshLegend();
    }

    /**
     * 刷新图例
     */
    private void refreshLegend() {
        // Fills at most three legend slots. Names past the third are skipped, and slots without a
        // name keep their previous text. legendIcons needs at least as many entries as
        // legendNames.
        for (int i = 0; i < legendNames.size(); i++) {
            switch (i) {
                case 0:
                    legendOneText.setText(legendNames.get(i));
                    legendOneIcon.setImageResource(legendIcons.get(i));
                    break;
                case 1:
                    legendTwoText.setText(legendNames.get(i));
                    legendTwoIcon.setImageResource(legendIcons.get(i));
                    break;
                case 2:
                    legendThreeText.setText(legendNames.get(i));
                    legendThreeIcon.setImageResource(legendIcons.get(i));
                    break;
            }
        }
    }

    /**
     * 配置数据  图表和表数据
     */
    public void setDetailData(FinanceShowBean detailBean) {
        // A null bean shows the empty state with the legend last passed to setLegend.
        if (null == detailBean) {
            refreshLegend();
            showEmptyState();
        } else {
            showContent();
            // A non-null bean replaces the stored legend with its own names and icons. So
            // setLegend only shows on the empty paths.
            yBarDatas = detailBean.getyBarDatas();
            legendIcons = detailBean.getImages();
            cells = detailBean.getCells();
            tableHeaderNames = detailBean.getTableHeaderNames();
            legendNames = detailBean.getLegendNames();
            // The first bar series decides: if it has no points, the empty state is shown even for
            // a non-null bean. The bean must carry at least one series.
            if (yBarDatas.get(0).size() <= 0) {
                refreshLegend();
                showEmptyState();
            } else {
                showContent();
                setCombinedData(detailBean);
                tableView.setTableData(legendIcons, cells, tableHeaderNames);
            }
        }
    }

    private void showContent(){
        chartView.setVisibility(View.VISIBLE);
        tableView.setVisibility(View.VISIBLE);

        emptyView.setVisibility(View.GONE);
        emptyDataLayout.setVisibility(View.GONE);
    }

    private void showEmptyState(){
        chartView.setVisibility(View.GONE);
        tableView.setVisibility(View.GONE);

        emptyView.setVisibility(View.VISIBLE);
        emptyDataLayout.setVisibility(View.VISIBLE);

        emptyDescText.setText("暂无数据");
    }

    private PopupWindow filterPopup;

    private void showFilterMenu(){
        //全部，年报，中报，一季报,三季报
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.menu_finance_indicator_list, null);
        ViewGroup content = layout.findViewById(R.id.finance_filter_container);

        ImageView upIcon = layout.findViewById(R.id.iv_up);
        ImageView downIcon = layout.findViewById(R.id.iv_down);

        for (int i = 0; i < filters.length; i++) {
            ViewGroup menuItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_finance_indicator, layout, false);
            // The row position stored as its tag is read back in the click handler to find the
            // chosen filter.
            menuItem.setTag(i);
            CheckedTextView menuTextView = menuItem.findViewById(R.id.tv_finance_indicator);
            menuTextView.setText(filters[i].str);
            menuTextView.setChecked(i == selectedFilterIndex);

            // Only the last row hides its divider.
            if (i == filters.length - 1) {
                menuItem.findViewById(R.id.line).setVisibility(GONE);

            }
            content.addView(menuItem);
            menuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the popup first, then reads the row position from the tag set
                    // above.
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                    selectedFilterIndex = (int) view.getTag();
                    FinanceFilter selectFilter = filters[selectedFilterIndex];
                    filterText.setText(selectFilter.str);
                    // With no listener set, the label still changes, but no tracking event is sent
                    // and no reload happens.
                    if(itemClickListener != null){
                        TrackEvent trackEvent = new TrackEvent(1600, 96);
                        trackEvent.addProperty("report",selectFilter.str);
                        EventFacade.report(trackEvent);

                        itemClickListener.onItemClick(selectFilter,selectedFilterIndex);
                    }
                }
            });
        }

        filterPopup = new PopupWindowWithMask(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        filterPopup.setBackgroundDrawable(new ColorDrawable(0));

        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(false);
        // Returning false leaves every touch to the popup's normal handling.
        filterPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        //计算纵坐标
        final int menuHeight = com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(getContext(), 44.0F) * filters.length + (int) DisplayUtils.dipToPxFloat(9);
        // location[1] is the filter icon's top edge in window coordinates, which is what the
        // placement below compares against.
        int[] location = com.sollenex.android.stockchart.util.DisplayUtils.getWindowLocation(this.filterIcon);
        int arrowPadding = com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(getContext(), 15.0F);
        int yOffset = com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(getContext(), 15.0F);

        // The popup is placed only when the context is an Activity, anchored to the first child of
        // the content view. Otherwise it is built but not shown.
        if (getContext() instanceof Activity) {
            View parent = ((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)).getChildAt(0);
            int screenHeight = DisplayUtils.getScreenHeightCompat(getContext());
            // If the space below the icon exceeds the menu height, the menu opens below it with
            // the up arrow; otherwise it opens above with the down arrow. Gravity.RIGHT makes the
            // 15dp x offset count from the right edge. Example: screen height 2000, icon at 1700,
            // menu 458, gap 15dp = 30 px. The space is 300, not enough, so the top is at 1700 - 30
            // - 458 = 1212.
            if (screenHeight - location[1] > menuHeight) { //下方空间可以
                upIcon.setVisibility(View.VISIBLE);
                downIcon.setVisibility(View.GONE);
                filterPopup.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
                        arrowPadding, location[1] + yOffset);
            } else {
                upIcon.setVisibility(View.GONE);
                downIcon.setVisibility(View.VISIBLE);
                filterPopup.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
                        arrowPadding, location[1] - yOffset - menuHeight);
            }
        }
    }

    /**
     * Only stores the lists, by reference. Nothing is redrawn until setDetailData calls
     * refreshLegend.
     */
    public void setLegend(ArrayList<String> legends,ArrayList<Integer> images) {
        this.legendNames = legends;
        this.legendIcons = images;
    }

    /**
     * Receives the chosen filter and its position in filters.
     */
    public interface OnItemClickListener{
        void onItemClick(FinanceFilter filter, int index);
    }
}
