/*
 * A composite view that inflates a chart, a floating info panel and a touch-catching EventView
 * from one layout. Press start and press move on the EventView map the touch x to a chart item,
 * and onPress shows the info panel for that item; press end hides the panel. setData passes the
 * list to the chart, redraws it and colors two legend dots according to a PrivilegeConfig flag. An
 * optional listener is told only when a press begins.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.SouthNorthListBean;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;

public class SouthNorthDayWeekBusView extends FrameLayout {
    SouthNorthDayWeekView weekView;
    SouthNorthDayWeekInfoView infoView;
    EventView eventView;
    View dotIn;
    View dotOut;

    //touch listener
    private OnPressStartListener pressStartListener;

    public SouthNorthDayWeekBusView(@NonNull Context context) {
        this(context, null);
    }

    public SouthNorthDayWeekBusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SouthNorthDayWeekBusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // After this call the child fields are set from the layout and the press listener is
        // attached.
        initView();
    }


    public void initView() {
        inflate(getContext(), R.layout.view_south_north_day_week_bus, this);
        weekView = (SouthNorthDayWeekView) findViewById(R.id.fund_share_view);
        infoView = (SouthNorthDayWeekInfoView) findViewById(R.id.fund_share_info);
        eventView = (EventView) findViewById(R.id.fund_share_event);
        dotIn = findViewById(R.id.v_dot_in);
        dotOut = findViewById(R.id.v_dot_out);
        setupListeners();
    }

    public void setData(ArrayList<SouthNorthListBean.SouthNorthBean> data) {
        weekView.setData(data);
        weekView.invalidate();
        // The flag swaps the dot colors: when it is true, inflow is red and outflow green; when it
        // is false, inflow is green and outflow red.
        dotIn.setBackground(getContext().getResources().getDrawable(PrivilegeConfig.getInstance().isVersionChanged() ? R.drawable.bg_dot_red : R.drawable.bg_dot_green));
        dotOut.setBackground(getContext().getResources().getDrawable(PrivilegeConfig.getInstance().isVersionChanged() ? R.drawable.bg_dot_green : R.drawable.bg_dot_red));
    }

    public void setupListeners() {
        eventView.setOnPressListener(new PressListener() {
            // A pause does nothing, so the panel stays where the last press left it.
            @Override
            public void onPressPause(float x, float y) {

            }

            @Override
            public void onPressMove(float x, float y) {
                onPress(x, y);
            }

            @Override
            public void onPressStart(float x, float y) {
                // The panel is updated before the outside listener hears about the press.
                onPress(x, y);
                if (pressStartListener != null) {
                    pressStartListener.onPressStart();
                }
            }

            @Override
            public void onPressEnd() {
                // Only the end of a press hides the panel.
                infoView.hide();
            }
        });
    }

    public void onPress(float x, float y) {
        // With no chart data, presses show nothing.
        if (weekView == null || weekView.getData() == null || weekView.getData().size() <= 0) {
            return;
        }

        // The x position picks the item index, and the chart supplies that item and its x
        // coordinate for placing the panel.
        int index = weekView.indexAt(x);
        SouthNorthListBean.SouthNorthBean item = weekView.getItem(index);
        float itemX = weekView.getItemX(index);
        String timePrice = weekView.formatValueAt(x, y);
        // The same formatted string is passed to the panel twice.
        String value = timePrice;
        infoView.show(item, itemX, y, timePrice, value);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnPressStartListener(OnPressStartListener onPressStartListener) {
        this.pressStartListener = onPressStartListener;
    }

    public interface OnPressStartListener {
        /**
         * 手指点击开始滑动事件
         */
        void onPressStart();
    }

}
