/*
 * Base for quote-center chart fragments that share periodic reloading, a period-choice popup and
 * press handling on a line chart. Subclasses supply loadData and onChartPressed, assign
 * lineChartView and optionally sortView, then call bindSortView. While the fragment is resumed, a
 * scheduled task calls loadData with the selected period every three seconds whenever StockUtils
 * allows it. Picking a period from the popup reloads at once and restarts that schedule.
 * Press-info events are forwarded to the subclass and, when the host is
 * LimitUpAndDownStatisticsActivity, toggle that activity's scroll interception.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.quotecenter.activity.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stockmodule.view.LimitUpAndDownTitleView;
import com.sollenex.android.stockmodule.view.PressLineChartView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 行情中心图基础fragment
 */
public abstract class QuoteChartBaseFragment extends ThemedFragment {

    protected View rootView;
    protected TextView dateTextView;

    protected LimitUpAndDownTitleView titleView;

    protected PressLineChartView lineChartView;
    protected StockQuote quote;

    protected View sortView;

    /**
     * Seconds used as both the first delay and the interval of the refresh schedule.
     */
    protected final int defaultPeriod = 3; // 3秒刷新
    protected Subscription refreshSubscription;
    /**
     * An empty string means the default period, and isDefaultPeriod and getDatePattern depend on
     * that.
     */
    protected String selectedPeriod = "";

    /**
     * Built lazily on the first showMenu call and reused afterwards.
     */
    protected PopupWindow menuPopup;

    private ViewGroup menuContainer;

    private ImageView upArrow;
    private ImageView downArrow;

