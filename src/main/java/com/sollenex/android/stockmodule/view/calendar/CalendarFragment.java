/*
 * Shows a month-paged calendar in a fragment: a ViewPager of month grids from
 * CalendarPagerAdapter, arrow buttons that step one page, and a title with the visible year and
 * month. newInstance puts the latest date, the preselected date and the rest days in the arguments
 * bundle. onActivityCreated reads them back, builds the adapter and wires the listeners once
 * onCreateView has made the views. Date picks and taps on the background go to the
 * DateSelectListener, and the ready flag tells setRestDays whether the adapter and pager exist
 * yet.
 */
package com.sollenex.android.stockmodule.view.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;

import java.util.ArrayList;

public class CalendarFragment extends ThemedFragment implements View.OnClickListener {

    private View calendarBg = null;
    private ViewPager pager = null;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private TextView timeTitle = null;

    private int latestYear;
    private int latestMonth;
    private int latestDay;

    /**
     * Timestamps in the form CalendarUtil.formatDate accepts; 0 means unset for selectDate.
     */
    private long latestDate; //最晚日期
    private long selectDate; //默认日期
    private CalendarPagerAdapter adapter = null;

    private DateSelectListener listener;

    private ArrayList<Long> restDays;

    private Boolean ready = false;

    /**
     * @param latestDate 最大Date
     * @param selectDate long型时间戳
     * @param restDays   不可点击的日期
     */
    public static CalendarFragment newInstance(long latestDate, long selectDate, ArrayList<Long> restDays) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLong("latest_data_date", latestDate);
        args.putLong("select_date", selectDate);
        args.putSerializable("rest_day", restDays);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_calendar, container, false);
        calendarBg = view.findViewById(R.id.calendar_bg);
        pager = (ViewPager) view.findViewById(R.id.vp_calendar);
        leftArrow = (ImageView) view.findViewById(R.id.iv_calendar_left);
        rightArrow = (ImageView) view.findViewById(R.id.iv_calendar_right);
        timeTitle = (TextView) view.findViewById(R.id.tv_calander_time);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Missing arguments read as 0.
        latestDate = getArguments().getLong("latest_data_date", 0);
        selectDate = getArguments().getLong("select_date", 0);
        restDays = (ArrayList<Long>) getArguments().getSerializable("rest_day");

        // With no preselected date, the latest date is shown as selected.
        if (selectDate == 0) {
            selectDate = latestDate;
        }

        // The formatted string is split on "-", and fields 0, 1 and 2 are parsed as year, month
        // and day.
        String latestDateStr = CalendarUtil.formatDate(latestDate);
        latestYear = Integer.parseInt(latestDateStr.split("-")[0]);
        latestMonth = Integer.parseInt(latestDateStr.split("-")[1]);
        latestDay = Integer.parseInt(latestDateStr.split("-")[2]);

        String selectDateStr = CalendarUtil.formatDate(selectDate);
        adapter = new CalendarPagerAdapter(getContext(), "", latestDateStr, selectDateStr, restDays);

        // Listeners are attached before the adapter and current item are set, so the move to the
        // starting page reaches onPageSelected and sets the title.
        destroy();
        pager.setAdapter(adapter);
        pager.setCurrentItem(adapter.getCurrentPosition());

        // Selecting page 0 does not change the pager's item, so onPageSelected does not fire and
        // the title must be set here.
        if (adapter.getCurrentPosition() == 0) {
            updateTitle(0);
        }

        ready = true;
    }

    /**
     * 设置不可点击日期，视图未就绪时在视图创建时应用
     */
    public void setRestDays(final ArrayList<Long> restDays) {
        // The list is kept in the arguments, so onActivityCreated applies it whenever the view is
        // (re)created.
        getArguments().putSerializable("rest_day", restDays);
        // Before onActivityCreated only the arguments change. Afterwards the adapter gets the new
        // days and is set on the pager again, which rebuilds the month pages while keeping the
        // current page without animation.
        if (ready) {
            this.restDays = restDays;
            adapter.setTimestamps(restDays);
            adapter.notifyDataSetChanged();
            int current = pager.getCurrentItem();
            pager.setAdapter(adapter);
            pager.setCurrentItem(current, false);
        }
    }

    /**
     * Wires the adapter's date callback, the page listener and the three click targets; it needs
     * adapter and the views to exist.
     */
    private void destroy() {
        adapter.setOnDateSelectedListener(new CalendarPagerAdapter.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });

        //viewPage滑动事件
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        calendarBg.setOnClickListener(this);

    }

    private void updateTitle(int position) {
        // Positions count in months from the adapter's center page, which stands for
        // latestYear/latestMonth; if the center were 12, position 10 would show two months
        // earlier.
        int monthOffset = position - adapter.getCenterPosition();
        int[] date = CalendarUtil.addMonths(latestYear, latestMonth, monthOffset);
        // Pads the month to two digits, so 3 becomes "03".
        String month = date[1] < 10 ? "0" + date[1] : date[1] + "";
        timeTitle.setText(date[0] + "年" + month + "月");
        leftArrow.setImageResource(R.drawable.arrow_left_blue_true);
        rightArrow.setImageResource(R.drawable.arrow_right_blue_true);

        // Both arrows are first reset to blue; then position 0 greys the left arrow and the center
        // position greys the right one.
        if (position == 0) {
            leftArrow.setImageResource(R.drawable.arrow_left_gray_false);
        } else if (position == adapter.getCenterPosition()) {
            rightArrow.setImageResource(R.drawable.arrow_right_gray_false);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.iv_calendar_left) {
            // Steps one page. The pager keeps the index within its page range, so at either end
            // the tap has no effect.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else if (id == R.id.iv_calendar_right) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (id == R.id.calendar_bg) { //空白处
            if (listener != null) {
                listener.onBlankClick();
            }
        }
    }

    public void setDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public interface DateSelectListener {
        void onDateSelected(String date);

        void onBlankClick();
    }

}
