/*
 * Provides the same month-paged calendar as a custom LinearLayout that inflates the calendar
 * layout into itself. setupCalendar must be called first: it builds the CalendarPagerAdapter from
 * the latest, current and selected timestamps, wires the listeners and moves the pager to the
 * starting month. setTimeTitle turns a page position into a year-month title and arrow states,
 * counting from the center page around the current date's month. Date picks and background taps go
 * to the CalendarListener, and setRestDay sends new disabled days to the adapter.
 */
package com.sollenex.android.stockmodule.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.stockmodule.R;

import java.util.ArrayList;

public class CalendarView extends LinearLayout implements View.OnClickListener{

    private Context context = null;
    private View calendarBg = null;

    private ViewPager pager = null;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private TextView timeTitle = null;

    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private ArrayList<Long> restDays;
    private CalendarPagerAdapter calendarAdapter = null;

    private CalendarListener listener;

    public CalendarView(Context context){
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this LinearLayout.
        View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_calendar, this);
        calendarBg = inflate.findViewById(R.id.calendar_bg);
        pager = (ViewPager) inflate.findViewById(R.id.vp_calendar);
        leftArrow = (ImageView) inflate.findViewById(R.id.iv_calendar_left);
        rightArrow = (ImageView) inflate.findViewById(R.id.iv_calendar_right);
        timeTitle = (TextView) inflate.findViewById(R.id.tv_calander_time);
    }

    public void setupCalendar(long latestDate, long currentDate, long selectDate, ArrayList<Long> restDays){
        this.restDays = restDays;
        long seletionDate = selectDate;
        // A selectDate of 0 means none is given, so the current date is shown as selected.
        if(selectDate == 0){
            seletionDate = currentDate;
        }

        // The formatted current date is split on "-" into year, month and day; these feed the
        // title calculation.
        String currentDateStr = CalendarUtil.formatDate(currentDate);
        baseYear = Integer.parseInt(currentDateStr.split("-")[0]);
        baseMonth = Integer.parseInt(currentDateStr.split("-")[1]);
        baseDay = Integer.parseInt(currentDateStr.split("-")[2]);

        String selectDateStr = CalendarUtil.formatDate(seletionDate);

        String latestDateStr = CalendarUtil.formatDate(latestDate);

        calendarAdapter = new CalendarPagerAdapter(getContext(), latestDateStr, currentDateStr, selectDateStr, this.restDays);
        // Listeners are attached before setCurrentItem so the move to the starting page updates
        // the title; page 0 fires no page change, so the title is set by hand below.
        bindListeners();
        pager.setAdapter(calendarAdapter);
        pager.setCurrentItem(calendarAdapter.getCurrentPosition());

        if(calendarAdapter.getCurrentPosition() == 0){
            setTimeTitle(0);
        }

    }

    /**
     * Needs setupCalendar to have created calendarAdapter; it hands over the timestamps and asks
     * the pager adapter to refresh.
     */
    public void setRestDay(ArrayList<Long> timestamps){
        this.restDays = timestamps;
        calendarAdapter.setTimestamps(timestamps);
        calendarAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        calendarAdapter.setOnDateSelectedListener(new CalendarPagerAdapter.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                if(listener != null){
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
                setTimeTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        calendarBg.setOnClickListener(this);
    }

    private void setTimeTitle(int position){
        // The offset from the center page is applied to baseYear/baseMonth; one page left of the
        // center shows the month before the current one.
        int monthOffset = position - calendarAdapter.getCenterPosition();
        int[] date = CalendarUtil.addMonths(baseYear, baseMonth, monthOffset);
        String month = date[1] < 10 ?  "0" + date[1] :  date[1] + "";
        timeTitle.setText(date[0]+"年"+month+"月");
        leftArrow.setImageResource(R.drawable.arrow_left_blue_true);
        rightArrow.setImageResource(R.drawable.arrow_right_blue_true);

        // The left arrow greys at position 0 and the right arrow at the center position; every
        // other page shows both blue.
        if(position == 0){
            leftArrow.setImageResource(R.drawable.arrow_left_gray_false);
        }else if(position == calendarAdapter.getCenterPosition()){
            rightArrow.setImageResource(R.drawable.arrow_right_gray_false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_calendar_left){
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }else if(id == R.id.iv_calendar_right){
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }else if(id == R.id.calendar_bg){ //空白处
            if(listener != null){
                listener.onBlankClick();
            }
        }
    }

    public void setCalendarFragmentLinistener(CalendarListener listener){
        this.listener = listener;
    }

    public interface CalendarListener{
        void onDateSelected(String date);
        void onBlankClick();
    }
}