    @Override
    public void onResume() {
        super.onResume();
        // Refresh runs only between onResume and onPause, so a paused fragment stops polling.
        startAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    public void startAutoRefresh() {
        // Any earlier schedule is cancelled first, so repeated calls never leave two timers
        // running.
        stopAutoRefresh();
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // Each tick is skipped when StockUtils.shouldRefresh returns false, but the
                // schedule itself keeps going.
                if (StockUtils.shouldRefresh()) {
                    loadData(selectedPeriod);
                }
            }
        }, defaultPeriod, defaultPeriod, TimeUnit.SECONDS);
    }

    public void setSelectedPeriod(String period) {
        // Only stores the period; nothing reloads until the next tick, reload or menu choice.
        this.selectedPeriod = period;
    }

    public void stopAutoRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * Called from the scheduled task, from reload and after a menu choice, each time with the
     * current selectedPeriod.
     */
    protected abstract void loadData(String period);

    protected void onPressInfoShown() {

    }

    public void reload() {
        loadData(selectedPeriod);
    }

    protected void bindSortView() {
        // lineChartView must already be set, since the listener is attached to it unconditionally.
        bindChartListener();

        if (sortView != null) {
            sortView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // showMenu comes first because it creates menuContainer on first use, and
                    // updateMenuSelection returns early while that is null.
                    showMenu(sortView);
                    updateMenuSelection(selectedPeriod);
                }
            });
        }
    }

    public void showMenu(View anchor) {
        if (menuPopup == null) {
            // The options are the TextView children of select_container, and the click handler
            // reads each one's tag as a String period.
            menuContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.limit_up_and_down_menu_option, null);

            upArrow = (ImageView) menuContainer.findViewById(R.id.iv_up);
            downArrow = (ImageView) menuContainer.findViewById(R.id.iv_down);

            menuPopup = new PopupWindowWithMask(menuContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
            );

            menuPopup.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);

            menuPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch go on to the popup as usual.
                    return false;
                }
            });

            ViewGroup optionGroup = (ViewGroup) menuContainer.findViewById(R.id.select_container);
            for (int i = 0; i < optionGroup.getChildCount(); i++) {
                View child = optionGroup.getChildAt(i);
                if (child instanceof TextView) {
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuPopup.dismiss();
                            // The new period is stored before loading, and startAutoRefresh
                            // restarts the timer so the next tick comes a full period after this
                            // manual load.
                            selectedPeriod = (String) v.getTag();
                            loadData(selectedPeriod);
                            updateDateLabel(selectedPeriod);
                            startAutoRefresh();
                            onPeriodSelected(selectedPeriod);
                        }
                    });
                }
            }
        }

        if (menuPopup.getContentView() != null) {
            menuPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // The expected menu height is 88 dp plus 9 dp, which at 3 px per dp is 264 + 27 = 291
            // px.
            int menuHeight = com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(getActivity(), 88) + (int) DisplayUtils.dipToPxFloat(9);
            int[] location = com.sollenex.android.stockchart.util.DisplayUtils.getWindowLocation(anchor);
            ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // The first child of the content view serves as the parent for showAtLocation.
            View parent = contentView.getChildAt(0);

            int margin = com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(getActivity(), 27);

            // If the space below the anchor exceeds the menu height, the menu opens 27 dp below it
            // with the up arrow; otherwise it opens above. For a 2000 px screen, an anchor at y
            // 1800 and a 291 px menu, 200 is not more than 291, so it shows at y 1800 - 291 = 1509
            // with the down arrow.
            if ((DisplayUtils.getScreenHeightCompat(getContext()) - location[1]) > menuHeight) {
                upArrow.setVisibility(View.VISIBLE);
                downArrow.setVisibility(View.GONE);
                menuPopup.showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, 0, location[1] + margin);
            } else {
                upArrow.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                menuPopup.showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, 0, location[1] - menuHeight);
            }
        } else {
            menuPopup.showAsDropDown(anchor);
        }
    }

    public void onPeriodSelected(String period) {

    }

    protected void updateMenuSelection(String period) {
        if (menuContainer == null) {
            return;
        }
        ViewGroup optionGroup = (ViewGroup) menuContainer.findViewById(R.id.select_container);
        if (optionGroup == null || optionGroup.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < optionGroup.getChildCount(); i++) {
            View child = optionGroup.getChildAt(i);
            // Every option is reset to the normal color before the selected one is highlighted.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getResources().getColor(R.color.text_level2_color));
            }
        }

        // Finds the option whose tag equals the period; if none matches, no option stays
        // highlighted.
        TextView selectedTextView = (TextView) menuContainer.findViewWithTag(period);
        if (selectedTextView != null) {
            selectedTextView.setTextColor(getResources().getColor(R.color.button_blue_text_color));
        }
    }

    private void updateDateLabel(String selectedPeriod) {
        if (dateTextView != null) {
            dateTextView.setText(isDefaultPeriod() ? "" : "");
        }
    }

    protected void bindChartListener() {
        lineChartView.setShowPressInfoListener(new PressLineChartView.PressInfoListener() {
            @Override
            public void onPositionChanged(int position, boolean value) {
                QuoteChartBaseFragment.this.onChartPressed(position, value);
            }

            @Override
            public void onShow() {
                // The subclass hook runs before the host's scroll interception is turned on.
                onPressInfoShown();
                if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
                    ((LimitUpAndDownStatisticsActivity) getActivity()).setScrollViewIntercept(true);
                }
            }

            @Override
            public void onHide() {
                // Interception is turned back off when the press info hides, and onHide calls no
                // subclass hook.
                if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
                    ((LimitUpAndDownStatisticsActivity) getActivity()).setScrollViewIntercept(false);
                }
            }
        });
    }

    /**
     * Receives the position and flag from the chart's onPositionChanged.
     */
    protected abstract void onChartPressed(int position, boolean show);

    protected boolean isDefaultPeriod() {
        return selectedPeriod.equals("");
    }

    protected String getDatePattern() {
        // The default period shows date and time; any other period shows the date only.
        return isDefaultPeriod() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
    }

    protected String formatDate(long time) {
        return DateUtil.format(new Date(time), "");
    }

    protected void showStatistics() {
        // Ends the host's refresh indicator only when the host is
        // LimitUpAndDownStatisticsActivity.
        if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
            ((LimitUpAndDownStatisticsActivity)getActivity()).finishRefresh();
        }
    }
}
