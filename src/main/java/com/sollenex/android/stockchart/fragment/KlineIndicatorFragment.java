/*
 * Runs a compact kline or intraday chart whose indicators change by tapping, with popup menus for
 * picking the indicator of one pane. A single tap listener on the event view chooses by period and
 * tap position: hitting an indicator label opens that pane's menu, tapping the top chart cycles
 * topIndicator, and tapping a bottom pane cycles that pane's entry in bottomIndicators (kline) or
 * stockIndicatorTitles (intraday). Changes flow through applyKlineIndicators or
 * applyTimeSharingIndicators, which push the lists to ChartSyncManager and the chart views and
 * then redraw. In simple mode, while popupShown is false, non-kline taps go to an optional
 * OnBlankTapListener instead.
 */
package com.sollenex.android.stockchart.fragment;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.event.manager.ChartSyncManager;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KlineIndicatorFragment extends StockChartFragment {

    /**
     * Notified of taps that the non-kline branch treats as blank, as decided by the popupShown and
     * simpleMode check.
     */
    public interface OnBlankTapListener {
        void onBlankTap();
    }

    /**
     * Read by the tap handler; while it is false in simple mode, non-kline taps count as blank.
     */
    private boolean popupShown = false;
    private OnBlankTapListener blankTapListener;

    /**
     * Set in onCreate and used in onViewCreated to report how long it took from creation to a
     * ready view.
     */
    private long openTimeMillis;

    /**
     * Holds the most recently shown indicator menu; both menu builders assign it, and every menu
     * item dismisses it before applying its pick.
     */
    private PopupWindow indicatorMenuPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taking the time before super.onCreate includes the base class setup in the measured
        // span.
        openTimeMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports the elapsed milliseconds since onCreate together with the current time; for
        // example, onCreate at 1000 and this line at 1350 gives a time of 350.
        TrackEvent te = new TrackEvent(1600, 228);
        te.addProperty("time", String.valueOf(System.currentTimeMillis() - openTimeMillis));
        te.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        EventFacade.report(te);

        enableKlineMode();

        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float x, float y) {
                // Taps do nothing until a stock is set.
                if (stock == null) {
                    return;
                }

                if (periodMapper.isKline()) {
                    // While the kline chart reports current data, the tap is ignored and nothing
                    // switches.
                    if (klineChartView != null && klineChartView.hasCurrentData()) {
                        return;
                    }
                    // Label hit-testing runs first and uses strict inequalities, so a tap exactly
                    // on an edge misses; the first rect containing the tap opens the menu for that
                    // pane index.
                    ArrayList<RectF> indicatorLabelBorderRects = maskInfoView.getIndicatorLabelBorderRects();
                    if (indicatorLabelBorderRects != null) {
                        for (int i = 0; i < indicatorLabelBorderRects.size(); i++) {
                            RectF rectF = indicatorLabelBorderRects.get(i);
                            if (rectF != null && y > rectF.top && y < rectF.bottom && x > rectF.left && x < rectF.right) {
                                showTopIndicatorMenu(i);
                                return;
                            }
                        }
                    }
                    // There are three zones: above getTopChartHeight the tap cycles the top
                    // indicator, below the height plus the gap y is mapped to a pane, and in the
                    // gap nothing switches.
                    boolean clickBottom = y > klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap();

                    if (klineChartView.getTopChartHeight() > y) {
                        topIndicator = klineChartView.switchTopIndicator();

                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put("name", topIndicator);
                        trackEvent(70, eventProperties);
                    } else if (clickBottom) {
                        // getIndexByY gives -1 when y is outside every pane, which skips the
                        // switch; a permission check returning true also stops before the switch.
                        int index = klineChartView.getIndexByY(y);
                        if (index != -1) {
                            if (checkLevel2Permission(x, index)) {
                                return;
                            }
                            bottomIndicators = klineChartView.switchBottomIndicator(index);

                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("name", bottomIndicators.get(index));
                            trackEvent(71, eventProperties);
                        }
                    }
                    // Runs after every kline tap that reaches this point, including taps in the
                    // gap, so the chart is re-synced and redrawn even when nothing changed.
                    applyKlineIndicators();
                } else {
                    // Equivalent to popupShown || !simpleMode. Otherwise the tap counts as blank.
                    if (!(!popupShown && simpleMode)) {
                        // Inside this branch only intraday periods react; other non-kline periods
                        // do nothing.
                        if (periodMapper.isIntraday()) {
                            ArrayList<RectF> indicatorLabelBorderRects = maskInfoView.getIndicatorLabelBorderRects();
                            if (indicatorLabelBorderRects != null) {
                                for (int i = 0; i < indicatorLabelBorderRects.size(); i++) {
                                    RectF rectF = indicatorLabelBorderRects.get(i);
                                    if (rectF != null && y > rectF.top && y < rectF.bottom && x > rectF.left && x < rectF.right) {
                                        showBottomIndicatorMenu(i);
                                        return;
                                    }
                                }
                            }
                            // The bottom area starts below the top chart height plus the gap
                            // between the charts.
                            boolean clickBottom = y > stockChartView.getTopChartHeight() + stockChartView.getTopBottomGap();


                            if (clickBottom) {
                                int index = stockChartView.getIndexByY(y);
                                if (index != -1) {
                                    stockIndicatorTitles = stockChartView.switchTimeSharingIndicator(index);
                                }
                                // The indicators are re-applied even when the index is -1. The
                                // tracked name is added only for an index inside
                                // stockIndicatorTitles, so the event may carry no name.
                                applyTimeSharingIndicators();
                                HashMap<String, String> eventProperties = new HashMap<>();
                                if (index >= 0 && index < stockIndicatorTitles.size()) {
                                    eventProperties.put("name", stockIndicatorTitles.get(index));
                                }

                                trackEvent(129, eventProperties);
                            }
                        }
                    } else {
                        if (null != blankTapListener) {
                            blankTapListener.onBlankTap();
                        }
                    }
                }
            }
        });

    }

    /**
     * Pushes the current bottomIndicators and topIndicator to ChartSyncManager, saves them on the
     * chart with flag true, then redraws the chart, the mask overlay and the indicator label.
     */
    private void applyKlineIndicators() {
        ChartSyncManager.getInstance().appendDataList(this, bottomIndicators);
        ChartSyncManager.getInstance().setDataItem(topIndicator);
        klineChartView.setBottomIndicatorsAndSave(bottomIndicators, true);
        klineChartView.setTopIndicator(topIndicator);
        Log.w("kline redraw", "10");
        klineChartView.redraw();
        maskInfoView.refresh();
        updateIndicatorLabel();
    }

    /**
     * Time-sharing counterpart of applyKlineIndicators: it syncs stockIndicatorTitles, applies
     * them and redraws.
     */
    private void applyTimeSharingIndicators() {
        ChartSyncManager.getInstance().updateDataList(this, stockIndicatorTitles);
        stockChartView.applyIndicators(stockIndicatorTitles, true);
        stockChartView.redraw();
        maskInfoView.refresh();
    }

    /**
     * Builds a popup listing klineSetting's bottom-indicator names for pane index. The entry equal
     * to bottomIndicators[index] is drawn in primary blue, and picking an entry writes it into
     * bottomIndicators[index] and re-applies. With no setting the list is empty, but the popup is
     * still shown.
     */
    private void showTopIndicatorMenu(final int index) {
        if (klineChartView == null) {
            return;
        }
        ViewGroup popupView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_kline_bottom_indicator_list, null);
        final ViewGroup container = popupView.findViewById(R.id.bottom_indicator_period_container);
        final View scrollView = popupView.findViewById(R.id.max_scroll);
        final ImageView iv_up = popupView.findViewById(R.id.iv_up);
        final ImageView iv_down = popupView.findViewById(R.id.iv_down);
        KlineSetting klineSetting = klineChartView.getKlineSetting();
        List<String> klineTopIndicatorList;
        if (klineSetting != null) {
            klineTopIndicatorList = klineSetting.getBottomIndicatorList();
        } else {
            klineTopIndicatorList = new ArrayList<>();
        }
        // clickIndex remembers the highlighted row and stays 0 when no row matches, which also
        // skips scrolling.
        int clickIndex = 0;
        for (int i = 0; i < klineTopIndicatorList.size(); i++) {
            String text = klineTopIndicatorList.get(i);
            ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_kline_bottom_indicator, popupView, false);
            view.setTag(text);
            ((TextView) view.findViewById(R.id.tv_menu_bottom_indicator)).setText(text);
            if (bottomIndicators.get(index) != null && bottomIndicators.get(index).equals(text)) {
                ((TextView) view.findViewById((R.id.tv_menu_bottom_indicator))).setTextColor(getResources().getColor(R.color.primary_blue));
                clickIndex = i;
            }
            // The last row hides its divider line.
            if (i == klineTopIndicatorList.size() - 1) {
                view.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorMenuPopup != null) {
                        indicatorMenuPopup.dismiss();
                    }
                    bottomIndicators.set(index, (String) v.getTag());
                    applyKlineIndicators();
                }
            });
        }
        // Scroll the list so the selected item is visible
        if (scrollView != null && clickIndex != 0) {
            // Scrolls so that the selected row sits third from the top: rows 1 and 2 need no
            // scroll, while row 5 scrolls by 3 rows of 44dp, which is 132dp.
            clickIndex = clickIndex >= 3 ? clickIndex - 2 : 0;
            if (clickIndex != 0) {
                final int finalClickIndex = clickIndex;
                // The list stays invisible until the posted scroll runs after layout, so the jump
                // from the top is not seen.
                container.setVisibility(View.INVISIBLE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, DisplayUtils.dpToPx(getActivity(), 44f) * finalClickIndex);
                        container.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        indicatorMenuPopup = new PopupWindowWithMask(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        indicatorMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        indicatorMenuPopup.setFocusable(true);
        indicatorMenuPopup.setOutsideTouchable(false);
        // The interceptor returns false, so touches still go on to the popup's own views.
        indicatorMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // With fewer than 6 entries the height is 44.5dp per row plus 10dp, otherwise a fixed
        // 274dp; for example, 4 entries at density 2 give 89*4+20 = 376px.
        int height = klineTopIndicatorList.size() < 6 ? DisplayUtils.dpToPx(getActivity(), 44.5f) * klineTopIndicatorList.size() + DisplayUtils.dpToPx(getActivity(), 10) : DisplayUtils.dpToPx(getActivity(), 274);
        // The event view's window position is added to the label rect to place the popup in window
        // coordinates.
        RectF rectF = maskInfoView.getIndicatorLabelBorderRects().get(index);
        int[] location = DisplayUtils.getWindowLocation(eventView);

        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View showView = contentView.getChildAt(0);
        // This 15dp value is used as a vertical gap between the label and the popup.
        final int X_OFFSET = DisplayUtils.dpToPx(getActivity(), 15);

        // Show the menu above the label when there is room, otherwise below it
        if (rectF.top + location[1] - X_OFFSET > height) {
            iv_up.setVisibility(View.GONE);
            iv_down.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_down.getLayoutParams();
            layoutParams.leftMargin = location[0] + DisplayUtils.dpToPx(getActivity(), 10);
            iv_down.setLayoutParams(layoutParams);
            // Above the label, the popup's top is the label top minus the popup height, the down
            // arrow sits 10dp right of the event view's left edge, and the popup starts at x 0.
            indicatorMenuPopup.showAtLocation(showView, Gravity.TOP | Gravity.LEFT, 0, (int) (rectF.top + location[1] - height));
        } else {
            iv_up.setVisibility(View.VISIBLE);
            iv_down.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_up.getLayoutParams();
            layoutParams.leftMargin = location[0] + DisplayUtils.dpToPx(getActivity(), 10);
            iv_up.setLayoutParams(layoutParams);
            // Below the label, the popup starts 15dp under the label top, with the up arrow shown
            // instead.
            indicatorMenuPopup.showAtLocation(showView, Gravity.TOP | Gravity.LEFT, 0, (int) (rectF.top + location[1] + X_OFFSET));
        }
        HashMap<String, String> eventProperties = new HashMap<>();
        // Opening the menu is tracked with the pane's current indicator name.
        eventProperties.put("name", bottomIndicators.get(index));
        trackEvent(78, eventProperties);
    }

    /**
     * Time-sharing version of the menu. Options depend on the stock type, and picks go into
     * stockIndicatorTitles at index. Layout, scroll and placement follow the kline menu.
     */
    private void showBottomIndicatorMenu(final int index) {
        if (stockChartView == null) {
            return;
        }
        ViewGroup popupView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_kline_bottom_indicator_list, null);
        final ViewGroup container = popupView.findViewById(R.id.bottom_indicator_period_container);
        final View scrollView = popupView.findViewById(R.id.max_scroll);
        final ImageView iv_up = popupView.findViewById(R.id.iv_up);
        final ImageView iv_down = popupView.findViewById(R.id.iv_down);

        KlineTimeSharingSetting klineSetting = stockChartView.getKlineSetting();
        List<String> klineTimeSharingIndicatorList;
        if (klineSetting != null) {
            // The offered names depend on the stock type passed to the time-sharing setting.
            klineTimeSharingIndicatorList = klineSetting.getBottomIndicatorList(stock.getType());
        } else {
            klineTimeSharingIndicatorList = new ArrayList<>();
        }
        int clickIndex = 0;
        for (int i = 0; i < klineTimeSharingIndicatorList.size(); i++) {
            String text = klineTimeSharingIndicatorList.get(i);
            ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_kline_bottom_indicator, popupView, false);
            view.setTag(text);
            ((TextView) view.findViewById(R.id.tv_menu_bottom_indicator)).setText(text);
            // A null stockIndicatorTitles leaves nothing highlighted and clickIndex at 0.
            if (stockIndicatorTitles != null && stockIndicatorTitles.get(index).equals(text)) {
                ((TextView) view.findViewById((R.id.tv_menu_bottom_indicator))).setTextColor(getResources().getColor(R.color.primary_blue));
                // This row becomes the scroll target used below.
                clickIndex = i;
            }
            if (i == klineTimeSharingIndicatorList.size() - 1) {
                view.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorMenuPopup != null) {
                        indicatorMenuPopup.dismiss();
                    }
                    // The pick replaces the pane's title and goes through
                    // applyTimeSharingIndicators, which syncs it and redraws.
                    stockIndicatorTitles.set(index, (String) v.getTag());
                    applyTimeSharingIndicators();
                }
            });
        }
        // Scroll the list so the selected item is visible
        if (scrollView != null && clickIndex != 0) {
            clickIndex = clickIndex >= 3 ? clickIndex - 2 : 0;
            if (clickIndex != 0) {
                final int finalClickIndex = clickIndex;
                container.setVisibility(View.INVISIBLE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, DisplayUtils.dpToPx(getActivity(), 44f) * finalClickIndex);
                        container.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        indicatorMenuPopup = new PopupWindowWithMask(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        indicatorMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        indicatorMenuPopup.setFocusable(true);
        indicatorMenuPopup.setOutsideTouchable(false);
        indicatorMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Uses the same height rule as the kline menu, counted on the time-sharing option list.
        int height = klineTimeSharingIndicatorList.size() < 6 ? DisplayUtils.dpToPx(getActivity(), 44.5f) * klineTimeSharingIndicatorList.size() + DisplayUtils.dpToPx(getActivity(), 10) : DisplayUtils.dpToPx(getActivity(), 274);
        RectF rectF = maskInfoView.getIndicatorLabelBorderRects().get(index);
        int[] location = DisplayUtils.getWindowLocation(eventView);

        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View showView = contentView.getChildAt(0);
        final int X_OFFSET = DisplayUtils.dpToPx(getActivity(), 15);

        // Show the menu above the label when there is room, otherwise below it
        if (rectF.top + location[1] - X_OFFSET > height) {
            iv_up.setVisibility(View.GONE);
            iv_down.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_down.getLayoutParams();
            layoutParams.leftMargin = location[0] + DisplayUtils.dpToPx(getActivity(), 10);
            iv_down.setLayoutParams(layoutParams);
            indicatorMenuPopup.showAtLocation(showView, Gravity.TOP | Gravity.LEFT, 0, (int) (rectF.top + location[1] - height));
        } else {
            iv_up.setVisibility(View.VISIBLE);
            iv_down.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_up.getLayoutParams();
            layoutParams.leftMargin = location[0] + DisplayUtils.dpToPx(getActivity(), 10);
            iv_up.setLayoutParams(layoutParams);
            indicatorMenuPopup.showAtLocation(showView, Gravity.TOP | Gravity.LEFT, 0, (int) (rectF.top + location[1] + X_OFFSET));
        }
        HashMap<String, String> eventProperties = new HashMap<>();
        // Opening is tracked with the pane's current title under its own event id.
        eventProperties.put("name", stockIndicatorTitles.get(index));
        trackEvent(128, eventProperties);
    }

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    public void setBlankTapListener(OnBlankTapListener listener) {
        this.blankTapListener = listener;
    }

}
