/*
 * Fills a 6-by-7 grid of day cells for one month, chosen as a page offset from a base date. Each
 * cell works out its day from the weekday offset of the 1st and builds a zero-padded
 * year-month-day string. A day is clickable only when it lies in the month, is not after the base
 * date, is not before the latest date when one is given, is not in the first or last column, and
 * is not in restDays. Clicks report the date string to the OnDateSelectedListener from the pager
 * adapter, and the cell that matches selectedDate is drawn as selected.
 */
package com.sollenex.android.stockmodule.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;

import java.util.List;

public class CalendarGridAdapter extends BaseAdapter {

    private Context context;

    private CalendarPagerAdapter.OnDateSelectedListener listener;

    private String currentDate = "";
    private String selectedDate = "";

    /**
     * Parsed from currentDate; days after this date are disabled.
     */
    private int baseYear, baseMonth, baseDay; //当前
    /**
     * Stay 0 when latestDate is empty, which switches off the lower-bound check in getView.
     */
    private int latestYear, latestMonth, latestDay; //最晚

    private int displayYear, displayMonth; //展示的month

    private boolean leapYear; //年份 true--闰年
    /**
     * Grid column of the 1st; cells before it are blank.
     */
    private int firstDayOffset; //此月一号是星期几  周日--0
    private int daysInMonth; //此月天数
    private int prevMonthDays; //上一个月的天数


    private List<String> restDays = null;


    class CalendarItemHolder{
        TextView dayText;
        RelativeLayout background;
    }

    public CalendarGridAdapter(Context context, String latestDate, String currentDate, String selectedDate, List<String> restDays, int position, CalendarPagerAdapter.OnDateSelectedListener listener) {
        this.context = context;
        this.currentDate = currentDate;
        this.selectedDate = selectedDate;
        this.restDays = restDays;
        this.listener = listener;

        baseYear = Integer.parseInt(currentDate.split("-")[0]);
        baseMonth = Integer.parseInt(currentDate.split("-")[1]);
        baseDay = Integer.parseInt(currentDate.split("-")[2]);

        if(!TextUtils.isEmpty(latestDate)) {
            latestYear = Integer.parseInt(latestDate.split("-")[0]);
            latestMonth = Integer.parseInt(latestDate.split("-")[1]);
            latestDay = Integer.parseInt(latestDate.split("-")[2]);
        }

        // position is a month offset from the base month, e.g. base month 3 with position -2 gives
        // month 1 of the same year; carrying across years is left to CalendarUtil.addMonths.
        int[] date = CalendarUtil.addMonths(baseYear, baseMonth, position);
        this.displayYear = date[0];
        this.displayMonth = date[1];

        this.firstDayOffset = CalendarUtil.getFirstDayOfWeek(this.displayYear, this.displayMonth);
        this.leapYear = CalendarUtil.isLeapYear(this.displayYear);
        this.daysInMonth = CalendarUtil.getDaysInMonth(leapYear, this.displayMonth);
        this.prevMonthDays = CalendarUtil.getDaysInMonth(leapYear, this.displayMonth-1);
    }


    @Override
    public int getCount() {
        // A fixed 42 cells is enough for any month: an offset of at most 6 plus 31 days fills 37.
        return 6 * 7;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Example: with firstDayOffset 3, position 3 is day 1 and positions 0 to 2 give day values
        // of 0 or below, which the range check leaves blank.
        int day = position - firstDayOffset + 1;
        int year = this.displayYear;
        int month = this.displayMonth;

        CalendarItemHolder holder = null;
        View view = convertView;

        if(view == null) {
            holder = new CalendarItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.calendar_gridview_item, parent, false);

            holder.dayText = (TextView) view.findViewById(R.id.tv_calander_text);
            holder.background = (RelativeLayout) view.findViewById(R.id.rl_grid_item_bg);

            view.setTag(holder);
        }else{
            holder = (CalendarItemHolder) view.getTag();
        }

        // final so the click listener can capture it; the string is built for out-of-month cells
        // too, where it holds an out-of-range day.
        final StringBuilder dateBuilder = new StringBuilder();

        dateBuilder.append(year + "-");
        if(month < 10) dateBuilder.append("0");
        dateBuilder.append(month + "-");
        if(day < 10) dateBuilder.append("0");
        dateBuilder.append(day);

        // True for positions firstDayOffset through firstDayOffset + daysInMonth - 1 inclusive.
        if(position >= firstDayOffset && daysInMonth + firstDayOffset >= (position + 1)){
            holder.dayText.setText(String.valueOf(day));// 设置日历中日期的数字

            Boolean isDisable = false;

            //比较月份
            if(year > baseYear || year == baseYear && month > baseMonth ||
                    (year == baseYear && month == baseMonth && day > baseDay)) {
                isDisable = true;
            }

            //判断是否超出最晚
            if((latestYear != 0 && latestMonth != 0 && latestDay != 0) &&
                    (year < latestYear || (year == latestYear && month < latestMonth) || (year == latestYear && month == latestMonth && day < latestDay))) {
                isDisable = true;
            }

            //周六、周日置为灰色
            if(!isDisable && (position % 7 == 0 || position % 7 == 6 )) {
                isDisable = true;
            }

            //判断是否在restDays集合中
            if(!isDisable && restDays != null && restDays.size() > 0){
                for (String restDay : restDays ){
                    if(dateBuilder.toString().equals(restDay)){
                        isDisable = true;
                        break;
                    }
                }
            }

            if(isDisable){
                holder.dayText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blk_level4, this.context));
                holder.dayText.setBackgroundResource(R.color.transparent);
                // A reused cell may still hold an earlier click listener; a disabled view does not
                // act on taps, so that listener cannot fire here.
                holder.dayText.setEnabled(false);
            }else {
                holder.dayText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blk_level1, this.context));
                holder.dayText.setBackgroundResource(R.drawable.calendar_item_selector);
                holder.dayText.setEnabled(true);
                // A new listener on every bind replaces the one left on a reused cell.
                holder.dayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onDateSelected(dateBuilder.toString());
                        }
                    }
                });
            }
        }else{
            holder.dayText.setText("");
            holder.dayText.setBackgroundResource(R.color.transparent);
            holder.dayText.setEnabled(false);
        }

        //比较是否选中的日期
        if(dateBuilder.toString().equals(selectedDate)){
            holder.dayText.setBackgroundResource(R.drawable.calendar_selected_circle);
            holder.dayText.setTextColor(Color.WHITE);
        }

        return view;

    }
}
